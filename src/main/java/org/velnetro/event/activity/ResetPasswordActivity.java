/*
 * Sends an email address to the reset password call. In first-time mode the same call gets the
 * flag set, and the texts switch to the account activation strings. The mode comes from a boolean
 * extra keyed by the class name and changes the heading and every alert title. An empty address is
 * rejected locally; otherwise a background task starts unless one is already running. The response
 * code then picks the alert and whether the screen closes.
 */
package org.velnetro.event.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import edu.milavia.webservice.json.Output;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;

public class ResetPasswordActivity extends BaseActivity {

	private EditText editText;
	/**
	 * Stays false when the intent has no extras; the background task reads it when it makes the
	 * call.
	 */
	private Boolean isFirstTime = false;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		this.setContentLayout(R.id.reset_password_contentLayout, false);
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			
			// Bundle.getBoolean yields false when the key is absent.
			this.isFirstTime = bundle.getBoolean(ResetPasswordActivity.class.getName());
		}
		
		if (isFirstTime) {
			
			((TextView)this.findViewById(R.id.reset_password_tv)).setText(R.string.account_activation);
		}
		
		this.editText = (EditText)findViewById(R.id.email_et);
		this.findViewById(R.id.reset_password_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				ResetPasswordActivity.this.resetPassword();
			}
		});
	}
	
	private void resetPassword() {
		
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every tap, even when no request starts.
		inputManager.hideSoftInputFromWindow(
				this.getCurrentFocus().getWindowToken(), 0);
		// While a task is running, further taps do nothing, so only one request is in flight.
		if (this.task == null) {

			// Clears the previous error before checking again.
			editText.setError(null);
			String email = editText.getText().toString();
			if (TextUtils.isEmpty(email)) {
				
				// The message is wrapped in a red font tag and rendered through Html.fromHtml.
				editText.setError(Html.fromHtml("<font color='red'>" +
						getString(R.string.reset_password_email_empty) + "</font>"));
				editText.requestFocus();
			} else {
				
				if (this.isNetworkAvailableWithAlert()) {

					// The email goes to the task as its single argument.
					this.task = new ResetPasswordTask();
					((ResetPasswordTask)this.task).execute(email);
				}
			}
		}
	}
	
	private class ResetPasswordTask extends AsyncTask<String, Void, Output> {
		
		@Override
		protected void onPreExecute() {

			// The loading state is shown before the network call starts.
			ResetPasswordActivity.this.showLoading(true, View.VISIBLE);
		}
		
		@Override
		protected Output doInBackground(String... emails) {
			Output response = null;
			
			try {
				
				// Any argument count other than one yields code 9000 without calling the service.
				if (emails.length != 1) {

					response = new Output("9000", null); 
				} else {

					response = ElfaApp.elfaService.resetPassword(emails[0],
							ResetPasswordActivity.this.isFirstTime).execute().body();
				}
			} catch (Exception e) {
				
				response = new Output("9000", null); 
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(final Output response) {
			ResetPasswordActivity.this.task = null;

			if (!ResetPasswordActivity.this.isFinishing()) {
				
				try {

					String responseCode = response.getCode();
					// In both modes the screen closes after the alert; isFirstTime chooses the
					// title and message.
					if (responseCode.equals("1000")) {

						String title;
						String message;
						if (ResetPasswordActivity.this.isFirstTime) {

							title = getString(R.string.account_activated_title);
							message = getString(R.string.account_activated_message);
						} else {

							title = getString(R.string.password_reset_title);
							message = getString(R.string.password_reset_message);
						}
						ResetPasswordActivity.this.showAlertboxAndClose(title, message);
					} else if (responseCode.equals("7001")) {

						// Code 7001 keeps the screen open and returns focus to the email field so
						// the address can be corrected.
						String title;
						if (ResetPasswordActivity.this.isFirstTime) {

							title = getString(R.string.account_activation);
						} else {

							title = getString(R.string.password_reset_title);
						}

						String message = getString(R.string.reset_password_email_not_found);
						ResetPasswordActivity.this.showAlertbox(title, message);
						ResetPasswordActivity.this.editText.requestFocus();
					} else if (responseCode.equals("7003")) {

						// Code 7003 shows the already-activated message and closes the screen.
						String title;
						if (ResetPasswordActivity.this.isFirstTime) {

							title = getString(R.string.account_activation);
						} else {

							title = getString(R.string.password_reset_title);
						}

						String message = getString(R.string.reset_password_email_activated);
						ResetPasswordActivity.this.showAlertboxAndClose(title, message);
					} else {

						// Any other code, including 9000, is shown in the alert title and keeps
						// the screen open.
						ResetPasswordActivity.this.showAlertbox(
								getString(R.string.error_title) + ": " + responseCode,
								getString(R.string.application_error));
					}
				} catch (Exception e) {

					ResetPasswordActivity.this.showAlertboxAndClose(getString(R.string.error_title),
							getString(R.string.application_error));					
				}
				
				// Reached on every branch once the activity is not finishing, so the loading state
				// is always cleared.
				ResetPasswordActivity.this.showLoading(false, View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {

			// The cancel path resets the field and the loading state as onPostExecute does.
			ResetPasswordActivity.this.task = null;
			ResetPasswordActivity.this.showLoading(false, View.VISIBLE);
		}
	}
}
