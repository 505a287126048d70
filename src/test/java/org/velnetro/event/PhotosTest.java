/*
 * Covers the photo grid, its full-screen pager and the upload screen, logged in as different
 * users. grid waits for the tile count, and pager opens a tile's started intent as a
 * PhotoPagerActivity. confirmAndReturn hands a finished pager's result back to the grid, which
 * then reloads. Camera and gallery handlers, permissions and the media provider are set up per
 * test, and results are checked both on screen and through ElfaApp.elfaService.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.PhotoGridActivity;
import org.velnetro.event.activity.PhotoPagerActivity;
import org.velnetro.event.activity.PhotoUploadActivity;
import org.velnetro.event.core.ElfaApp;

/** Photo grid, pager (delete, report, save, share) and upload. */
public class PhotosTest extends AppTestBase {

	private PhotoGridActivity grid(int count) throws Exception {
		// The grid is ready once its adapter holds count tiles.
		final PhotoGridActivity screen = refreshedWhileLoading(PhotoGridActivity.class, new Intent()).get();
		final GridView grid = (GridView) screen.findViewById(R.id.photo_gridview);
		waitFor(() -> grid.getAdapter().getCount() == count);
		return screen;
	}

	/**
	 * The tile is clicked with its position as both position and id, and the pager is built from
	 * the exact intent the grid then started.
	 */
	private PhotoPagerActivity pager(PhotoGridActivity screen, int position) {
		((GridView) screen.findViewById(R.id.photo_gridview)).performItemClick(null, position, position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
	}

	/** Taps the pager's control, confirms, and hands the pager's result back to the grid. */
	private void confirmAndReturn(PhotoGridActivity screen, PhotoPagerActivity pager, int control) throws Exception {
		click(pager.findViewById(control));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// After the confirmed action the pager finishes by itself, leaving a result intent for the
		// grid.
		waitFor(() -> pager.isFinishing());
		// The grid receives the pager's result as the answer to a request for PhotoPagerActivity,
		// which makes it reload.
		shadowOf(screen).receiveResult(new Intent(screen, PhotoPagerActivity.class), Activity.RESULT_OK, shadowOf(pager).getResultIntent());
	}

	@Test
	public void deleteOwnAndReportOthersThenTheGridRefreshes() throws Exception {
		login("chen@example.com", "chenpass12");
		final PhotoGridActivity screen = grid(2);
		PhotoPagerActivity pager = pager(screen, 1);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.photo_pager)).getCurrentItem());
		assertEquals("Conference dinner", ((TextView) pager.findViewById(R.id.photo_pager_tv)).getText().toString());
		// The second photo offers no delete button, so it is reported instead.
		assertEquals(View.GONE, pager.findViewById(R.id.photo_pager_delete_iv).getVisibility());
		confirmAndReturn(screen, pager, R.id.photo_pager_report_iv);
		final GridView grid = (GridView) screen.findViewById(R.id.photo_gridview);
		// The reported photo drops out of the reloaded grid, leaving one tile.
		waitFor(() -> grid.getAdapter().getCount() == 1);

		pager = pager(screen, 0);
		assertEquals("The harbour at dusk", ((TextView) pager.findViewById(R.id.photo_pager_tv)).getText().toString());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.photo_pager_delete_iv).getVisibility());
		confirmAndReturn(screen, pager, R.id.photo_pager_delete_iv);
		waitFor(() -> grid.getAdapter().getCount() == 0);
		// After the delete, the server's photo list is empty too, not just the grid.
		assertTrue(ElfaApp.elfaService.findAllPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body().getJsonObject().getJSONArray("PhotoPO").length() == 0);
	}

	@Test
	public void saveAndShareTheShownPhoto() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		login("alice@example.com", "alicepass1");
		final PhotoPagerActivity pager = pager(grid(2), 0);
		// The progress bar hides once the photo has loaded, and saving waits for that.
		waitFor(() -> pager.findViewById(R.id.photo_pager_pb).getVisibility() == View.GONE);
		// the caption bar is faint, the page behind the photo stays solid
		assertTrue(pager.findViewById(R.id.photo_pager_tv_layout).getBackground().getAlpha() < 30);
		assertEquals(255, ((View) pager.findViewById(R.id.photo_pager_iv).getParent()).getBackground().getAlpha());
		click(pager.findViewById(R.id.photo_pager_save_iv));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(pager.getString(R.string.photo_save_success), ShadowToast.getTextOfLatestToast());
		// The provider records the values of each inserted image, and the _data column gives the
		// file written on disk.
		File saved = new File(MediaStoreStandIn.INSERTED.get(0).getAsString("_data"));
		// The saved file lands in a folder named after the app inside Pictures.
		assertTrue(saved.getParent().endsWith(Environment.DIRECTORY_PICTURES + "/" + pager.getString(R.string.app_name)));
		assertEquals(Color.rgb(0x29, 0x79, 0xFF), BitmapFactory.decodeFile(saved.getPath()).getPixel(1, 1));

		click(pager.findViewById(R.id.photo_pager_share_iv));
		// Sharing starts a chooser wrapping an ACTION_SEND, whose stream must be a non-empty PNG
		// file.
		Intent chooser = shadowOf(pager).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.getPath().endsWith(".png") && new File(stream.getPath()).length() > 0);
	}

	@Test
	public void uploadFromTheCameraWithACaption() throws Exception {
		installHostApp(MediaStore.ACTION_IMAGE_CAPTURE, "Camera", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		login("alice@example.com", "alicepass1");
		PhotoGridActivity screen = grid(2);
		// The grid's title bar button starts the upload screen. The same intent later serves as
		// the request the grid receives the upload's result for.
		click(screen.findViewById(R.id.titleBar_btn_right));
		Intent start = shadowOf(screen).getNextStartedActivity();
		final PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, start).setup().get();
		// The upload screen opens with its source dialog already shown, and item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(upload).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), png(Color.GREEN));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Once a picture is chosen, the title bar button shows, and clicking it submits the upload
		// with the typed caption.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.titleBar_btn_right).getVisibility());
		type(upload.findViewById(R.id.photo_upload_et), "Our team");
		click(upload.findViewById(R.id.titleBar_btn_right));
		waitFor(() -> upload.isFinishing());
		// The grid reloads on the upload's result and then holds three tiles. On the server the
		// new photo is the third entry.
		shadowOf(screen).receiveResult(start, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		final GridView grid = (GridView) screen.findViewById(R.id.photo_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		JSONObject uploaded = ElfaApp.elfaService.findAllPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body().getJsonObject()
				.getJSONArray("PhotoPO").getJSONObject(2);
		assertEquals("Our team", uploaded.getString("caption"));
		assertEquals(1, uploaded.getInt("uploadedBy"));
		// Robolectric's image decoder behind MediaStore gives a blank bitmap of its own, so only the
		// served image itself is checked, not its pixels
		assertTrue(BitmapFactory.decodeStream(new URL(uploaded.getString("photoUrl")).openStream()).getWidth() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadWithNoFileToWriteOrReadClosesWithAnAlert() throws Exception {
		installHostApp(MediaStore.ACTION_IMAGE_CAPTURE, "Camera", null);
		installHostApp(Intent.ACTION_GET_CONTENT, "Gallery", "image/*");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		login("alice@example.com", "alicepass1");
		// no file can be made in the DCIM folder
		File dcim = unwritableDcim();
		// With the DCIM folder unwritable, the upload screen shows the application error alert as
		// soon as it opens.
		PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class).setup().get();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(upload.getString(R.string.application_error), shadowOf(failed).getMessage().toString());
		click(failed.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(upload.isFinishing());

		// a gallery pick from a provider that gives no file path
		assertTrue(dcim.delete());
		// The provider is registered under a second authority. Its query returns one row of nulls,
		// so the picked content URI yields no file path.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "org.example.cloud");
		upload = Robolectric.buildActivity(PhotoUploadActivity.class).setup().get();
		// Item 1 of the source dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.cloud/photo/1")));
		failed = ShadowAlertDialog.getLatestAlertDialog();
		// A pick with no readable file path ends in the same error alert, and its neutral button
		// closes the screen.
		assertEquals(upload.getString(R.string.application_error), shadowOf(failed).getMessage().toString());
		click(failed.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(upload.isFinishing());
	}
}
