/*
 * Exercises the delegates directory and the user profile screen, with server state read back
 * through ElfaApp.elfaService, the same service the app calls. The directory test searches the
 * list, then opens detail screens for the user's own record and for another delegate's, checking
 * which fields and buttons show. The profile tests edit and save a field, keep edits through an
 * HTTP error, and fall back to a cached profile offline. They also take or pick a picture through
 * camera, gallery and crop handlers installed per test, with a media provider registered from
 * MediaStoreStandIn to record inserts and deletes.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.*;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.UserAttendancePO;

/** Delegates directory and user profile. */
public class PeopleTest extends AppTestBase {

	@Test
	public void directoryListsSearchesAndShowsTheFilledFields() throws Exception {
		final DelegatesDirectoryActivity screen = loggedIn(DelegatesDirectoryActivity.class, new Intent()).get();
		final ListView list = (ListView) screen.findViewById(R.id.delegates_directory_listView);
		// Three delegates are listed before any search narrows the list.
		waitFor(() -> list.getAdapter().getCount() == 3);
		type(screen.findViewById(R.id.delegates_directory_search_et), "logistics");
		// The query matches on more than the display name, since "logistics" finds a delegate
		// whose name lacks that word.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Wei Chen", ((UserAttendancePO) list.getAdapter().getItem(0)).getDisplayName());
		type(screen.findViewById(R.id.delegates_directory_search_et), "alice");
		waitFor(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		// The detail screen is built from the intent the list started, so it gets the same extras
		// the app passes.
		DelegatesDirectoryDetailActivity own = Robolectric.buildActivity(DelegatesDirectoryDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Dr Alice Tan", ((TextView) own.findViewById(R.id.delegates_directory_detail_tv_name)).getText().toString());
		// On the user's own record the title bar's right button shows and opens the profile
		// screen; on another delegate's record it is gone.
		assertEquals(View.VISIBLE, own.findViewById(R.id.titleBar_btn_right).getVisibility());
		click(own.findViewById(R.id.titleBar_btn_right));
		assertEquals(UserProfileActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

		type(screen.findViewById(R.id.delegates_directory_search_et), "bob");
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		DelegatesDirectoryDetailActivity other = Robolectric.buildActivity(DelegatesDirectoryDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// On the other delegate's record the position line is gone while the company shows.
		assertEquals(View.GONE, other.findViewById(R.id.delegates_directory_detail_tv_position).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.delegates_directory_detail_tv_company).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.titleBar_btn_right).getVisibility());
	}

	@Test
	public void profileEditSaveAndOffline() throws Exception {
		final UserProfileActivity screen = loggedIn(UserProfileActivity.class, new Intent()).get();
		final TextView company = (TextView) screen.findViewById(R.id.user_profile_company_tv);
		// The company text fills in only after the profile arrives, so the edit waits for it.
		waitFor(() -> "Harbour University".equals(company.getText().toString()));
		click(screen.findViewById(R.id.user_profile_company_edit_iv));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("  Sea College ");
		// The padded text typed in the dialog must appear trimmed once the dialog is confirmed.
		click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Sea College", company.getText().toString());
		click(screen.findViewById(R.id.user_profile_btn_save));
		waitFor(() -> screen.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
		// Reading the profile back from the server shows that the save sent the trimmed company.
		assertEquals("Sea College", ElfaApp.elfaService.getUserProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, 1).execute().body()
				.getJsonObject().getJSONObject("UserProfile").getString("company"));

		// a save the server answers with an HTTP error keeps the screen and the edits
		answerEveryCall(500, "");
		// Clearing earlier dialogs lets alert() return the one this failed save raises.
		ShadowAlertDialog.reset();
		click(screen.findViewById(R.id.user_profile_btn_save));
		// Cancelling the error alert must neither close the screen nor lose the unsaved text.
		alert().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!screen.isFinishing() && "Sea College".equals(company.getText().toString()));
		// an answer whose message is null is still a success
		answerEveryCall(200, "{\"code\":\"1000\",\"message\":null,\"dataObjects\":null}");
		// Clearing toasts keeps the wait below from matching the toast left by the first save.
		ShadowToast.reset();
		click(screen.findViewById(R.id.user_profile_btn_save));
		waitFor(() -> screen.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));

		// offline, the cached profile shows
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, a new profile screen shows the cached company and reports a
		// network error in an alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		UserProfileActivity offline = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		assertEquals("Sea College", ((TextView) offline.findViewById(R.id.user_profile_company_tv)).getText().toString());
		assertEquals(offline.getString(R.string.network_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPictureTakenAndCroppedIsUploadedAndCanBeRemoved() throws Exception {
		// Handlers for image capture and for the crop action are installed so that both intents
		// resolve when the screen starts them.
		installHostApp(MediaStore.ACTION_IMAGE_CAPTURE, "Camera", null);
		installHostApp("com.android.camera.action.CROP", "Crop", "image/*");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The DCIM folder is created so the screen can make a file there for the camera to write
		// into.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		// Registering the provider calls its onCreate, which empties the INSERTED and DELETED
		// lists.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ActivityController<UserProfileActivity> controller = loggedIn(UserProfileActivity.class, new Intent());
		click(controller.get().findViewById(R.id.user_profile_picture_edit_iv));
		// Item 0 of the picture dialog takes a photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A blue PNG is written at the EXTRA_OUTPUT path, where the camera would write.
		Files.write(new File(output.getPath()).toPath(), png(Color.BLUE));
		// the screen is recreated while the camera runs
		final UserProfileActivity screen = controller.recreate().get();
		// The camera result is delivered only after the recreated screen has loaded the profile
		// name. The crop intent must still carry the camera's output URI, so the screen keeps it
		// across recreation.
		waitFor(() -> ((TextView) screen.findViewById(R.id.user_profile_name_tv)).getText().length() > 0);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(output, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop handler returns its bitmap in the "data" extra. A red 20×20 bitmap differs from
		// the blue camera file, so the served pixel shows which image was uploaded.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> screen.getString(R.string.profile_picture_updated).equals(ShadowToast.getTextOfLatestToast()));
		String url = ElfaApp.elfaService.getUserProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, 1).execute().body()
				.getJsonObject().getJSONObject("UserProfile").getString("displayPicture");
		// The picture URL points at the test server's base URL, so it can be fetched directly.
		assertTrue(url.startsWith(service.getBaseUrl()));
		Bitmap served = BitmapFactory.decodeStream(new URL(url).openStream());
		assertEquals(Color.RED, served.getPixel(10, 10));

		click(screen.findViewById(R.id.user_profile_picture_remove_iv));
		// Removing asks for confirmation; afterwards the server's profile holds a null
		// displayPicture.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> screen.getString(R.string.profile_picture_removed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ElfaApp.elfaService.getUserProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, 1).execute().body()
				.getJsonObject().getJSONObject("UserProfile").isNull("displayPicture"));
	}

	@Test
	public void aPicturePickThatEndsEarlyLeavesTheUsersImages() throws Exception {
		installHostApp(Intent.ACTION_GET_CONTENT, "Gallery", "image/*");
		installHostApp("com.android.camera.action.CROP", "Crop", "image/*");
		// With two crop handlers installed, the crop step asks for a choice, which is the dialog
		// cancelled further on.
		installHostApp("com.android.camera.action.CROP", "OtherCrop", "image/*");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// no file can be made in the DCIM folder: an alert closes the screen
		File dcim = unwritableDcim();
		UserProfileActivity screen = loggedIn(UserProfileActivity.class, new Intent()).get();
		click(screen.findViewById(R.id.user_profile_picture_edit_iv));
		// Without a writable DCIM folder, the picture button raises the application error alert at
		// once, and its neutral button finishes the screen.
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.application_error), shadowOf(failed).getMessage().toString());
		click(failed.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(screen.isFinishing());

		// a gallery image whose crop chooser is backed out of stays in the gallery
		assertTrue(dcim.delete());
		screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		click(screen.findViewById(R.id.user_profile_picture_edit_iv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery returns a content URI under the media authority, so the picked file is one
		// of the user's own images.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Backing out of the crop choice must delete nothing through the media provider. DELETED
		// holds only this test's deletes, because registering the provider emptied it.
		assertTrue(MediaStoreStandIn.DELETED.isEmpty());
	}
}
