/*
 * Drives the login screen through Robolectric and checks three outcomes: field errors for blank
 * input, an alert for a wrong password, and a stored session for good credentials. Each submit
 * builds a fresh LoginActivity, so no screen carries state into the next. The outcome is read from
 * ElfaApp's static USER and token fields.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.LoginActivity;
import org.velnetro.event.core.ElfaApp;

public class LoginTest extends AppTestBase {

	/**
	 * Both fields are typed before the click, so the screen validates exactly these two strings,
	 * and an empty string leaves that field blank.
	 */
	private LoginActivity submit(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.findViewById(R.id.et_login_username), username);
		type(login.findViewById(R.id.et_login_password), password);
		login.findViewById(R.id.login_btn_submit).performClick();
		return login;
	}

	@Test
	public void blankFieldsShowFieldErrors() throws Exception {
		LoginActivity login = submit("", "x");
		assertEquals(login.getString(R.string.login_error_email_blank),
				((EditText) login.findViewById(R.id.et_login_username)).getError().toString());
		login = submit("alice@example.com", "");
		assertEquals(login.getString(R.string.login_error_password_blank),
				((EditText) login.findViewById(R.id.et_login_password)).getError().toString());
		// Only the second screen is checked here: a blank password must start no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheFailedLoginAlert() throws Exception {
		final LoginActivity login = submit("alice@example.com", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.login_failed_msg), shadowOf(alert).getMessage().toString());
		assertFalse(login.isFinishing());
		// A rejected login leaves no user set in ElfaApp and keeps the screen open behind the
		// alert.
		assertNull(ElfaApp.USER);
	}

	@Test
	public void successStoresTheSessionOpensHomeAndPrefillsTheUsername() throws Exception {
		Intent home = login("alice@example.com", "alicepass1");
		assertNotNull(home);
		assertEquals("alice@example.com", ElfaApp.USER.getUsername());
		// TOKEN_ID must be the username in Base64 without line breaks, so the id follows from the
		// username alone.
		assertEquals(android.util.Base64.encodeToString("alice@example.com".getBytes(), android.util.Base64.NO_WRAP), ElfaApp.TOKEN_ID);
		assertTrue(ElfaApp.TOKEN_KEY.length() > 0);
		// A login screen built after the session exists finds the last username already filled in,
		// so the username outlives the first screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice@example.com", ((EditText) again.findViewById(R.id.et_login_username)).getText().toString());
	}
}
