/*
 * Declares the Retrofit description of the event backend's HTTP API. Each method maps to one POST
 * under the relative "api" prefix and returns an unexecuted Call whose response body is converted
 * to Output. It covers agenda topics, login and logout, profile edits, contact exchange, surveys,
 * attendance, clickers, photos, FAQs, announcements, speakers and directories. Every call except
 * authencateUser, resetPassword and registerToken sends the tokenId and tokenKey headers, so only
 * those three need no token pair. Nothing goes over the network until the caller runs execute() or
 * enqueue() on the returned Call.
 */
package org.velnetro.event.core;

import edu.milavia.webservice.json.Output;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.velnetro.event.pojo.Clicker;
import org.velnetro.event.pojo.SurveyAnswer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Retrofit.create builds the implementation at runtime, and every path below is appended to the
 * base URL given to the Retrofit builder.
 */
public interface ElfaService {

	/**
	 * Interface fields are implicitly final, so path is a compile-time constant and may be
	 * concatenated inside annotation values. With no leading slash, each endpoint resolves
	 * relative to the base URL; for example, path + "/topic/list" becomes "api/topic/list" under
	 * the base path.
	 */
	public static String path = "api";
	
	//event agenda topic
	@FormUrlEncoded
	@POST(path + "/topic/list")
	Call<Output> getTopicList(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Field("userId") Integer userId );
	
	@POST(path + "/topic/{topicId}/resources")
	Call<Output> getTopicResources(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId );
	
	/**
	 * parallelId goes into the URL, while userId travels as a form field. Retrofit drops a null
	 * form field from the body, but a null path value makes request creation fail with
	 * IllegalArgumentException.
	 */
	@FormUrlEncoded
	@POST(path + "/topic/list/{parallelId}")
	Call<Output> getParallelTopicList(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("parallelId") Integer parallelId, @Field("userId") Integer userId );

	//download topic resource
	@POST(path + "/topic/resources/{resourceId}/download")
	Call<Output> topicResourcesDownload(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("resourceId") Integer resourceId );
	
	
	//user login, logout
	@FormUrlEncoded 
	@POST(path + "/elfa/login")
	Call<Output> authencateUser(@Field("username") String username, @Field("password") String password );
	
