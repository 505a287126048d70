package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import edu.milavia.pojo.PinnedItem;
import edu.milavia.widget.PinnedSectionListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.ConferenceMaterialActivity;
import org.velnetro.event.activity.TopicResourcesActivity;
import org.velnetro.event.pojo.DownloadStage;
import org.velnetro.event.pojo.TopicPO;
import org.velnetro.event.pojo.TopicResourcePO;

/** Conference materials and topic resources. */
public class MaterialsTest extends AppTestBase {

	@Test
	public void materialsUnderPinnedSectionHeaders() throws Exception {
		final ConferenceMaterialActivity screen = loggedIn(ConferenceMaterialActivity.class, new Intent()).get();
		waitFor(() -> screen.findViewById(R.id.conference_material_listView) != null
				&& ((ListView) screen.findViewById(R.id.conference_material_listView)).getAdapter() != null);
		PinnedSectionListView list = (PinnedSectionListView) screen.findViewById(R.id.conference_material_listView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PinnedItem item = (PinnedItem) list.getAdapter().getItem(i);
			rows.append(item.getType()).append(':').append(item.getData() instanceof TopicPO ? ((TopicPO) item.getData()).getTopic() : item.getData()).append('|');
		}
		assertEquals("1:Conference proceedings|0:Conference proceedings 2016|1:Session materials|0:Opening keynote: ports and trade|0:Panel: the next decade|",
				rows.toString());

		// scrolled past its header, the session section stays pinned at the top
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(120, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 120);
		list.setSelectionFromTop(3, -5);
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(120, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 120);
		Field pinned = PinnedSectionListView.class.getDeclaredField("pinnedPosition");
		pinned.setAccessible(true);
		assertEquals(2, pinned.getInt(list));

		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicResourcesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra(TopicPO.class.getName(), 0));
	}

	@Test
	public void resourcesDownloadAndOpen() throws Exception {
		Intent start = new Intent().putExtra(TopicPO.class.getName(), 11);
		final TopicResourcesActivity screen = loggedIn(TopicResourcesActivity.class, start).get();
		final ListView list = (ListView) screen.findViewById(R.id.topic_resource_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		TopicResourcePO resource = (TopicResourcePO) list.getAdapter().getItem(0);
		assertEquals(DownloadStage.NOT_DOWNLOAD, resource.getDownloadStage());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("30-05-2016"));

		list.performItemClick(null, 0, 0);
		AlertDialog confirm = alert();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(DownloadStage.DOWNLOADING, resource.getDownloadStage());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(Uri.parse(resource.getFileUrl()), shadowOf(request).getUri());
		File expected = new File(screen.getExternalFilesDir("resourses"), "101/keynote.txt");
		assertEquals(Uri.fromFile(expected), shadowOf(request).getDestination());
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
