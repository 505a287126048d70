/*
 * Checks the conference materials list and a topic's resource screen by sending touch events and
 * dialog clicks through Robolectric after logging in. The materials test reads the adapter's rows,
 * then scrolls so a section header stays pinned, and taps or drags over it. It also reads the
 * list's private pinnedPosition field by reflection. The resources test follows one file from a
 * confirm dialog through the DownloadManager request and the completion broadcast to the open
 * dialog.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import edu.milavia.pojo.PinnedItem;
import edu.milavia.widget.PinnedSectionListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ConferenceMaterialActivity;
import org.velnetro.event.activity.TopicResourcesActivity;
import org.velnetro.event.pojo.DownloadStage;
import org.velnetro.event.pojo.TopicPO;
import org.velnetro.event.pojo.TopicResourcePO;

/** Conference materials and topic resources. */
public class MaterialsTest extends AppTestBase {

	/** A tap of a finger at y on the view. */
	private static void tap(View view, float y) {
		// A tap is a drag of zero: down, ten moves on the same spot, then up 220 ms after the
		// down.
		drag(view, y, 0);
	}

	/** A finger put down at y on the view and dragged by dy in steps before it lifts. */
	private static void drag(View view, float y, float dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Each step lands dy/10 further on and 20 ms later. For y 5 and dy 250 the moves fall at
		// 30, 55 … 255 over 200 ms, and the finger lifts at 255.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, 100, y + dy * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// Idling the main looper for a second lets any scroll or posted click run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The small screen shows only some rows at once, which is what lets the list scroll past a
	 * section header.
	 */
	@Test
	@Config(qualifiers = "w360dp-h140dp")
	public void materialsUnderPinnedSectionHeaders() throws Exception {
		login("alice@example.com", "alicepass1");
		final ConferenceMaterialActivity screen = refreshedWhileLoading(ConferenceMaterialActivity.class, new Intent()).visible().get();
		final PinnedSectionListView list = (PinnedSectionListView) screen.findViewById(R.id.conference_material_listView);
		waitFor(() -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PinnedItem item = (PinnedItem) list.getAdapter().getItem(i);
			// Each row is written as type:title, using the topic name for TopicPO data and the
			// data itself otherwise. In the expected string, type 1 marks section titles and type
			// 0 their entries.
			rows.append(item.getType()).append(':').append(item.getData() instanceof TopicPO ? ((TopicPO) item.getData()).getTopic() : item.getData()).append('|');
		}
		assertEquals("1:Conference proceedings|0:Conference proceedings 2016|1:Session materials|0:Opening keynote: ports and trade|0:Panel: the next decade|",
				rows.toString());

		// scrolled past its header, the session section stays pinned over the keynote and takes
		// the tap on it; a tap below it opens that row
		list.setSelectionFromTop(3, -5);
		shadowOf(Looper.getMainLooper()).idle();
		assertRowsLaidOut(list);
		Field pinned = PinnedSectionListView.class.getDeclaredField("pinnedPosition");
		pinned.setAccessible(true);
		assertEquals(2, pinned.getInt(list));
		// y 5 falls on the pinned header, so this tap must start nothing.
		tap(list, 5);
		assertNull(shadowOf(screen).getNextStartedActivity());
		View panel = list.getChildAt(list.getChildCount() - 1);
		// The last visible child is the panel row, and tapping its middle opens the resources
		// screen. The topic id travels as an int extra keyed by TopicPO's class name.
		tap(list, (panel.getTop() + panel.getBottom()) / 2);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicResourcesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(15, intent.getIntExtra(TopicPO.class.getName(), 0));

		// a drag that starts on the pinned header scrolls the list and opens nothing
		drag(list, 5, 250);
		assertEquals(0, list.getFirstVisiblePosition());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void resourcesDownloadAndOpen() throws Exception {
		Intent start = new Intent().putExtra(TopicPO.class.getName(), 11);
		login("alice@example.com", "alicepass1");
		final TopicResourcesActivity screen = refreshedWhileLoading(TopicResourcesActivity.class, start).get();
		final ListView list = (ListView) screen.findViewById(R.id.topic_resource_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		TopicResourcePO resource = (TopicResourcePO) list.getAdapter().getItem(0);
		assertEquals(DownloadStage.NOT_DOWNLOAD, resource.getDownloadStage());
		// a row shown for the resource without a date shows the date when reused for one with it
		View undated = list.getAdapter().getView(1, null, list);
		assertTrue(texts(list.getAdapter().getView(0, undated, list)).contains("30-05-2016"));

		// A resource not yet downloaded asks for confirmation first. Confirming sets DOWNLOADING
		// before the click returns, since the next assert reads it at once.
		list.performItemClick(null, 0, 0);
		AlertDialog confirm = alert();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(DownloadStage.DOWNLOADING, resource.getDownloadStage());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(Uri.parse(resource.getFileUrl()), shadowOf(request).getUri());
		// The destination is the app's external files folder, then the resource key 101, then the
		// file name.
		File expected = new File(screen.getExternalFilesDir("resourses"), "101/keynote.txt");
		assertEquals(Uri.fromFile(expected), shadowOf(request).getDestination());
		// The service's private downloads map is keyed by resource, and the wait holds until key
		// 101 has a count of 1.
		Field counts = service.getClass().getDeclaredField("downloads");
		counts.setAccessible(true);
		waitFor(() -> Integer.valueOf(1).equals(((Map<?, ?>) counts.get(service)).get(101)));

		// the completion broadcast marks it downloaded
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		waitFor(() -> resource.getDownloadStage() == DownloadStage.DOWNLOADED);
		ImageView stage = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_topic_resource_download);
		assertEquals(R.drawable.ic_open_file, shadowOf(stage.getDrawable()).getCreatedFromResId());

		// a file already there offers open, download again and cancel
		expected.getParentFile().mkdirs();
		// createNewFile must return true, so nothing had written the file before; with the file on
		// disk, a click offers the three-button options dialog.
		assertTrue(expected.createNewFile());
		list.performItemClick(null, 0, 0);
		AlertDialog options = alert();
		assertEquals(screen.getString(R.string.download_again), options.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(screen.getString(R.string.cancel), options.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(options.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(expected), view.getData());
	}
}
