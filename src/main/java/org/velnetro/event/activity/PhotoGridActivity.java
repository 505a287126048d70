/*
 * Shows the event's photos as a thumbnail grid fetched from the remote service, and links to a
 * pager view and an upload screen. GetPhotoTask calls findAllPhoto off the main thread. Back on
 * the main thread it replaces photoList and tells ImageAdapter to redraw, and the adapter reads
 * photoList by position. Tapping a cell starts the pager with request code 0, and the upload
 * button starts the upload screen with code 1. onActivityResult matches those codes and calls
 * onRefresh, which starts a new fetch only while the task field is null.
 */
package org.velnetro.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.util.ArrayList;
import java.util.Arrays;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.PhotoPO;
import org.json.JSONObject;

public class PhotoGridActivity extends BaseActivity {
	private ImageLoader imageLoader;
	/**
	 * Starts empty, so the grid shows no cells until the first fetch. GetPhotoTask swaps in a new
	 * list rather than editing this one, and ImageAdapter reads the field on every call.
	 */
	private ArrayList<PhotoPO> photoList;
	private ImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);
		setContentLayout(R.id.photo_contentlayout, true);

		imageLoader = new ImageLoader(this, 200);
		photoList = new ArrayList<PhotoPO>(0);
		adapter = new ImageAdapter();
		GridView gridView = (GridView) findViewById(R.id.photo_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent mIntent = new Intent(PhotoGridActivity.this, PhotoPagerActivity.class);
				// The pager indexes into the same list it receives, so the position only matches
				// while that list keeps the grid's order.
				mIntent.putExtra(PhotoPagerActivity.PHOTO_POSITION, position);
				mIntent.putExtra(PhotoPO.class.getName(), photoList);
				startActivityForResult(mIntent, 0);
			}
		});

		Button btnPhoto = (Button) findViewById(R.id.titleBar_btn_right);
		btnPhoto.setText(R.string.label_btn_upload);
		btnPhoto.setVisibility(View.VISIBLE);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(PhotoGridActivity.this, PhotoUploadActivity.class);
				startActivityForResult(mIntent, 1);
			}
		});

		//fetch photos
		if (isNetworkAvailableWithAlert()) {
			// The spinner stays up until GetPhotoTask hides it again in onPostExecute or
			// onCancelled.
			showLoading(true, View.GONE);

			if (task == null) {
				task = new GetPhotoTask();
			}
			((GetPhotoTask) task).execute((Void) null);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		if (isNetworkAvailable()) {
			// A fetch still running is left to end the refresh itself; a task runs only once.
			if (task == null) {
				task = new GetPhotoTask();
				((GetPhotoTask) task).execute((Void) null);
			}
		} else {
			showAlertbox(getString(R.string.network_error_title), getString(R.string.network_error_msg));
			pullToRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					// A report is checked first and breaks out, so when both flags are true only
					// the report toast shows and only one refresh starts.
					boolean isPhotoReported = data.getBooleanExtra(PhotoPagerActivity.class.getName() + "_report", false);
					if (isPhotoReported) {
						showToast(getString(R.string.photo_report_success), Gravity.CENTER, Toast.LENGTH_LONG);
						onRefresh();
						break;
					}

					boolean isPhotoDeleted = data.getBooleanExtra(PhotoPagerActivity.class.getName() + "_delete", false);
					if (isPhotoDeleted) {
						showToast(getString(R.string.photo_delete_success), Gravity.CENTER, Toast.LENGTH_LONG);
						onRefresh();
					}
				}
				break;

			case 1:
				if (resultCode == Activity.RESULT_OK) {
					boolean isPhotoUpload = data.getBooleanExtra(PhotoUploadActivity.class.getName(), false);
					if (isPhotoUpload) {
						showToast(getString(R.string.photo_upload_success), Gravity.CENTER, Toast.LENGTH_LONG);
						onRefresh();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		checkLoginSession();
	}

	@Override
	public void finish() {
		try {
			// Exceptions from clearing the cache are swallowed so that closing the screen still
			// reaches super.finish().
			if (imageLoader != null) {
				imageLoader.clearCache();
			}
		} catch (Exception e) {
			// ignore
		}

		super.finish();
	}

	private class GetPhotoTask extends AsyncTask<Void, Void, Output> {
		@Override
		protected Output doInBackground(Void... voids) {
			Output output = null;
			try {
				// Any exception, including one from the blocking call, becomes an Output with code
				// 9000, which falls into the generic error alert.
				output = ElfaApp.elfaService.findAllPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute().body();
			} catch (Exception e) {
				output = new Output("9000", null);
			}
			return output;
		}

		@Override
		protected void onPostExecute(Output output) {
			// Cleared first so that a later onRefresh may start a fresh fetch; this happens even
			// when the screen is finishing.
			task = null;

			// When the screen is finishing the result is dropped, along with the spinner and
			// refresh-completion calls below.
			if (!PhotoGridActivity.this.isFinishing()) {
				try {
					// Code 1000 takes the parse path and 3001 calls sessionExpired. A null output
					// or a parse failure throws into the catch, which shows an alert and closes
					// the screen.
					String code = output.getCode();

					if (code.equals("1000")) {
						JSONObject jo = output.getJsonObject();
						PhotoPO[] objs = JSONHelper.extractDataFromJson(jo, PhotoPO.class.getSimpleName(), PhotoPO[].class, ElfaApp.gson);
						photoList = new ArrayList<PhotoPO>(Arrays.asList(objs));
						adapter.notifyDataSetChanged();
					} else if (code.equals("3001")) {
						sessionExpired();
					} else {
						showAlertbox(getString(R.string.error_title) + ":" + code, getString(R.string.application_error));
					}
				} catch (Exception e) {
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}

				// Runs after every branch, including the catch, so both the spinner and the
				// pull-to-refresh gesture end.
				showLoading(false, View.VISIBLE);
				pullToRefreshComplete();
			}
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	private class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return photoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they come; the cast relies on the item layout's root
			// view being an ImageView.
			ImageView imageView = (ImageView) convertView;

			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.layout_photo_item, parent, false);
			}

			// The placeholder drawable shows until the loader has the thumbnail for this position.
			imageLoader.displayImage(photoList.get(position).getThumbnailUrl(), imageView, R.drawable.default_photo_item);
			return imageView;
		}
	}
}
