/*
 * Lets a logged-in user change their password. updatePassword checks the three fields; if they
 * pass and the network is up, it starts a ChangePasswordTask with the old and new password. The
 * task sends them along with the stored token and the current user's name. Its onPostExecute acts
 * on the response code. On success the user's require-change flag is cleared and the user is saved
 * again to shared preferences. While a task is held in the shared task field, further update taps
 * are ignored.
 */
package org.velnetro.event.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import edu.milavia.common.util.SharedPreferenceHelper;
import edu.milavia.webservice.json.Output;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.User;

public class ChangePasswordActivity extends BaseActivity {

    private EditText etOldPassword, etNewPassword, etConfirmPassword ;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setContentLayout(R.id.change_password_contentLayout, false);

        etOldPassword = (EditText)findViewById(R.id.change_password_old_et);
        etNewPassword = (EditText)findViewById(R.id.change_password_new_et);
        etConfirmPassword = (EditText)findViewById(R.id.change_password_confirm_et);


        findViewById(R.id.change_password_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        checkLoginSession();
    }

    /**
     * The keyboard is hidden first, even when an update is already running and the method returns
     * right after.
     */
    private void updatePassword(){
        // Hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // Only one update runs at a time, so a tap during a running task does nothing.
        if (task != null) {
            return;
        }


        // Reset errors.
        etOldPassword.setError(null);
        etNewPassword.setError(null);
        etConfirmPassword.setError(null);


        // Store values at the time of the update attempt.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check required fields, minimum length and confirmation.
        if (TextUtils.isEmpty(oldPassword)) {
            // The message is wrapped in a red font tag, so Html.fromHtml renders the error text in
            // red.
            etOldPassword.setError(Html.fromHtml("<font color='red'>"+getString(R.string.error_field_required)+"</font>"));
            focusView = etOldPassword;
            cancel = true;
        }else if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.setError(Html.fromHtml("<font color='red'>"+getString(R.string.error_field_required)+"</font>"));
            focusView = etNewPassword;
            cancel = true;
        }else if(newPassword.length()<8){
            etNewPassword.setError(Html.fromHtml("<font color='red'>"+getString(R.string.error_min_8_char)+"</font>"));
            focusView = etNewPassword;
            cancel = true;
        }else if (TextUtils.isEmpty(confirmPassword)) {
            etConfirmPassword.setError(Html.fromHtml("<font color='red'>"+getString(R.string.error_field_required)+"</font>"));
            focusView = etConfirmPassword;
            cancel = true;
        }else if(!newPassword.equals(confirmPassword)){
            etConfirmPassword.setError(Html.fromHtml("<font color='red'>"+getString(R.string.error_password_not_match)+"</font>"));
            focusView = etConfirmPassword;
            cancel = true;
        }


        // Every failing branch sets focusView, so it is not null here.
        if (cancel) {
            // There was an error; don't attempt the update and focus the
            // form field with an error.
            focusView.requestFocus();

            return;
        } else {
            // Without network an alert is shown and no task starts, so task stays null. The task
            // receives the old password, then the new one, read back as params[0] and params[1].
            if (isNetworkAvailableWithAlert()) {
                // Kick off a background task to perform the password update.
                task = new ChangePasswordTask();
                ((ChangePasswordTask)task).execute(oldPassword, newPassword);

            }
        }
    }



    private class ChangePasswordTask extends AsyncTask<String, Void, Output> {

        @Override
        protected void onPreExecute() {
            showLoading(true, View.VISIBLE);
        }

        @Override
        protected Output doInBackground(String... params) {
            Output response = null;
            try {
                // A call with anything other than two strings gets the local failure code 9000 and
                // nothing is sent.
                if(params.length!=2){
                    response = new Output("9000", null);
                }else{
                    response = ElfaApp.elfaService.updatePassword(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY,
                            ElfaApp.USER.getUsername(), params[0], params[1]).execute().body();
                }
            } catch (Exception e) {
                response = new Output("9000", null);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Output response) {
            task = null;
            if(isFinishing()) return;
            try {
                String responseCode = response.getCode();
                if (responseCode.equals("1000")) {

                    // The flag is cleared in memory, then the whole user is written back as JSON
                    // under the User class name key. This keeps the saved copy in line with
                    // ElfaApp.USER.
                    ElfaApp.USER.setRequireChange(false);
                    String userStr = ElfaApp.gson.toJson(ElfaApp.USER);
                    SharedPreferenceHelper.storeData(User.class.getName(), userStr, sharedPref);


                    // The form is emptied and loses focus, so it is ready for another change.
                    etOldPassword.setText("");
                    etNewPassword.setText("");
                    etConfirmPassword.setText("");

                    etConfirmPassword.clearFocus();

                    showToast(getString(R.string.password_updated), Gravity.CENTER, Toast.LENGTH_SHORT);

                } else if(responseCode.equals("7001")){
                    showAlertbox(getString(R.string.error_title)+": "+responseCode,
                            getString(R.string.application_error));
                    etOldPassword.requestFocus();

                }  else if(responseCode.equals("7002")){
                    showAlertbox(getString(R.string.error_title)+": "+responseCode,
                            getString(R.string.change_password_old_not_match));

                    etOldPassword.requestFocus();
                } else {
                    showAlertbox(getString(R.string.error_title)+": "+responseCode,
                            getString(R.string.application_error));
                    etOldPassword.requestFocus();
                }
            } catch (Exception e) {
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
