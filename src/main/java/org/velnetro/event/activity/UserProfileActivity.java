/*
 * Shows the signed-in user's profile, lets each text field be edited in a dialog, and lets the
 * profile picture be replaced or removed. onCreate fetches the profile through GetUserProfileTask
 * when online. Offline, it reads the JSON cached in shared preferences instead, and
 * populateUserProfile fills the views either way. Text edits only change the TextViews until Save
 * runs UpdateProfileTask, which copies them into profile and sends them. A new picture goes from
 * editPictureAction through the camera or gallery, then cropPhoto, then onActivityResult, and
 * UpdateProfilePhotoTask uploads the crop. Every response with code "1000" rewrites the cached
 * JSON from profile.
 */
package org.velnetro.event.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.milavia.common.util.SharedPreferenceHelper;
import edu.milavia.image.ImageLoader;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.IntentSelectorAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.IntentOption;
import org.velnetro.event.pojo.UserProfile;
import org.velnetro.event.utils.ElfaUtils;
import org.json.JSONObject;

/**
 * This activity is to display user profile.
 *
 */
public class UserProfileActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; CROP_PHOTO
	 * reaches the crop app through cropPhoto's cropType parameter.
	 */
	private static final int CHOOSE_FROM_GALLERY = 1;
	private static final int NEW_PHOTO = 2;
	private static final int CROP_PHOTO = 3;
	/**
	 * Sent to the server as the photo task's action parameter, and compared again in its
	 * onPostExecute to choose how the picture view changes.
	 */
	private static final String ACTION_UPLOAD = "upload";
	private static final String ACTION_REMOVE = "remove";

	/**
	 * Bitmap returned by the crop app; it stays set after the upload so onPostExecute can display
	 * it, and is cleared only on a "1000" response.
	 */
	private Bitmap imageTobeUpload;
	/**
	 * Either the file URI of the camera capture file or, after a gallery pick, the URI of the
	 * picked image; it is the crop input and is saved in onSaveInstanceState.
	 */
	private Uri mImageCaptureUri;

	private ImageView ivProfilePhoto;
	private TextView tvName, tvTitle, tvCompany, tvCountry, tvPosition, tvAboutMe;
	/**
	 * Shared by all three tasks: the fetch replaces it, the save and photo tasks change fields,
	 * and each success serializes it to the cache.
	 */
	private UserProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// avoid animation
        noAnimation = true;
		super.onCreate(savedInstanceState);
		// The camera or crop app may outlive this instance; its input is kept across recreation.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable(MediaStore.EXTRA_OUTPUT);
		}
		setContentView(R.layout.activity_user_profile);
		setContentLayout(R.id.user_profile_contentLayout, false);

		// Online, the views are filled once the fetch finishes; offline, the cached profile or an
		// empty UserProfile is shown, and Save still needs a network.
		if (isNetworkAvailable()) {
			showLoading(true, View.GONE);
			// The fetch task is created only when the task field inherited from BaseActivity holds
			// none.
			if (task == null) {
				task = new GetUserProfileTask();
			}
			((GetUserProfileTask)task).execute((Void) null);			
		} else {
			showAlertbox(getString(R.string.network_error_title),getString(R.string.network_error_msg));
			// The cache key is the fully qualified class name, the same key every task stores
			// under.
			String profileStr = sharedPref.getString(UserProfile.class.getName(),null);
			if (profileStr == null) {
				profile = new UserProfile();
			} else {
				profile = ElfaApp.gson.fromJson(profileStr, UserProfile.class);
			}
			populateUserProfile();
		}	
		
		setEditOnClickListener();
		
		Button btnSubmit = (Button) findViewById(R.id.user_profile_btn_save);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new UpdateProfileTask and stores it in task, replacing any
				// reference held there.
				if (isNetworkAvailableWithAlert()) {
					task = new UpdateProfileTask();
					((UpdateProfileTask)task).execute((Void) null);	
				}
			}
		});
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkLoginSession();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Request code 0 is the one editPictureAction passes to both permission checks; a grant
		// restarts the picture flow, so its checks run again.
		switch (requestCode) {
		case 0: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				editPictureAction(getString(R.string.profile_picture));

			}
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed camera, gallery or crop result is ignored, leaving
		// mImageCaptureUri and any capture file as they are.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case CHOOSE_FROM_GALLERY:
			// Replaces the camera file URI prepared in editPictureAction with the picked image, so
			// the crop works on the gallery image. The unused camera file is deleted first.
			new File(mImageCaptureUri.getPath()).delete();
			mImageCaptureUri = data.getData();
			// Asks for a 400 by 400 pixel crop at a 1:1 aspect ratio; the result comes back under
			// CROP_PHOTO.
			cropPhoto(400, 400, 1, 1, CROP_PHOTO);

			break;
		case NEW_PHOTO:
			// Tells content observers that the data at the capture URI has changed before the same
			// URI is handed to the crop app.
			getContentResolver().notifyChange(mImageCaptureUri, null);
			cropPhoto(400, 400, 1, 1, CROP_PHOTO);
			break;
		case CROP_PHOTO:
			// With "return-data" set, the crop app returns the bitmap in the "data" extra; if
			// there are no extras nothing is uploaded, but the cleanup below still runs.
			Bundle extras = data.getExtras();
			if (extras != null) {
				imageTobeUpload = (Bitmap) extras.getParcelable("data");
				(new UpdateProfilePhotoTask()).execute(ACTION_UPLOAD);
			}
			// Exceptions are swallowed so the URI below is always cleared, ending the picture
			// flow.
			try {
				File f = new File(mImageCaptureUri.getPath());
				if (f.exists())
					f.delete();
			} catch (Exception e) {
			}
			mImageCaptureUri = null;
			break;
		}
	}
	
	
	/**
	 * The picture is loaded, and the remove icon shown, only when the profile has a non-empty
	 * picture URL. The email comes from the logged-in user rather than the profile. The TextView
	 * fields set here are what the edit dialogs and UpdateProfileTask read.
	 */
	private void populateUserProfile() {
		
		ivProfilePhoto = (ImageView) findViewById(R.id.user_profile_picture_iv);
		if (profile.getDisplayPicture() != null && !profile.getDisplayPicture().isEmpty()) {
			int width = getResources().getDimensionPixelSize(R.dimen.profile_picture_size);
			int height = getResources().getDimensionPixelSize(R.dimen.profile_picture_size);
			ImageLoader imageLoader = new ImageLoader(this, width, height);
			imageLoader.displayImage(profile.getDisplayPicture(), ivProfilePhoto, R.drawable.default_profile);
			findViewById(R.id.user_profile_picture_remove_iv).setVisibility(View.VISIBLE);
		}

		TextView tvEmail = (TextView) findViewById(R.id.user_profile_email_tv);
		tvEmail.setText(ElfaApp.USER.getUsername());

		tvName = (TextView) findViewById(R.id.user_profile_name_tv);
		tvName.setText(profile.getDisplayName());

		tvTitle = (TextView) findViewById(R.id.user_profile_title_tv);
		tvTitle.setText(profile.getTitle());
		
		tvCompany = (TextView) findViewById(R.id.user_profile_company_tv);
		tvCompany.setText(profile.getCompany());

		tvCountry = (TextView) findViewById(R.id.user_profile_country_tv);
		tvCountry.setText(profile.getCountry());
		
		tvPosition = (TextView) findViewById(R.id.user_profile_position_tv);
		tvPosition.setText(profile.getPosition());

		tvAboutMe = (TextView) findViewById(R.id.user_profile_aboutme_tv);
		tvAboutMe.setText(profile.getAboutMe());

	}


	/**
	 * Picture edit and remove first require a network. Remove asks for confirmation, then runs
	 * UpdateProfilePhotoTask with ACTION_REMOVE. Each text field gets its own edit icon: the short
	 * fields allow 2 to 3 lines and about me allows 5 to 10.
	 */
	private void setEditOnClickListener() {

		findViewById(R.id.user_profile_picture_edit_iv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isNetworkAvailableWithAlert()) {
							editPictureAction(getString(R.string.profile_picture));
						}
					}
				});

		findViewById(R.id.user_profile_picture_remove_iv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isNetworkAvailableWithAlert()) {
							AlertDialog alertRemove  = new AlertDialog.Builder(UserProfileActivity.this)
							.setTitle(R.string.profile_picture_remove_title)
							.setMessage(R.string.profile_picture_remove_msg)
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();
						        }
						    })
						    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            // The photo task also sends imageTobeUpload whenever it is
						            // non-null, which after a failed upload still holds the last
						            // crop.
						            new UpdateProfilePhotoTask().execute(ACTION_REMOVE);
						        }
						    }).create();
							alertRemove.show();
						    
						}

					}
				});

		findViewById(R.id.user_profile_name_edit_iv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editProfileAction(getString(R.string.profile_name),
								tvName, 2, 3);
					}
				});
		
		findViewById(R.id.user_profile_title_edit_iv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editProfileAction(getString(R.string.profile_title),
								tvTitle, 2, 3);
					}
				});

		findViewById(R.id.user_profile_company_edit_iv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editProfileAction(getString(R.string.profile_company),
								tvCompany, 2, 3);
					}
				});
		
		findViewById(R.id.user_profile_country_edit_iv)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editProfileAction(getString(R.string.profile_country),
							tvCountry, 2, 3);
				}
			});
		
		findViewById(R.id.user_profile_position_edit_iv)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editProfileAction(getString(R.string.profile_position),
						tvPosition, 2, 3);
			}
		});
		
		
		findViewById(R.id.user_profile_aboutme_edit_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editProfileAction(getString(R.string.profile_aboutme),
								tvAboutMe, 5, 10);
					}
				});

	}

	/**
	 * The EditText starts with the view's current text and the cursor at its end. Done writes the
	 * trimmed text back to the TextView only, and nothing is sent until Save. Cancel leaves the
	 * view unchanged.
	 */
	private void editProfileAction(String title, final TextView textView,
			int minLine, int maxLine) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		editText.setGravity(Gravity.TOP | Gravity.START);
		editText.requestFocus();
		editText.setMinLines(minLine);
		editText.setMaxLines(maxLine);
		editText.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		editText.setText(textView.getText());
		editText.setSelection(editText.getText().length());
		alertDialogBuilder.setView(editText);
		alertDialogBuilder
				.setTitle(title)
				.setCancelable(true)
				.setPositiveButton(
						Html.fromHtml("<b>" + getString(R.string.done) + "</b>"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								textView.setText(editText.getText().toString()
										.trim());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The file name prefix is the current time formatted as yyyyMMdd_HHmmss, and createTempFile
	 * adds random digits, so two calls within one second still get distinct files. On IOException
	 * the closing alert is shown and null is returned.
	 */
	private File createImageFile() {
		File image = null;
		try {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.ENGLISH).format(new Date());
			File storageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			image = File.createTempFile(timeStamp, ".jpg", storageDir);
		} catch (IOException e) {
			showAlertboxAndClose(getString(R.string.error_title),
					getString(R.string.application_error));
		}
		return image;
	}

	private void editPictureAction(String title) {
		// Both checks use request code 0, and && skips the storage check while the camera one
		// fails.
		if (isPermissionGranted(Manifest.permission.CAMERA,
				0, getString(R.string.permission_camera))
				&& isPermissionGranted(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						0,
						getString(R.string.permission_storage))) {

			final Intent intentCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture file is created before the user chooses, so it exists even when the
			// gallery is picked. Without it, createImageFile has already shown the closing alert.
			File imageFile = createImageFile();
			if (imageFile == null) return;
			mImageCaptureUri = Uri.fromFile(imageFile);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			final Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
			intentGallery.setType("image/*");
			// The chooser lists the apps found for both intents. A picked item whose action is
			// image capture returns under NEW_PHOTO; any other item returns under
			// CHOOSE_FROM_GALLERY.
			final List<IntentOption> intentOptions = ElfaUtils
					.findIntentOptions(getPackageManager(), intentCamera,
							intentGallery);

			int size = intentOptions.size();
			if (size == 0) {
				Toast.makeText(this,
						getString(R.string.action_not_supported),
						Toast.LENGTH_SHORT).show();
			} else {
				IntentSelectorAdapter adapter = new IntentSelectorAdapter(
						getApplicationContext(), intentOptions);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent intent = intentOptions.get(item).appIntent;
						if (intent.getAction().equals(
								MediaStore.ACTION_IMAGE_CAPTURE)) {
							startActivityForResult(intent, NEW_PHOTO);
						} else {
							startActivityForResult(intent,
									CHOOSE_FROM_GALLERY);
						}

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	/**
	 * Sets the crop input to mImageCaptureUri and passes the size, aspect ratio and scaling
	 * extras. "return-data" makes the cropped bitmap come back in the result's extras, where
	 * onActivityResult reads it. The result is routed by cropType.
	 */
	private void startCropActivity(final Intent intent, final int outputX, final int outputY, final int aspectX,
			final int aspectY, final int cropType) {
		intent.setData(mImageCaptureUri);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cropType);
	}

	/**
	 * Finds the apps that handle the crop action: with none, a toast ends the flow; with one, it
	 * is started directly; with several, the user picks one.
	 */
	private void cropPhoto(final int outputX, final int outputY, final int aspectX, final int aspectY, final int cropType) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		final List<IntentOption> intentOptions = ElfaUtils.findIntentOptions(getPackageManager(), intent);
		
		int size = intentOptions.size();
		if (size == 0) {
			Toast.makeText(this,
					getString(R.string.crop_app_not_found),
					Toast.LENGTH_SHORT).show();
		} else if (size == 1) {
			startCropActivity(intentOptions.get(0).appIntent, outputX, outputY, aspectX, aspectY, cropType);
		} else {
			IntentSelectorAdapter adapter = new IntentSelectorAdapter(getApplicationContext(), intentOptions);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.crop_app_action_title);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent intent = intentOptions.get(item).appIntent;
					startCropActivity(intent, outputX, outputY, aspectX, aspectY, cropType);


				}
			});
			// Dismissing the chooser ends the flow, so the camera's capture file is deleted, as after
			// a crop, and the URI cleared. A picked gallery image has no such file and stays.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try {
						if (mImageCaptureUri != null) {
							new File(mImageCaptureUri.getPath()).delete();
							mImageCaptureUri = null;
						}
					} catch (Exception e) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}	
	}
	
	
	
	/**
	 * Any exception in the request becomes a local Output with code "9000". onPostExecute then
	 * treats it like any other unknown code and shows that code in the closing alert.
	 */
	private class GetUserProfileTask extends AsyncTask<Void, Void, Output> {

		@Override
		protected Output doInBackground(Void... params) {
			Output response;
			try {
				response = ElfaApp.elfaService.getUserProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId()).execute().body();
			} catch (Exception e) {
				response = new Output("9000", null);
			}		
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			// The shared task field is cleared before the finishing check, so it is released even
			// when the activity is closing.
			task = null;
			if (UserProfileActivity.this.isFinishing()) return;
			try {
				String responseCode = response.getCode();
				// On "1000" the profile is extracted from the response data, shown, and cached.
				// "3001" hands off to sessionExpired, and any other code or exception closes the
				// screen.
				if (responseCode.equals("1000")) {
					JSONObject dataObject = response.getJsonObject();
					profile = JSONHelper.extractDataFromJson(dataObject, UserProfile.class.getSimpleName(), UserProfile.class, ElfaApp.gson);
					populateUserProfile();
					String profileStr = ElfaApp.gson.toJson(profile);
					SharedPreferenceHelper.storeData(UserProfile.class.getName(), profileStr, sharedPref);
				} else if (responseCode.equals("3001")) {
					sessionExpired();
				} else {
					showAlertboxAndClose(getString(R.string.error_title) + ":" + responseCode, getString(R.string.application_error));
				}
			} catch (Exception e) {
				showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
			}
			// This line is not reached when the activity is finishing, because of the early return
			// above.
			showLoading(false, View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}
	

	/**
	 * The trimmed texts are copied into profile before the request, so profile holds the sent
	 * values whatever the response.
	 */
	private class UpdateProfileTask extends AsyncTask<Void, Void, Output> {
		
		@Override
		protected void onPreExecute(){
			showLoading(true, View.VISIBLE);
		}

		@Override
		protected Output doInBackground(Void... params) {
			Output response;
			try {
				profile.setDisplayName(tvName.getText().toString().trim());	
				profile.setTitle(tvTitle.getText().toString().trim());	
				profile.setCompany(tvCompany.getText().toString().trim());	
				profile.setCountry(tvCountry.getText().toString().trim());	
				profile.setPosition(tvPosition.getText().toString().trim());	
				profile.setAboutMe(tvAboutMe.getText().toString().trim());	
				response = ElfaApp.elfaService.updateProfile(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId(),
						profile.getDisplayName(), profile.getTitle(), profile.getCompany(), profile.getCountry(), profile.getPosition(), profile.getAboutMe()).execute().body();
			} catch (Exception e) {
				response = new Output("9000", null);
			}	
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			if (UserProfileActivity.this.isFinishing()) return;
			try {
				String responseCode = response.getCode();
				// Only on "1000" is profile cached, so the cache holds the values the server
				// accepted. Error codes show an alert that leaves the screen and its edits open.
				if (responseCode.equals("1000")) {
					String profileStr = ElfaApp.gson.toJson(profile);
					SharedPreferenceHelper.storeData(UserProfile.class.getName(), profileStr, sharedPref);
					showToast(getString(R.string.profile_updated),Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, Toast.LENGTH_LONG);	
				} else if (responseCode.equals("3001")) {
					sessionExpired();
				} else {
					showAlertbox(getString(R.string.error_title) + ": "	+ responseCode, getString(R.string.application_error));
				}
			} catch (Exception e) {
				// Also an HTTP error, which leaves no body: the screen stays open with the edits.
				showAlertbox(getString(R.string.error_title), getString(R.string.application_error));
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
	 * The action is stored in a field in doInBackground so that onPostExecute can tell an upload
	 * from a removal.
	 */
	private class UpdateProfilePhotoTask extends AsyncTask<String, Void, Output> {

		private String action;

		@Override
		protected void onPreExecute() {
			showLoading(true, View.VISIBLE);
		}

		@Override
		protected Output doInBackground(String... params) {
			Output response;
			try {
				action = params[0];
				MultipartBody.Part photoFile = null;
				File tempFile = null;
				// A pending bitmap is written to a PNG temp file and sent as the multipart part
				// "picture"; without one, the part is null.
				if (imageTobeUpload != null) {
					tempFile = ElfaUtils.savebitmapToTempFile(
							"profile_photo", ".png", imageTobeUpload);
					// Deleted once the request has sent it (below).
					tempFile.deleteOnExit();
					RequestBody profilePhoto = RequestBody.create(
							MediaType.parse("image/*"), tempFile);
					photoFile = MultipartBody.Part.createFormData("picture",
							tempFile.getName(), profilePhoto);
				}
				// Every request carries a text part whose content is the literal string
				// "filename".
				RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), "filename");
				response = ElfaApp.elfaService.updateProfilePicture(ElfaApp.TOKEN_ID,
						ElfaApp.TOKEN_KEY, ElfaApp.USER.getId(),
						action, filename, photoFile).execute().body();
				// If execute throws, this deletion is skipped and only deleteOnExit remains.
				if (tempFile != null) {
					tempFile.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
				response = new Output("9000", null);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			task = null;
			if (UserProfileActivity.this.isFinishing()) return;
			try {
				String responseCode = response.getCode();
				if (responseCode.equals("1000")) {
					// On upload, the server's "URL" becomes the profile's picture link, while the
					// view shows the local bitmap without reloading it.
					if (action.equals(ACTION_UPLOAD)) {
						String url = response.getJsonObject().getString(
								"URL");
						profile.setDisplayPicture(url);
						ivProfilePhoto.setImageBitmap(imageTobeUpload);
						findViewById(R.id.user_profile_picture_remove_iv).setVisibility(View.VISIBLE);
						showToast(getString(R.string.profile_picture_updated),
								Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
								Toast.LENGTH_LONG);
					} else if (action.equals(ACTION_REMOVE)) {
						profile.setDisplayPicture(null);
						ivProfilePhoto.setImageResource(R.drawable.default_profile);
						findViewById(R.id.user_profile_picture_remove_iv).setVisibility(View.GONE);
						showToast(getString(R.string.profile_picture_removed),
								Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
								Toast.LENGTH_LONG);
					}

					String profileStr = ElfaApp.gson.toJson(profile);
					SharedPreferenceHelper.storeData(
							UserProfile.class.getName(), profileStr,
							sharedPref);
					// Cleared only on success, so a failed request keeps the bitmap, and the next
					// photo request sends it again.
					imageTobeUpload = null;
				} else if (responseCode.equals("3001")) {
					sessionExpired();
				} else {
					showAlertbox(getString(R.string.error_title) + ": "	+ responseCode, getString(R.string.application_error));
				}
			} catch (Exception e) {
				// An exception here, such as a missing "URL" field, closes the screen. Error codes
				// only show an alert.
				showAlertboxAndClose(getString(R.string.error_title),
						getString(R.string.application_error));
			}
			showLoading(false, View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			task = null;
			showLoading(false, View.VISIBLE);
		}
	}




}
