package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.PhotoGridActivity;
import org.velnetro.event.activity.PhotoPagerActivity;
import org.velnetro.event.core.ElfaApp;

/** Photo grid and pager: delete own photo, report another's. */
public class PhotosTest extends AppTestBase {

	private PhotoGridActivity grid(int count) throws Exception {
		final PhotoGridActivity screen = Robolectric.buildActivity(PhotoGridActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.photo_gridview);
		waitFor(() -> grid.getAdapter().getCount() == count);
		return screen;
	}

	private PhotoPagerActivity pager(PhotoGridActivity screen, int position) {
		((GridView) screen.findViewById(R.id.photo_gridview)).performItemClick(null, position, position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
	}

	@Test
	public void deleteOwnAndReportOthersThenTheGridRefreshes() throws Exception {
		login("chen@example.com", "chenpass12");
		final PhotoGridActivity screen = grid(2);
		PhotoPagerActivity pager = pager(screen, 1);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.photo_pager)).getCurrentItem());
		assertEquals("Conference dinner", ((TextView) pager.findViewById(R.id.photo_pager_tv)).getText().toString());
		assertEquals(View.GONE, pager.findViewById(R.id.photo_pager_delete_iv).getVisibility());
		click(pager.findViewById(R.id.photo_pager_report_iv));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		final PhotoPagerActivity reported = pager;
		waitFor(() -> reported.isFinishing());
		shadowOf(screen).receiveResult(new Intent(screen, PhotoPagerActivity.class), Activity.RESULT_OK, shadowOf(reported).getResultIntent());
		final GridView grid = (GridView) screen.findViewById(R.id.photo_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);

		pager = pager(screen, 0);
		assertEquals("The harbour at dusk", ((TextView) pager.findViewById(R.id.photo_pager_tv)).getText().toString());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.photo_pager_delete_iv).getVisibility());
		click(pager.findViewById(R.id.photo_pager_delete_iv));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		final PhotoPagerActivity deleted = pager;
		waitFor(() -> deleted.isFinishing());
		shadowOf(screen).receiveResult(new Intent(screen, PhotoPagerActivity.class), Activity.RESULT_OK, shadowOf(deleted).getResultIntent());
		waitFor(() -> grid.getAdapter().getCount() == 0);
		assertTrue(ElfaApp.elfaService.findAllPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body().getJsonObject().getJSONArray("PhotoPO").length() == 0);
	}
}
