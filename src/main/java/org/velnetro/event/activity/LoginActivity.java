/*
 * Handles sign-in and sign-out. attemptLogin validates the form and starts UserLoginTask. On
 * success, UserLoginTask stores the user, builds Base64 tokens in ElfaApp, saves the user and
 * profile JSON to preferences and opens the home screen. When the activity is launched with the
 * ACTION_LOGOUT extra set to true, it first runs logoutInBackground, which calls the logout
 * service and clears the stored session. The username from the last successful login is kept in
 * this activity's own preferences and prefilled. The base class's task field allows only one login
 * request at a time.
 */
package org.velnetro.event.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import edu.milavia.common.util.SharedPreferenceHelper;
import edu.milavia.webservice.json.JSONHelper;
import edu.milavia.webservice.json.Output;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.User;
import org.velnetro.event.pojo.UserProfile;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

  /**
   * Boolean intent extra key; when it is true, onCreate logs the current user out before the form
   * is used.
   */
  public static final String ACTION_LOGOUT = "LOGOUT";

  // UI references.
  private EditText etLoginUsername;
  private EditText etLoginPassword;
  /**
   * Captured on the UI thread in attemptLogin so the background task reads plain strings instead
   * of touching the views.
   */
  private String username;
  private String password;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    setContentLayout(R.id.login_contentLayout, false);

    // Set up the login form.
    etLoginUsername = (EditText) findViewById(R.id.et_login_username);
    etLoginUsername.requestFocus();
    // Prefills from the key written at the end of a successful login; the field stays empty before
    // the first one.
    etLoginUsername.setText(getPreferences(Context.MODE_PRIVATE).getString(User.class.getSimpleName(), ""));

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.getBoolean(ACTION_LOGOUT, false)) {
        logoutInBackground();
        // Removed so that later reads of this activity's intent no longer see the logout request.
        getIntent().removeExtra(ACTION_LOGOUT);
      }
    }

    etLoginPassword = (EditText) findViewById(R.id.et_login_password);
    etLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // keyEvent is null for a soft-keyboard action, and that alone triggers login; for a
        // hardware Enter key only the ACTION_DOWN event passes, so the following ACTION_UP does
        // not start a second attempt.
        if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && 
            (id == R.id.submit || keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          attemptLogin();
          return true;
        }
        return false;
      }
    });

    findViewById(R.id.login_btn_submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        attemptLogin();
      }
    });

    findViewById(R.id.login_first_time).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // true opens the first-time flow and false the forgot-password flow; both use
        // ResetPasswordActivity, with the flag stored under its class name.
        firstTimeLogin(true);
      }
    });

    findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        firstTimeLogin(false);
      }
    });
  }

  private void firstTimeLogin(boolean isFirstTime) {
    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
    intent.putExtra(ResetPasswordActivity.class.getName(), isFirstTime);
    startActivity(intent);
  }

  /**
   * Attempts to sign in the account specified by the login form. If there are
   * form errors (missing fields), the errors are presented and no actual login
   * attempt is made.
   */
  private void attemptLogin() {
    // Hide keyboard.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

    // While a login is running, further taps only hide the keyboard.
    if (task != null) {
      return;
    }

    // Reset errors.
    etLoginUsername.setError(null);
    etLoginPassword.setError(null);

    // Store values at the time of the login attempt.
    username = etLoginUsername.getText().toString();
    password = etLoginPassword.getText().toString();

    boolean cancel = false;
    View focusView = null;

    // Check for a blank username or password.
    if (TextUtils.isEmpty(username)) {
      etLoginUsername.setError(Html.fromHtml("<font color='red'>" + getString(R.string.login_error_email_blank) + "</font>"));
      focusView = etLoginUsername;
      cancel = true;
    } else if (TextUtils.isEmpty(password)) {
      etLoginPassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.login_error_password_blank) + "</font>"));
      focusView = etLoginPassword;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt login and focus the first form field with an error.
      focusView.requestFocus();
    } else if (isNetworkAvailableWithAlert()) {
      // Stored in task so the check above blocks repeats until onPostExecute or onCancelled clears
      // it.
      task = new UserLoginTask();
      ((UserLoginTask) task).execute((Void) null);
    }
  }

  /**
   * Represents an asynchronous login task used to authenticate the user.
   */
  private class UserLoginTask extends AsyncTask<Void, Void, Output> {

    @Override
    protected void onPreExecute() {
      showLoading(true, View.VISIBLE);
    }

    @Override
    protected Output doInBackground(Void... params) {
      Output response;
      try {
        // Any exception, including a network failure, is turned into the local code "9000".
        response = ElfaApp.elfaService.authencateUser(username, password).execute().body();
      } catch (Exception e) {
        response = new Output("9000", null);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Output response) {
      task = null;
      if (isFinishing())
        return;

      try {
        String responseCode = response.getCode();
        if (responseCode.equals("1000")) {
          JSONObject dataObject = response.getJsonObject();

          // get user from json
          ElfaApp.USER = JSONHelper.extractDataFromJson(dataObject, User.class.getSimpleName(), User.class, ElfaApp.gson);

          try {
            // create base64 encoded string as authentication of web service access
            ElfaApp.TOKEN_ID = Base64.encodeToString(ElfaApp.USER.getUsername().getBytes(), Base64.NO_WRAP);
            ElfaApp.TOKEN_KEY = Base64.encodeToString(ElfaApp.USER.getSecurityToken().getBytes(), Base64.NO_WRAP);
          } catch (Exception e) {
          }

          // store user and profile in shared preferences for future retrieval
          String userStr = dataObject.getJSONObject(User.class.getSimpleName()).toString();
          String profileStr = dataObject.getJSONObject(UserProfile.class.getSimpleName()).toString();
          // User and profile JSON are saved under their full class names in sharedPref, while the
          // autofill username goes to this activity's own preferences under the simple class name.
          SharedPreferenceHelper.storeData(User.class.getName(), userStr, sharedPref);
          SharedPreferenceHelper.storeData(UserProfile.class.getName(), profileStr, sharedPref);
          // store username in activity preferences for autofill on login
          SharedPreferenceHelper.storeData(User.class.getSimpleName(), ElfaApp.USER.getUsername(), getPreferences(Context.MODE_PRIVATE));

          Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
          startActivity(intent);
          // Finished so that Back from the home screen does not return to the login form.
          finish();
        } else if (responseCode.equals("9000")) {
          // "9000" comes only from the local exception path, so it is reported as an application
          // error rather than as wrong credentials, and focus returns to the username.
          showAlertbox(getString(R.string.error_title) + ": " + responseCode, getString(R.string.application_error));
          etLoginUsername.requestFocus();
        } else {
          showAlertbox(getString(R.string.error_title) + ": " + responseCode, getString(R.string.login_failed_msg));
          etLoginPassword.requestFocus();
        }
      } catch (Exception e) {
        // A failure partway through success handling undoes the partly stored session with a
        // logout before the activity closes.
        logoutInBackground();
        showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
      }
      showLoading(false, View.VISIBLE);
    }

    @Override
    protected void onCancelled() {
      task = null;
      showLoading(false, View.VISIBLE);
    }
  }

  private void logoutInBackground() {
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected void onPreExecute() {
        showLoading(true, View.VISIBLE);
        // views may only be touched on the UI thread
        String username = ElfaApp.USER == null ? "": ElfaApp.USER.getUsername();
        etLoginUsername.setText(username);
      }

      @Override
      protected Void doInBackground(Void... arg0) {
        try {
          ElfaApp.elfaService.logout(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute();
        } catch (Exception e) {
          return null;
        } finally {
          // The finally block clears the stored preferences and the in-memory session whether the
          // logout call succeeds or throws, even though the catch returns early.
          SharedPreferenceHelper.removeAllData(sharedPref);
          ElfaApp.USER = null;
          ElfaApp.TOKEN_ID = null;
          ElfaApp.TOKEN_KEY = null;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void arg) {
        if (isFinishing())
          return;

        // Hides the loading view shown in onPreExecute once the session has been cleared.
        showLoading(false, View.VISIBLE);
      }

    }.execute();
  }
}
