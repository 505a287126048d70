/*
 * Lets the user pick or shoot one photo, shows it upright with a caption box, and posts both to
 * the event web service. Once CAMERA and WRITE_EXTERNAL_STORAGE are granted, startUpload offers
 * camera and gallery apps in one dialog. onActivityResult decodes the chosen image, rotates it
 * from its EXIF orientation, keeps it in imageTobeUpload and reveals the Post button. Post runs
 * UploadPhotoTask, which sends the bitmap and caption and sets isPhotoUploaded on success. The
 * overridden finish hands that flag back to the caller, including after cancelled pickers or
 * denied permissions.
 */
package org.velnetro.event.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import edu.milavia.webservice.json.Output;

import java.io.File;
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
import org.velnetro.event.utils.ElfaUtils;

public class PhotoUploadActivity extends BaseActivity {

    /**
     * Request codes for onActivityResult; the chooser picks one of them from the action of the
     * intent the user selects.
     */
    private static final int CHOOSE_FROM_GALLERY = 1;
    private static final int NEW_PHOTO = 2;

    private ImageView imageView;
    private EditText editText;
    private Button btnPost;
    /**
     * Upright bitmap waiting to be sent; null until an image is loaded and set back to null after
     * a successful upload. The background task reads it.
     */
    private Bitmap imageTobeUpload;
    private Uri mImageCaptureUri;
    /**
     * Sent back to the caller in finish, keyed by this class's name.
     */
    private boolean isPhotoUploaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        noAnimation = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload);
        setContentLayout(R.id.photo_upload_contentLayout, false);
        imageView = (ImageView) findViewById(R.id.photo_upload_iv);
        editText = (EditText) findViewById(R.id.photo_upload_et);

        // The title bar's right button doubles as Post; onActivityResult makes it visible once an
        // image has been loaded.
        btnPost = (Button) findViewById(R.id.titleBar_btn_right);
        btnPost.setText(R.string.label_btn_post);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only when the network check passes; the task is held in the inherited
                // task field, which onPostExecute and onCancelled clear.
                if (isNetworkAvailableWithAlert()) {
                    task = new UploadPhotoTask();
                    ((UploadPhotoTask) task).execute((Void) null);
                }
            }
        });

        // The picker opens straight away when both permissions are already held.
        checkPermission();
    }

    private void checkPermission() {
        // Both checks share request code 0, and && stops at the first missing one, so storage is
        // asked for only after the camera is granted; onRequestPermissionsResult calls back here
        // after each grant until both are held and the picker opens.
        if (isPermissionGranted(Manifest.permission.CAMERA, 0, getString(R.string.permission_camera))
                && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                getString(R.string.permission_storage))) {
            startUpload();
        }
    }

    /**
     * Aims a camera intent at a new file and builds a gallery intent for any image type, then
     * offers every app that handles either in one dialog.
     */
    private void startUpload() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to this file. The NEW_PHOTO result reads the image back
        // from this field, not from the returned intent. Without the file, createImageFile has
        // already shown the alert that closes the screen.
        File imageFile = createImageFile();
        if (imageFile == null) return;
        mImageCaptureUri = Uri.fromFile(imageFile);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        final Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentGallery.setType("image/*");

        // Actual chooser dialog.
        AlertDialog dialog;
        // With no handler for either intent, only a toast appears and the screen stays open with
        // no image.
        final List<IntentOption> intentOptions = ElfaUtils.findIntentOptions(this.getPackageManager(),
                intentCamera, intentGallery);
        final int size = intentOptions.size();
        if (size == 0) {
            Toast toast = Toast.makeText(this, getString(R.string.action_not_supported), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            final IntentSelectorAdapter adapter = new IntentSelectorAdapter(this.getApplicationContext(), intentOptions);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.upload_photo);
            // The item index maps straight into intentOptions because the adapter is built from
            // the same list. The camera action gets NEW_PHOTO; anything else is handled as a
            // gallery pick.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int item) {
                    final Intent intent = intentOptions.get(item).appIntent;
                    if (intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                        startActivityForResult(intent, NEW_PHOTO);
                    } else {
                        startActivityForResult(intent, CHOOSE_FROM_GALLERY);
                    }
                }
            });
            // Backing out of the chooser closes the screen, as there is nothing to post without an
            // image.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login session is checked again each time the screen returns to the foreground.
        checkLoginSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty grantResults, as when the request is interrupted, falls to the else
                // branch and asks again; only an explicit denial closes the screen.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    checkPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, such as backing out of the camera or gallery, closes
        // the screen.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == CHOOSE_FROM_GALLERY) {
            if (data == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                return;
            }
            Uri selectedImage = data.getData();
            // Reads the DATA column of the media provider to get a file path, since decodeFile and
            // the EXIF read in getImage both need a path rather than a URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            imageTobeUpload = BitmapFactory.decodeFile(picturePath);
            // A provider that gives no file path (a cloud or document pick) leaves nothing decoded.
            if (imageTobeUpload == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                return;
            }
            imageTobeUpload = getImage(imageTobeUpload, picturePath);
            imageView.setImageBitmap(null);
            imageView.setImageBitmap(imageTobeUpload);
            // The caption box and Post button appear only once an image exists.
            editText.setVisibility(View.VISIBLE);
            btnPost.setVisibility(View.VISIBLE);
        } else if (requestCode == NEW_PHOTO) {
            if (mImageCaptureUri == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            }
            try {
                // notifyChange tells observers of this URI that the file changed; getBitmap then
                // reads what the camera wrote, and getPath gives the plain file path for EXIF
                // because the URI came from Uri.fromFile.
                getContentResolver().notifyChange(mImageCaptureUri, null);
                imageTobeUpload = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                imageTobeUpload = getImage(imageTobeUpload, mImageCaptureUri.getPath());
                imageView.setImageBitmap(null);
                imageView.setImageBitmap(imageTobeUpload);
                editText.setVisibility(View.VISIBLE);
                btnPost.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            }
        }
    }

    /**
     * Reads the EXIF orientation of the file at picturePath and returns ori rotated by that many
     * degrees. Example: ROTATE_90 on a 4000x3000 bitmap yields 3000x4000. Flip and transverse
     * values, or a missing tag, leave rotate at 0.
     */
    private Bitmap getImage(Bitmap ori, String picturePath) {
        int rotate = 0;
        try {
            File imageFile = new File(picturePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            // Orientation unreadable: keep the image unrotated.
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Copies the whole bitmap through the rotation matrix; the final true turns on filtering
        // for smoother pixels.
        return Bitmap.createBitmap(ori, 0, 0, ori.getWidth(), ori.getHeight(), matrix, true);
    }


    @Override
    public void finish() {
        // A capture file that no camera wrote into is not left in the public folder.
        File capture = mImageCaptureUri == null ? null : new File(mImageCaptureUri.getPath());
        if (capture != null && capture.length() == 0) {
            capture.delete();
        }
        // The result code is RESULT_OK either way, so the caller tells success apart by the
        // boolean extra.
        Intent data = new Intent();
        data.putExtra(PhotoUploadActivity.class.getName(), isPhotoUploaded);
        // When this screen runs inside a parent activity, the parent must carry the result.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    private File createImageFile() {
        File file;
        try {
            // The timestamp is only a prefix; createTempFile adds a generated number before
            // ".jpg", so two captures in the same second still get separate files. Locale.ENGLISH
            // keeps the digits the same on any device locale.
            String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            // Targets the public DCIM folder, which is why WRITE_EXTERNAL_STORAGE is requested.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            file = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (Exception e) {
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
            file = null;
        }
        return file;
    }

    /**
     * Sends the current bitmap and caption off the main thread and turns the reply code into
     * success, session expiry or an error alert.
     */
    private class UploadPhotoTask extends AsyncTask<Void, Void, Output> {
        @Override
        protected void onPreExecute() {
            showLoading(true, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(Void... params) {
            Output response = null;

            try {
                if (imageTobeUpload != null) {
                    // The bitmap is written to a temp file with prefix "photo" and suffix ".png"
                    // and posted as multipart field "photo" with that file's name. deleteOnExit
                    // covers the case where the call throws before the explicit delete is reached.
                    File tempFile = ElfaUtils.savebitmapToTempFile("photo", ".png",
                            imageTobeUpload);
                    tempFile.deleteOnExit();
                    RequestBody photo = RequestBody.create(MediaType.parse("image/*"), tempFile);
                    MultipartBody.Part photoFile = MultipartBody.Part.createFormData("photo", tempFile.getName(),
                            photo);
                    // The caption is trimmed and sent as text/plain next to the photo part.
                    String captionString = editText.getText().toString().trim();
                    RequestBody caption = RequestBody.create(MediaType.parse("text/plain"), captionString);
                    // Runs synchronously on this background thread with the stored session tokens
                    // and user id; body() is the parsed Output.
                    response = ElfaApp.elfaService.uploadPhoto(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY, ElfaApp.USER.getId(), caption,
                            photoFile).execute().body();
                    tempFile.delete();
                } else {
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes code "9000", which onPostExecute shows in the alert title.
                response = new Output("9000", null);
            }

            return response;
        }

        @Override
        protected void onPostExecute(final Output response) {
            task = null;
            // Skips all UI work once the screen is already closing.
            if (!isFinishing()) {
                try {
                    String responseCode = response.getCode();
                    // "1000" records success, drops the bitmap and closes; "3001" goes to
                    // sessionExpired; any other code shows an alert with the code and keeps the
                    // screen so Post can be tried again. A null response throws at getCode and the
                    // catch closes the screen.
                    if (responseCode.equals("1000")) {
                        isPhotoUploaded = true;
                        imageTobeUpload = null;
                        finish();
                    } else if (responseCode.equals("3001")) {
                        sessionExpired();
                    } else {
                        showAlertbox(getString(R.string.error_title) + ": " + responseCode, getString(R.string.application_error));
                    }
                } catch (Exception e) {
                    showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                }
                // Hides the loading indicator after every handled outcome.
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
