/*
 * Lists the downloadable resources of one topic and lets the user download or open each one.
 * onCreate reads the topic id from the launching intent, sets up an empty list, starts
 * GetTopicResourcesTask to fetch the rows from the web service, and registers a receiver for
 * download completion. Pull-to-refresh starts the same task when none is running. Tapping a row
 * offers to download, download again, or open, depending on whether the file already exists in the
 * app's external files folder. Each download id is mapped to its row so the receiver can mark that
 * row downloaded when the system reports completion.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import edu.milavia.common.util.Utils;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.TopicRecourseAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.Constants;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.DownloadStage;
import org.velnetro.event.pojo.TopicPO;
import org.velnetro.event.pojo.TopicResourcePO;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TopicResourcesActivity extends BaseActivity implements OnItemClickListener {

	private Integer topicId;

	private TopicRecourseAdapter adapter;

	private BroadcastReceiver receiver;
	/**
	 * Folder name used both in the destination handed to Utils.download and as the argument to
	 * getExternalFilesDir when checking for an existing file.
	 */
	private final String localDirectory = Constants.DOWNLOADED_RESOURCE_PATH;

	/**
	 * Maps a download id, as a decimal string, to the row being downloaded; filled in
	 * downloadMaterial and read by the receiver, with no entry ever removed.
	 */
	private Map<String, Object> downloadingFileStage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		noAnimation = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_resource);
		setContentLayout(R.id.topic_resource_contentlayout, true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The launching screen must store the id under the TopicPO class name as the key.
			topicId = bundle.getInt(TopicPO.class.getName());
			if (topicId == null) {
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
			}
		} else {
			showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
		}
		// Starts empty; rows arrive only from GetTopicResourcesTask.onPostExecute.
		adapter = new TopicRecourseAdapter(this, R.layout.row_topic_resource, new ArrayList<Object>(0),
				TopicResourcePO.class, null);
		ListView listView = (ListView) findViewById(R.id.topic_resource_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (isNetworkAvailableWithAlert()) {
			showLoading(true, View.GONE);
			// A task left over from an earlier load is reused rather than replaced.
			if (task == null) {
				task = new GetTopicResourcesTask();
			}
			((GetTopicResourcesTask) task).execute((Void) null);
		}

		// The receiver was already built by the instance initializer during construction; this
		// registration is paired with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (isNetworkAvailable()) {
			// A load still running is left to end the refresh itself; a task runs only once.
			if (this.task == null) {
				this.task = new GetTopicResourcesTask();
				((GetTopicResourcesTask) task).execute((Void) null);
			}
		} else {
			showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
			pullToRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLoginSession();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class GetTopicResourcesTask extends AsyncTask<Void, Void, Output> {

		@Override
		protected Output doInBackground(Void... params) {
			Output response;
			try {
				Call<Output> call = ElfaApp.elfaService.getTopicResources(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY,
						topicId);
				Response<Output> re = call.execute();
				response = re.body();
			} catch (Exception e) {
				response = new Output("9000", null);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			// Cleared first, because onRefresh starts a new load only while this field is null.
			TopicResourcesActivity.this.task = null;

			if (!isFinishing()) { // only update the UI while the activity is still open
				try {
					String responseCode = response.getCode();
					// "1000" is the only code treated as success.
					if (responseCode.equals("1000")) {
						JSONObject dataObject = response.getJsonObject();
						TopicResourcePO[] topicResourceArrays = JSONHelper.extractDataFromJson(
								dataObject, TopicResourcePO.class.getSimpleName(), TopicResourcePO[].class,
								ElfaApp.gson);
						if (topicResourceArrays.length > 0) {
							for (TopicResourcePO resource : topicResourceArrays) {
								// Rows whose file already exists on the device are marked
								// downloaded before display, so that state survives a restart.
								File file = retrieveDownloadedFile(resource);
								if (file.exists()) {
									resource.setDownloadStage(DownloadStage.DOWNLOADED);
								}
							}
							adapter.clear();
							adapter.addAll(topicResourceArrays);
							adapter.notifyDataSetChanged();
						} else {
							// An empty list leaves nothing to show, so the screen closes after the
							// alert.
							showAlertboxAndClose(getString(R.string.no_data_title), getString(R.string.no_material_msg));
						}
					} else if (responseCode.equals("3001")) { // session expired
						sessionExpired();
					} else {
						showAlertbox(getString(R.string.error_title) + ":" + responseCode,
								getString(R.string.application_error));
					}
				} catch (Exception e) {
					// A null response body also ends here, since calling getCode() on it throws.
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}
				// Reached after every branch above, hiding the spinner and ending any
				// pull-to-refresh.
				showLoading(false, View.VISIBLE);
				pullToRefreshComplete();
			}

		}

		@Override
		protected void onCancelled() {
			// Cleared so that a later refresh can start a fresh task.
			TopicResourcesActivity.this.task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// Assumes every row in the list holds a TopicResourcePO.
		final TopicResourcePO item = (TopicResourcePO) adapter.getItem(position);
		final File file = retrieveDownloadedFile(item);
		if (file.exists()) {
			new AlertDialog.Builder(this).setMessage(R.string.replicated_download).setTitle(R.string.download_confirm)
					.setCancelable(true)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setNeutralButton(R.string.download_again, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The old copy is deleted before downloading again, so a failed new
							// download leaves no stale file that would later count as downloaded.
							file.delete();
							downloadMaterial(item);
						}
					})
					.setPositiveButton(R.string.open_file, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Takes the text after the last dot, e.g. ".../42/notes.pdf" gives
							// "pdf"; with no dot, lastIndexOf returns -1 and the whole path is
							// used.
							String extension = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(file);
							intent.setDataAndType(uri, type);
							try {
								// If no installed app can view this type, the catch below shows a
								// toast instead of letting the exception escape.
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								showToast(getString(R.string.open_file_failed), Gravity.CENTER,
										Toast.LENGTH_LONG);
							}
						}
					}).show();
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.new_download).setTitle(R.string.download_confirm)
					.setCancelable(true)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							downloadMaterial(item);
						}
					}).show();
		}
	}

	private void downloadMaterial(final TopicResourcePO resource) {
		if (isNetworkAvailable()) {
			// A row already downloading is ignored, so repeated taps do not queue duplicate
			// downloads.
			if (resource.getDownloadStage() != DownloadStage.DOWNLOADING) {
				// Spaces in the URL become plus signs, e.g. "my notes.pdf" becomes "my+notes.pdf".
				String remoteFile = resource.getFileUrl().replaceAll(" ", "+");
				// The destination is the folder plus the resource id, e.g. id 42 gives
				// "<folder>/42"; the file name is passed separately.
				String localPath = localDirectory + File.separator + resource.getId().toString();

				try {
					Long downloadId = Utils.download(this, remoteFile, localPath, resource.getFileName(),
							resource.getDocumentName());
					resource.setDownloadStage(DownloadStage.DOWNLOADING);
					// Keyed by the Long's string form, matching the lookup in the receiver.
					downloadingFileStage.put(downloadId.toString(), resource);
					adapter.notifyDataSetChanged();
					// Reports the download to the web service without waiting for it.
					downloadTraking(resource);
				} catch (IllegalArgumentException e) {
					showAlertbox(getString(R.string.download_error_title), getString(R.string.download_error_message));
				}
			}

		} else {
			showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
		}
	}

	private void downloadTraking(final TopicResourcePO resource) {
		Runnable downloadHit = new Runnable() {
			@Override
			public void run() {
				try {
					// The response is ignored and any failure is swallowed, so reporting never
					// affects the download or the screen.
					ElfaApp.elfaService.topicResourcesDownload(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, resource.getId()).execute();
				} catch (Exception e) {
					// silently fail
				}
			}
		};
		Thread thread = new Thread(downloadHit);
		thread.start();
	}

	private File retrieveDownloadedFile(TopicResourcePO resource) {
		// The expected file is "<external files dir for the folder>/<id>/<fileName>", e.g. id 42
		// and "a.pdf" give ".../42/a.pdf".
		File downloadFolder = this.getExternalFilesDir(localDirectory);
		if (!downloadFolder.exists()) {
			// mkdir creates only the last level of the path.
			downloadFolder.mkdir();
		}
		String path = downloadFolder.getAbsolutePath() + File.separator + resource.getId().toString() + File.separator
				+ resource.getFileName();
		File file = new File(path);
		return file;
	}

	{
		// Runs during construction, before onCreate, so both the map and the receiver exist by the
		// time onCreate registers the receiver.
		downloadingFileStage = new HashMap<String, Object>();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					// Only ids recorded by downloadMaterial find a row; completions of any other
					// download return null and are ignored.
					TopicResourcePO resource = (TopicResourcePO) downloadingFileStage.get(downloadId.toString());
					if (resource != null) {
						resource.setDownloadStage(DownloadStage.DOWNLOADED);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

}