	/**
	 * Only the token pair is sent; the body is empty.
	 */
	@POST(path + "/elfa/logout")
	Call<Output> logout(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	//user profile operation
	@POST(path + "/profile/{userId}")
	Call<Output> getUserProfile(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId );
	
	/**
	 * Like login, this call carries no token headers, so it works without a token pair.
	 */
	@FormUrlEncoded 
	@POST(path + "/profile/password/reset")
	Call<Output> resetPassword(@Field("username") String username, @Field("firstTime") Boolean firstTime );
	
	/**
	 * The username and both passwords are form fields, so they travel in the request body rather
	 * than in the URL.
	 */
	@FormUrlEncoded 
	@POST(path + "/profile/password/change")
	Call<Output> updatePassword(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Field("username") String username, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword );
	
	/**
	 * Each profile attribute is a separate form field. Any attribute passed as null is left out of
	 * the form entirely rather than sent empty.
	 */
	@FormUrlEncoded 
	@POST(path + "/profile/{userId}/update")
	Call<Output> updateProfile(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId, @Field("displayName") String displayName, @Field("title") String title, @Field("company") String company, @Field("country") String country, @Field("position") String position, @Field("aboutMe") String aboutMe );
	
	/**
	 * Multipart parts are written in parameter order, so here the filename part precedes the
	 * image. The action segment is substituted into the URL.
	 */
	@Multipart
	@POST(path + "/profile/{userId}/picture/{action}")
	Call<Output> updateProfilePicture(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId, @Path("action") String action, @Part("filename") RequestBody filename, @Part MultipartBody.Part imageFile );
	
    @Multipart
    @POST(path + "/profile/{userId}/namecard/{action}")
    Call<Output> updateNamecard(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId, @Path("action") String action, @Part MultipartBody.Part imageFile, @Part("filename") RequestBody filename );
    
    /**
     * The request, accept and reject calls share one shape: {type} is substituted into the URL and
     * two Integer form fields follow. Only the final segment and the field names differ.
     */
    @FormUrlEncoded
    @POST(path + "/profile/{type}/request")
    Call<Output> contactExchangeRequest(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey,@Path("type") String type, @Field("requestFrom") Integer requestFrom, @Field("requestTo") Integer requestTo );
    
    @FormUrlEncoded
    @POST(path + "/profile/{type}/accept")
    Call<Output> contactExchangeAccept(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey,@Path("type") String type, @Field("acceptBy") Integer acceptBy, @Field("acceptFrom") Integer acceptFrom );
    
    @FormUrlEncoded
    @POST(path + "/profile/{type}/reject")
    Call<Output> contactExchangeReject(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey,@Path("type") String type, @Field("rejectedBy") Integer rejectedBy, @Field("rejectedFrom") Integer rejectedFrom );
	
	//survey operation	
	@POST(path + "/topic/{topicId}/survey/{userId}/answer")
	Call<Output> findSurveyAnswer(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId, @Path("topicId") Integer topicId );
	
	/**
	 * Path parameters bind by name, not by position. So userId 5 and topicId 9 yield
	 * "api/topic/9/survey/5/submit" even though userId is declared first. The answer list is
	 * serialized as the whole body by the configured converter, which is why no form annotation
	 * appears.
	 */
	@POST(path + "/topic/{topicId}/survey/{userId}/submit")
	Call<Output> submitSurvey(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("userId") Integer userId, @Path("topicId") Integer topicId, @Body List<SurveyAnswer> surveyAnswer );
	
	//attendance and clicker operation
	@FormUrlEncoded
	@POST(path + "/topic/{topicId}/attendance/mark")
	Call<Output> markAttendance(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId, @Field("userId") Integer userId, @Field("isBeaconMarked") Boolean isBeaconMarked );
	
	/**
	 * The topic is chosen by the URL, and userId rides along as a form field.
	 */
	@FormUrlEncoded
	@POST(path + "/clicker/{topicId}/list")
	Call<Output> findClickerList(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId, @Field("userId") Integer userId );
	
	/**
	 * Only the clicker id in the path selects the result; no user is sent.
	 */
	@POST(path + "/clicker/{clickerId}/result")
	Call<Output> findClickerResult(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("clickerId") Integer clickerId );

	/**
	 * The clicker is addressed in the path, while the chosen option and the user are form fields.
	 */
	@FormUrlEncoded
	@POST(path + "/clicker/{clickerId}/response")
	Call<Output> submitClickerResponse(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("clickerId") Integer clickerId, @Field("choiceId") Integer choiceId, @Field("userId") Integer userId );
	
	/**
	 * The clicker id goes in the form body here, unlike deletePhoto, which puts its id in the
	 * path.
	 */
	@FormUrlEncoded
	@POST(path + "/clicker/delete")
	Call<Output> deleteClicker(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Field("clickerId") Integer clickerId );
	
	//clicker creation
	@POST(path + "/clicker/{topicId}/create")
	Call<Output> createClicker(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId, @Body Clicker clicker );
	
	//photo operation
	@Multipart
	@POST(path + "/photo/upload")
	Call<Output> uploadPhoto(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Part("userId") Integer userId, @Part("caption") RequestBody caption, @Part MultipartBody.Part imageFile );
	
	/**
	 * This call and findAllVideo take nothing but the token headers.
	 */
	@POST(path + "/photo/list")
	Call<Output> findAllPhoto(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	@POST(path + "/photo/video")
	Call<Output> findAllVideo(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	/**
	 * A null desc is omitted from the form, so only userId is posted.
	 */
	@FormUrlEncoded
	@POST(path + "/photo/{photoId}/report")
	Call<Output> reportPhoto(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("photoId") Integer photoId, @Field("userId") Integer userId, @Field("desc") String desc  );
	
	@POST(path + "/photo/{photoId}/delete")
	Call<Output> deletePhoto(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("photoId") Integer photoId );
	
	//FAQ operation
	@FormUrlEncoded
	@POST(path + "/topic/{topicId}/faq/submit")
	Call<Output> submitFAQ(@Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId, @Field("userId") Integer userId, @Field("faq") String faq );
	
	@POST(path + "/topic/{topicId}/faq/get")
	Call<Output> getFAQ( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("topicId") Integer topicId );
	
	//elfa conference operation
	@FormUrlEncoded
	@POST(path + "/elfa/register")
	Call<Output> registerToken(@Field("token") String token, @Field("platform") String platform );
	
	@POST(path + "/elfa/announcement/list")
	Call<Output> findAnnouncementList( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	/**
	 * The three "/topic/list/..." calls differ only in their last segment and send no user id,
	 * unlike getTopicList.
	 */
	@POST(path + "/topic/list/detail")
	Call<Output> findEventTopicWithDetail( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	@POST(path + "/topic/list/resource")
	Call<Output> findEventTopicWithResource( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	@POST(path + "/topic/list/feedback")
	Call<Output> findEventTopicWithFeedback( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	@POST(path + "/elfa/speaker/list")
	Call<Output> findSpeakerProfile( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey );
	
	/**
	 * The speaker is chosen in the path, and topicId is an extra form field.
	 */
	@FormUrlEncoded
	@POST(path + "/elfa/speaker/{speakerId}/profile")
	Call<Output> findSpeakerProfileById( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Path("speakerId") Integer speakerId, @Field("topicId") Integer topicId );
	
	/**
	 * The directory and attendance lists are both requested with userId as their only form field.
	 */
	@FormUrlEncoded
	@POST(path + "/elfa/directory/list")
	Call<Output> getDelegatesDirectory( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Field("userId") Integer userId );
	
	@FormUrlEncoded
	@POST(path + "/elfa/attendance/list")
	Call<Output> getAttendanceList( @Header("tokenId") String tokenId, @Header("tokenKey") String tokenKey, @Field("userId") Integer userId );
	
}
