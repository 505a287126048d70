/*
 * Shows one full-size photo per page, using the list and start position handed over in the intent
 * extras, with actions to report, save, share and delete the photo on the current page. The
 * pager's current item picks the photo for every action. initPhotoCaption updates the caption and
 * the owner-only delete icon whenever the page changes. Report and delete run as background tasks
 * against the remote service; on success each sets a flag and closes the screen, and finish()
 * returns both flags to the caller in a RESULT_OK intent. Save and share copy the image from
 * ImageLoader's cache file for the photo URL rather than downloading it again.
 */
package org.velnetro.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.Output;

import java.io.File;
import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.PhotoPO;
import org.velnetro.event.utils.ElfaUtils;

public class PhotoPagerActivity extends BaseActivity {
	/**
	 * Extras key for the start page; the list itself travels under the PhotoPO class name.
	 */
	public static String PHOTO_POSITION = "PHOTO_POSITION";
	private ViewPager pager;
	private List<PhotoPO> photoList;
	private View captionLayout;
	private View reportLayout;
	private TextView tvCaption;
	private ImageView ivDelete;

	/**
	 * Set only by the report and delete tasks on success, and read by finish() for the result
	 * intent.
	 */
	private boolean isPhotoReported = false;
	private boolean isPhotoDeleted = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_photo_pager);
		setContentLayout(R.id.photo_pager_contentLayout, false);

		Bundle extras = getIntent().getExtras();
		// With no extras nothing below runs, so no view or listener is wired up.
		if (extras != null) {
			// image position
			int pagerPosition = extras.getInt(PHOTO_POSITION, 0);
			photoList = (List<PhotoPO>) extras.getSerializable(PhotoPO.class.getName());

			// caption
			captionLayout = findViewById(R.id.photo_pager_tv_layout);
			// Drawable alpha runs from 0 to 255, so 26 leaves the overlay background about a tenth
			// opaque.
			captionLayout.getBackground().setAlpha(26);
			tvCaption = (TextView) findViewById(R.id.photo_pager_tv);

			// report
			reportLayout = findViewById(R.id.photo_pager_report_layout);
			reportLayout.getBackground().setAlpha(26);
			setupReportAction();

			// save & share
			setupSaveAction();
			setupShareAction();

			// delete
			ivDelete = (ImageView) findViewById(R.id.photo_pager_delete_iv);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(PhotoPagerActivity.this)
							.setTitle(R.string.delete_photo_title)
							.setMessage(R.string.delete_photo_message)
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								@SuppressWarnings("unchecked")
								public void onClick(DialogInterface dialog, int which) {
									// The page is read when the user confirms, so the photo
									// deleted is the one on screen when yes is tapped.
									int position = pager.getCurrentItem();
									Integer photoId = photoList.get(position).getId();

									//create task
									new DeletePhotoTask().execute(photoId);
								}
							})
							.create()
							.show();
				}
			});

			// image loader
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			imageLoader = new ImageLoader(this, size.x, size.y);

			// img pager
			pager = (ViewPager) findViewById(R.id.photo_pager);
			pager.setAdapter(new ImagePagerAdapter());
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					initPhotoCaption(position);
				}
			});
			pager.setCurrentItem(pagerPosition);
			// Called directly because ViewPager fires onPageSelected only when the page actually
			// changes; opening at page 0 would otherwise leave the caption and delete icon unset.
			initPhotoCaption(pagerPosition);
		}
	}

	private void initPhotoCaption(int position) {
		PhotoPO po = photoList.get(position);
		tvCaption.setText(po.getCaption());

		// Comparing intValue avoids Integer identity comparison, since two Integer objects holding
		// 500 need not be the same object. Both ids must be non-null.
		if (po.getUploadedBy().intValue() == ElfaApp.USER.getId().intValue()) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		checkLoginSession();
	}

	@Override
	public void finish() {
		// Runs on every exit, including the back key, so the caller always gets RESULT_OK; with
		// both flags false the grid shows nothing and does not refresh.
		Intent intent = new Intent();
		intent.putExtra(PhotoPagerActivity.class.getName() + "_report", isPhotoReported);
		intent.putExtra(PhotoPagerActivity.class.getName() + "_delete", isPhotoDeleted);

		// When this screen is hosted inside a parent activity, the result is set on the parent so
		// that it reaches the parent's caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}

	private void setupReportAction() {
		ImageView ivReport = (ImageView) findViewById(R.id.photo_pager_report_iv);
		ivReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(PhotoPagerActivity.this);
				editText.setGravity(Gravity.TOP | Gravity.START);
				editText.requestFocus();
				editText.setMinLines(3);
				editText.setMaxLines(5);
				editText.setBackgroundColor(getResources().getColor(android.R.color.white));
				editText.setHint(R.string.report_photo_reason);

				new AlertDialog.Builder(PhotoPagerActivity.this)
						.setView(editText)
						.setTitle(R.string.report_photo_title)
						.setMessage(R.string.report_photo_message)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.label_report, new DialogInterface.OnClickListener() {
							@Override
							@SuppressWarnings("unchecked")
							public void onClick(DialogInterface dialog, int which) {
								// The reason is sent as typed and may be empty.
								String reason = editText.getEditableText().toString();
								int position = pager.getCurrentItem();
								Integer photoId = photoList.get(position).getId();

								//create task
								new ReportPhotoTask().execute(photoId, reason);
							}
						})
						.create()
						.show();
			}
		});
	}

	private void setupShareAction() {
		ImageView ivShare = (ImageView) findViewById(R.id.photo_pager_share_iv);
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure, from a URL with no dot to a failed copy, is caught and shown as an
				// error alert.
				try {
					//get current photo po
					PhotoPO po = photoList.get(pager.getCurrentItem());

					//get cache photo
					File cacheFile = imageLoader.getCacheFile(po.getPhotoUrl());

					//create new file
					String ext = po.getPhotoUrl().substring(po.getPhotoUrl().lastIndexOf("."));
					// The copy sits beside the cached file, named with the cache name plus the
					// URL's text from its last dot. For example, cache file 42 and URL
					// .../p/17.jpg give 42.jpg.
					File exportFilePath = new File(cacheFile.getParent());
					File exportFile = new File(exportFilePath, cacheFile.getName() + ext);

					//write to file
					ElfaUtils.copyFile(cacheFile, exportFile);
					// The receiving app gets a file URI that points at the copy in the cache
					// directory.
					Uri uri = Uri.fromFile(exportFile);

					//send intent
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/*");
					i.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(i, getString(R.string.share_action_title)));
				} catch (Exception ex) {
					showAlertbox(getString(R.string.error_title), getString(R.string.application_error));
				}
			}
		});
	}

	private void setupSaveAction() {
		ImageView ivSave = (ImageView) findViewById(R.id.photo_pager_save_iv);
		ivSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PhotoPagerActivity.this)
						.setTitle(R.string.save_photo_title)
						.setMessage(R.string.save_photo_message)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// cached file
									PhotoPO po = photoList.get(pager.getCurrentItem());
									// Saving copies the loader's cache file for the current page's
									// URL, so nothing is downloaded here.
									File cacheFile = imageLoader.getCacheFile(po.getPhotoUrl());
									String ext = po.getPhotoUrl().substring(po.getPhotoUrl().lastIndexOf("."));

									// output file
									final long timestamp = System.currentTimeMillis();
									// Named by the current time in milliseconds plus the URL's
									// extension, e.g. 1234567890123.jpg; the same value is stored
									// as DATE_TAKEN.
									String imgName = String.valueOf(timestamp) + ext;
									String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
									rootDir = rootDir + File.separator + getString(R.string.app_name);
									File imgDir = new File(rootDir);
									// mkdirs returns false for an existing folder, so its result
									// is not used to decide anything.
									imgDir.mkdirs();

									// copy file
									File outputFile = new File(imgDir, imgName);
									// The inner catch covers the copy and the media registration,
									// and the outer one covers the cache lookup and extension
									// parsing. Both show the same save-error toast.
									try {
										ElfaUtils.copyFile(cacheFile, outputFile);

										//register
										ContentValues image = new ContentValues();
										image.put(MediaStore.Images.Media.TITLE, imgName);
										image.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
										image.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
										// The _data column holds the absolute path, so the
										// inserted media row points at the copied file.
										image.put("_data", outputFile.getAbsolutePath());
										getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
										showToast(getString(R.string.photo_save_success), Gravity.CENTER, Toast.LENGTH_LONG);
									} catch (Exception ex) {
										showToast(getString(R.string.photo_save_error), Gravity.CENTER, Toast.LENGTH_LONG);
									}
								} catch (Exception e) {
									showToast(getString(R.string.photo_save_error), Gravity.CENTER, Toast.LENGTH_LONG);
								}
							}
						}).create().show();
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImagePagerAdapter() {
			// The inflater is taken once from the activity and reused for each page.
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Each page gets a freshly inflated layout that is added to the pager and returned as
			// the page key; isViewFromObject then matches by equality, and destroyItem removes
			// that same view.
			View imageLayout = inflater.inflate(R.layout.layout_photo_pager, null);
			PhotoPO po = photoList.get(position);

			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.photo_pager_pb);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.photo_pager_iv);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the image flips both overlays between shown and gone, each from its
					// own current state.
					captionLayout.setVisibility(captionLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					reportLayout.setVisibility(reportLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				}
			});
			imageLoader.displayImage(po.getPhotoUrl(), imageView, progressBar);

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state; the start page comes from the
			// intent extras in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class ReportPhotoTask extends AsyncTask<Object, Void, Output> {
		@Override
		protected void onPreExecute() {
			// The spinner covers the request until onPostExecute or onCancelled hides it.
			showLoading(true, View.VISIBLE);
		}

		@Override
		protected Output doInBackground(Object... params) {
			Output output = null;
			try {
				// Parameters arrive as Object, so a wrong order or type throws ClassCastException,
				// which is caught here and reported as code 9000.
				Integer photoId = (Integer) params[0];
				String description = (String) params[1];
				output = ElfaApp.elfaService.reportPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, photoId, ElfaApp.USER.getId(), description).execute().body();
			} catch (Exception e) {
				output = new Output("9000", null);
			}
			return output;
		}

		@Override
		protected void onPostExecute(Output output) {
			task = null;

			if (!PhotoPagerActivity.this.isFinishing()) {
				try {
					String code = output.getCode();

					// On code 1000 the flag is set before finish() so the result intent carries it
					// and the grid refreshes. Code 3001 ends the session, and any other code shows
					// an alert with that code.
					if (code.equals("1000")) {
						isPhotoReported = true;
						finish();
					} else if (code.equals("3001")) {
						sessionExpired();
					} else {
						showAlertbox(getString(R.string.error_title) + ": " + code, getString(R.string.application_error));
					}
				} catch (Exception e) {
					// A null output from the call lands here and closes the screen with an error
					// alert.
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}

				showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}

	private class DeletePhotoTask extends AsyncTask<Integer, Void, Output> {
		@Override
		protected void onPreExecute() {
			showLoading(true, View.VISIBLE);
		}

		@Override
		protected Output doInBackground(Integer... ids) {
			Output output = null;
			try {
				// Only the first id passed to execute is used.
				output = ElfaApp.elfaService.deletePhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ids[0]).execute().body();
			} catch (Exception e) {
				output = new Output("9000", null);
			}
			return output;
		}

		@Override
		protected void onPostExecute(Output output) {
			task = null;

			if (!PhotoPagerActivity.this.isFinishing()) {
				try {
					String code = output.getCode();

					// Same handling as reporting, but this sets the delete flag, which the grid
					// checks after the report flag.
					if (code.equals("1000")) {
						isPhotoDeleted = true;
						finish();
					} else if (code.equals("3001")) {
						sessionExpired();
					} else {
						showAlertbox(getString(R.string.error_title) + ": " + code, getString(R.string.application_error));
					}
				} catch (Exception e) {
					showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
				}

				showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}
}
