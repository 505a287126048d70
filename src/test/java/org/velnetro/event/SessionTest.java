package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.AnnouncementActivity;
import org.velnetro.event.activity.HomeActivity;
import org.velnetro.event.activity.LoginActivity;
import org.velnetro.event.activity.ResetPasswordActivity;
import org.velnetro.event.core.ElfaApp;

/** First-time activation, reset password, log out and session expiry. */
public class SessionTest extends AppTestBase {

	private ResetPasswordActivity reset(boolean firstTime, String email) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(firstTime ? R.id.login_first_time : R.id.login_forgot_password).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
		type(screen.findViewById(R.id.email_et), email);
		screen.findViewById(R.id.reset_password_btn).performClick();
		return screen;
	}

	/** Taps every control under the view but the one with the id keep. */
	private static void clickAllBut(View view, int keep) {
		if (view.hasOnClickListeners() && view.getId() != keep) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			clickAllBut(((ViewGroup) view).getChildAt(i), keep);
		}
	}

	@Test
	public void activationAndReset() throws Exception {
		ResetPasswordActivity screen = reset(true, "");
		assertEquals(screen.getString(R.string.reset_password_email_empty), ((EditText) screen.findViewById(R.id.email_et)).getError().toString());
		assertEquals(screen.getString(R.string.account_activation), ((TextView) screen.findViewById(R.id.reset_password_tv)).getText().toString());
		// before login, no control of the screen opens Home
		clickAllBut(screen.getWindow().getDecorView(), R.id.reset_password_btn);
		assertNull(shadowOf(screen).getNextStartedActivity());

		reset(true, "nobody@example.com");
		assertEquals(screen.getString(R.string.reset_password_email_not_found), shadowOf(alert()).getMessage().toString());

		ShadowAlertDialog.reset();
		screen = reset(true, "alice@example.com");
		assertEquals(screen.getString(R.string.reset_password_email_activated), shadowOf(alert()).getMessage().toString());

		ShadowAlertDialog.reset();
		screen = reset(true, "new@example.com");
		AlertDialog done = alert();
		assertEquals(screen.getString(R.string.account_activated_message), shadowOf(done).getMessage().toString());
		click(done.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(screen.isFinishing());

		ShadowAlertDialog.reset();
		screen = reset(false, "bob@example.com");
		assertEquals(screen.getString(R.string.password_reset_message), shadowOf(alert()).getMessage().toString());
		// the old password no longer logs in
		ShadowAlertDialog.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.findViewById(R.id.et_login_username), "bob@example.com");
		type(login.findViewById(R.id.et_login_password), "temporary1");
		login.findViewById(R.id.login_btn_submit).performClick();
		assertEquals(login.getString(R.string.login_failed_msg), shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void logoutEndsTheSessionAtTheServiceAndClearsIt() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, login("alice@example.com", "alicepass1")).setup().get();
		final String tokenId = ElfaApp.TOKEN_ID;
		final String tokenKey = ElfaApp.TOKEN_KEY;
		assertEquals("1000", ElfaApp.elfaService.findAnnouncementList(tokenId, tokenKey).execute().body().getCode());
		click(home.findViewById(R.id.titleBar_iv_more));
		pickMenuItem(R.id.home_setting_logout);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		waitFor(() -> ElfaApp.USER == null && RuntimeEnvironment.getApplication()
				.getSharedPreferences(ElfaApp.class.getName(), 0).getAll().isEmpty());
		waitFor(() -> "3001".equals(ElfaApp.elfaService.findAnnouncementList(tokenId, tokenKey).execute().body().getCode()));
		assertTrue(login.findViewById(R.id.login_btn_submit).isShown());
	}

	@Test
	public void anExpiredSessionLeadsBackToLogin() throws Exception {
		login("alice@example.com", "alicepass1");
		ElfaApp.elfaService.logout(ElfaApp.TOKEN_ID, ElfaApp.TOKEN_KEY).execute();
		AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
		AlertDialog expired = alert();
		assertEquals(screen.getString(R.string.session_expired_msg), shadowOf(expired).getMessage().toString());
		click(expired.getButton(DialogInterface.BUTTON_NEUTRAL));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(LoginActivity.ACTION_LOGOUT, false));
	}

	@Test
	public void aScreenResumedWithoutAUserReturnsToLogin() throws Exception {
		AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
		Intent intent = null;
		for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
			intent = i;
		}
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(ElfaApp.USER);
	}
}
