/*
 * Shows one speaker's profile and session details, taken either from a profile passed in the
 * intent or from the event service. onCreate first looks for a SpeakerProfilePO extra. Without
 * one, it needs both a SpeakerPO and a TopicPO extra, and it starts a background task with the
 * speaker's user id and the topic id. Missing extras or a failed fetch show an error alert and
 * close the screen. populateSpeakerProfile fills the views and hides each optional section whose
 * text is blank.
 */
package org.velnetro.event.activity;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.SpeakerPO;
import org.velnetro.event.pojo.SpeakerProfilePO;
import org.velnetro.event.pojo.TopicPO;
import org.json.JSONObject;

public class SpeakerProfileDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		// The flag is set before super.onCreate so that it is already in place while the base
		// class's onCreate runs.
		noAnimation = true;
		
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_speaker_profile_detail);
		setContentLayout(R.id.speaker_detail_contentLayout,false);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Profiles sent by the speaker list arrive whole under the SpeakerProfilePO class name
			// and need no request.
			SpeakerProfilePO speakerProfile = (SpeakerProfilePO)bundle.getSerializable(SpeakerProfilePO.class.getName());
			if(speakerProfile == null){
				SpeakerPO speaker = (SpeakerPO)bundle.getSerializable(SpeakerPO.class.getName());
				TopicPO topic = (TopicPO)bundle.getSerializable(TopicPO.class.getName());
				// Both extras are required, and with only one of them present the screen shows an
				// error and closes.
				if(speaker != null && topic != null){
					// get profile by userId and topicId
					new GetSpeakerProfileTask().execute(speaker.getUserId(), topic.getId());
				} else {
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));	
				}				
			} else {
				// populate
				populateSpeakerProfile(speakerProfile);
			}			
		} else {
			showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));	
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();		
		checkLoginSession();
	}
	
	/**
	 * Unlike the list screens, this task is started directly in onCreate without being stored in
	 * the task field, and it shows the loading state itself in onPreExecute.
	 */
	private class GetSpeakerProfileTask extends AsyncTask<Integer, Void, Output> {
				
		@Override
		protected void onPreExecute() {
			showLoading(true, View.GONE);
		}
		
		@Override
		protected Output doInBackground(Integer... params) {			
			Output response = null;
			try {		
				// params must hold the user id first and the topic id second, matching the order
				// used in onCreate. Any exception becomes code 9000.
				response = ElfaApp.elfaService.findSpeakerProfileById(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, params[0],params[1]).execute().body();
			} catch (Exception e) {
				response = new Output("9000",null);
			}			
			return response;
		}		

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			
			if(isFinishing()){
				return;
			}
			
			try{
				String responseCode = response.getCode();
				// Here a single object is extracted from the data, not an array.
				if (responseCode.equals("1000")) {					
					JSONObject dataObject = response.getJsonObject();					
					SpeakerProfilePO speakerProfile = JSONHelper.extractDataFromJson(dataObject, SpeakerProfilePO.class.getSimpleName(), SpeakerProfilePO.class, ElfaApp.gson);
					if(speakerProfile != null){
						populateSpeakerProfile(speakerProfile);
					} else {
						showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.speaker_profile_not_found));
					}
				} else if(responseCode.equals("3001")){
					//session expired
					sessionExpired();						
				} else {
					// Unlike the list screens, an unknown code also closes the screen.
					showAlertboxAndClose(getString(R.string.error_title)+":"+responseCode, getString(R.string.application_error));	
				}				
			} catch (Exception e) {
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
			}
			
			showLoading(false, View.VISIBLE);
		}
		
		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}
	
	/**
	 * Name and company are always set. The photo, profile text, topic title, synopsis and abstract
	 * are each hidden when null or only whitespace; for example, a synopsis of "  " hides its
	 * whole layout.
	 */
	private void populateSpeakerProfile(SpeakerProfilePO speakerProfile){
		
		// profile photo
		ImageView photo = (ImageView)findViewById(R.id.speaker_detail_photo);
		String imageUrl = speakerProfile.getImageUrl();
		// The image loader is created here only when there is a URL to load, and it is sized to
		// the screen's width and height.
		if(imageUrl != null && !imageUrl.trim().isEmpty()){
			// get screen's width and height
			Display display = this.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenwidth = size.x;
			int screenheight = size.y;
			
			// initialize image loader
			imageLoader = new ImageLoader(SpeakerProfileDetailActivity.this, screenwidth, screenheight);
			imageLoader.displayImage(imageUrl, photo, R.drawable.default_speaker_photo);				
		} 
		else { // hide
			photo.setVisibility(View.GONE);
		}
		
		// name
		TextView tvName = (TextView)findViewById(R.id.speaker_detail_tv_name);
		tvName.setText(speakerProfile.getName());
		
		// company
		TextView tvCompany = (TextView)findViewById(R.id.speaker_detail_tv_company);
		tvCompany.setText(speakerProfile.getCompany());
		
		// profile
		String profile = speakerProfile.getProfile();
		if(profile != null && !profile.trim().isEmpty()){
			TextView tvProfile = (TextView)findViewById(R.id.speaker_detail_tv_profile);
			tvProfile.setText(profile);
			// Only web addresses in the text become tappable links, and other patterns such as
			// phone numbers stay plain.
			Linkify.addLinks(tvProfile, Linkify.WEB_URLS);
		} else { // hide
			findViewById(R.id.speaker_detail_profile_layout).setVisibility(View.GONE);
		}
		
		// session title
		String title = speakerProfile.getTopicTitle();
		// The topic title gets no links, unlike the profile, synopsis and abstract.
		if(title != null && !title.trim().isEmpty()){
			TextView tvTitle = (TextView)findViewById(R.id.speaker_detail_tv_topic);
			tvTitle.setText(title);			
		} else { // hide
			findViewById(R.id.speaker_detail_topic_layout).setVisibility(View.GONE);
		}
		
		// session synopsis
		String synopsis = speakerProfile.getSynopsis();
		if(synopsis != null && !synopsis.trim().isEmpty()){
			TextView tvSynopsis = (TextView)findViewById(R.id.speaker_detail_tv_synopsis);
			tvSynopsis.setText(synopsis);						
			Linkify.addLinks(tvSynopsis, Linkify.WEB_URLS);
		} else { // hide
			findViewById(R.id.speaker_detail_synopsis_layout).setVisibility(View.GONE);
		}
		
		// session abstract
		String abstrac = speakerProfile.getAbstrac();
		if(abstrac != null && !abstrac.trim().isEmpty()){
			TextView tvAbstrac = (TextView)findViewById(R.id.speaker_detail_tv_abstract);
			tvAbstrac.setText(abstrac);					
			Linkify.addLinks(tvAbstrac, Linkify.WEB_URLS);	
		} else { // hide
			findViewById(R.id.speaker_detail_abstract_layout).setVisibility(View.GONE);
		}
	}
}
