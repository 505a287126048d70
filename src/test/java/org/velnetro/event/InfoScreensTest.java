/*
 * Tests the announcement list with its refresh and empty case, the wireless info labels, and the
 * pinch zoom and drag of the location map. event builds multi-pointer MotionEvents from x, y
 * pairs, which the map test feeds to the TouchImageView before reading its image matrix.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;

import edu.milavia.widget.TouchImageView;

import org.junit.Test;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.AnnouncementActivity;
import org.velnetro.event.activity.LocationMapActivity;
import org.velnetro.event.activity.WirelessInfoActivity;

/** Announcements, wireless info and the location map. */
public class InfoScreensTest extends AppTestBase {

	@Test
	public void announcementsListTheServicesItemsAndRefresh() throws Exception {
		login("alice@example.com", "alicepass1");
		final AnnouncementActivity screen = refreshedWhileLoading(AnnouncementActivity.class, new Intent()).get();
		final ListView list = (ListView) screen.findViewById(R.id.announcement_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		String shown = texts(list.getAdapter().getView(0, null, list));
		// The first row must show the title, the link and the year.
		assertTrue(shown, shown.contains("Welcome") && shown.contains("https://example.com/programme") && shown.contains("2016"));
		// onRefresh sets the swipe layout refreshing at once; once the reload ends it stops, and
		// the same two items remain.
		screen.onRefresh();
		assertTrue(((SwipeRefreshLayout) screen.findViewById(R.id.announcement_contentlayout)).isRefreshing());
		waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.announcement_contentlayout)).isRefreshing());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void noAnnouncementsGiveTheAlertAndClose() throws Exception {
		// Empties the service's private announcements array in place through reflection before the
		// screen is built, so the screen loads an empty list.
		java.lang.reflect.Field field = service.getClass().getDeclaredField("announcements");
		field.setAccessible(true);
		com.google.gson.JsonArray announcements = (com.google.gson.JsonArray) field.get(service);
		while (announcements.size() > 0) {
			announcements.remove(0);
		}
		AnnouncementActivity screen = loggedIn(AnnouncementActivity.class, new Intent()).get();
		android.app.AlertDialog none = alert();
		assertEquals(screen.getString(R.string.no_announcement_message), shadowOf(none).getMessage().toString());
		// The neutral button of the no-announcement alert closes the screen.
		click(none.getButton(android.content.DialogInterface.BUTTON_NEUTRAL));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wirelessInfoShowsItsFields() throws Exception {
		WirelessInfoActivity screen = loggedIn(WirelessInfoActivity.class, new Intent()).get();
		String shown = texts(screen.findViewById(R.id.wireless_contentLayout));
		assertTrue(shown, shown.contains(screen.getString(R.string.wireless_ssid)) && shown.contains(screen.getString(R.string.wireless_username))
				&& shown.contains(screen.getString(R.string.wireless_password)));
	}

	/**
	 * Takes one x, y pair per pointer, so an odd trailing value is ignored; pointer ids run 0 to
	 * n-1, e.g. (100, 200, 140, 200) gives two pointers 40 px apart.
	 */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	@Test
	public void theMapIsFittedThenPinchZoomedAndDragged() throws Exception {
		LocationMapActivity screen = loggedIn(LocationMapActivity.class, new Intent()).get();
		TouchImageView map = (TouchImageView) screen.findViewById(R.id.location_map_iv);
		assertTrue(map.getDrawable().getIntrinsicWidth() > 0);
		float[] v = new float[9];
		map.getImageMatrix().getValues(v);
		float fitted = v[Matrix.MSCALE_X];
		// The first scale is the smaller of the two view-to-image ratios, so the whole image fits:
		// a 1000 by 500 view over a 2000 by 500 image gives min(0.5, 1.0) = 0.5.
		assertEquals(Math.min((float) map.getWidth() / map.getDrawable().getIntrinsicWidth(),
				(float) map.getHeight() / map.getDrawable().getIntrinsicHeight()), fitted, 0.001f);

		// Encodes pointer index 1 into the action, so this event is the second finger going down.
		int pointer2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
		map.onTouchEvent(event(pointer2, 100, 200, 140, 200));
		// The fingers spread by d on each side, from 40 px apart up to 520 px at d = 240; the test
		// only asks the scale to exceed 1.5 times the fitted one.
		for (int d = 60; d <= 240; d += 20) {
			map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100 - d, 200, 140 + d, 200));
		}
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 380, 200));
		map.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 200));
		map.getImageMatrix().getValues(v);
		assertTrue(v[Matrix.MSCALE_X] > fitted * 1.5f);

		// A 50 px one-finger drag on the zoomed map must change the x translation by more than
		// 0.5.
		float x = v[Matrix.MTRANS_X];
		map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 150));
		map.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 150));
		map.getImageMatrix().getValues(v);
		assertNotEquals(x, v[Matrix.MTRANS_X], 0.5f);
	}
}
