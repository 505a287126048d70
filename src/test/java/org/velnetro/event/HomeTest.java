/*
 * Checks the home screen and its settings popup, the home button shared by screens, and the forced
 * password change. home turns the intent returned by the base's login into a built HomeActivity,
 * and openSettings clicks the more icon to open the popup. changePassword fills the three password
 * fields and presses update, and error reads one field's error text. Tests assert on started
 * intents, dialogs, toasts and stored preferences rather than on screens built from those intents.
 */
package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.*;
import org.velnetro.event.core.ElfaApp;

/** Home menu and settings, the home button and change password. */
public class HomeTest extends AppTestBase {

	/**
	 * login's return value is used as the intent the home screen starts with.
	 */
	private HomeActivity home(String user, String password) throws Exception {
		return Robolectric.buildActivity(HomeActivity.class, login(user, password)).setup().get();
	}

	private void openSettings(HomeActivity home) {
		click(home.findViewById(R.id.titleBar_iv_more));
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		HomeActivity home = home("alice@example.com", "alicepass1");
		ListView list = (ListView) home.findViewById(R.id.home_listView_menu);
		List<Class<?>> screens = Arrays.asList(AnnouncementActivity.class, ProgrammeMainActivity.class, SpeakerProfileActivity.class,
				ConferenceMaterialActivity.class, ClickerTopicActivity.class, QnATopicActivity.class, SessionFeedbackActivity.class,
				DelegatesDirectoryActivity.class, PhotoGridActivity.class, WirelessInfoActivity.class, LocationMapActivity.class);
		// Eleven entries, matched in order to the screen classes listed above; each click is
		// checked against the next started intent.
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < screens.size(); i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens.get(i).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsMenu() throws Exception {
		HomeActivity home = home("alice@example.com", "alicepass1");
		openSettings(home);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The version item's title is the version label followed by " 1.0".
		assertEquals(home.getString(R.string.version) + " 1.0", popup.getMenu().findItem(R.id.home_setting_version).getTitle().toString());
		pickMenuItem(R.id.home_setting_profile);
		assertEquals(UserProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Each pick is checked at once, so started intents are read in the order they were made.
		pickMenuItem(R.id.home_setting_change_password);
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		pickMenuItem(R.id.home_setting_contact_developer);
		// Contact developer wraps the mail intent in a chooser; the address and subject are read
		// from the inner intent.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mobileapp@events.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(home.getString(R.string.contact_developer_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		pickMenuItem(R.id.home_setting_disclaimer);
		AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.disclaimer_title), shadowOf(disclaimer).getTitle().toString());
	}

	@Test
	public void languageSwitchRelabelsAndIsAppliedAgainAtStart() throws Exception {
		HomeActivity home = home("alice@example.com", "alicepass1");
		openSettings(home);
		pickMenuItem(R.id.home_setting_language);
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second language, whose texts replace the labels at once, as the first home
		// entry and the logout item show.
		shadowOf(languages).clickOnItem(1);
		ListView list = (ListView) home.findViewById(R.id.home_listView_menu);
		assertEquals("公告", ((org.velnetro.event.pojo.MenuItem) list.getAdapter().getItem(0)).getText());
		openSettings(home);
		assertEquals("登出", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.home_setting_logout).getTitle().toString());

		// a restart of the app applies the stored language again
		RuntimeEnvironment.getApplication().getResources().getConfiguration().setLocale(java.util.Locale.ENGLISH);
		RuntimeEnvironment.getApplication().getResources().updateConfiguration(RuntimeEnvironment.getApplication().getResources().getConfiguration(), null);
		((ElfaApp) RuntimeEnvironment.getApplication()).onCreate();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		list = (ListView) again.findViewById(R.id.home_listView_menu);
		assertEquals("公告", ((org.velnetro.event.pojo.MenuItem) list.getAdapter().getItem(0)).getText());
	}

	@Test
	public void theHomeButtonBringsHomeForward() throws Exception {
		WirelessInfoActivity screen = loggedIn(WirelessInfoActivity.class, new Intent()).get();
		screen.homeOnClick(null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP is tested by masking, so other flags may also be set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * Types into the old, new and confirm fields in that order, then presses update.
	 */
	private void changePassword(ChangePasswordActivity screen, String old, String pass, String confirm) {
		type(screen.findViewById(R.id.change_password_old_et), old);
		type(screen.findViewById(R.id.change_password_new_et), pass);
		type(screen.findViewById(R.id.change_password_confirm_et), confirm);
		click(screen.findViewById(R.id.change_password_update_btn));
	}

	/**
	 * Returns null when the field has no error set, otherwise the error's text.
	 */
	private String error(ChangePasswordActivity screen, int field) {
		CharSequence error = ((EditText) screen.findViewById(field)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void aUserWhoseChangeIsRequiredChangesThePassword() throws Exception {
		// bob's account requires a change, so home offers it in a dialog at once, and accepting
		// starts the change screen.
		HomeActivity home = home("bob@example.com", "temporary1");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.change_password_require_msg), shadowOf(offer).getMessage().toString());
		click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();

		// Validation is checked field by field: an empty old password is required, a new one of 5
		// characters is under 8, and a mismatched confirm is flagged on the confirm field.
		changePassword(screen, "", "", "");
		assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.change_password_old_et));
		changePassword(screen, "temporary1", "short", "short");
		assertEquals(screen.getString(R.string.error_min_8_char), error(screen, R.id.change_password_new_et));
		changePassword(screen, "temporary1", "longenough", "different1");
		assertEquals(screen.getString(R.string.error_password_not_match), error(screen, R.id.change_password_confirm_et));

		// Clearing the recorded dialogs means the alert read next can only come from the wrong old
		// password.
		ShadowAlertDialog.reset();
		changePassword(screen, "wrongold1", "longenough", "longenough");
		assertEquals(screen.getString(R.string.change_password_old_not_match), shadowOf(alert()).getMessage().toString());

		changePassword(screen, "temporary1", "longenough", "longenough");
		waitFor(() -> screen.getString(R.string.password_updated).equals(ShadowToast.getTextOfLatestToast()));
		// On success the flag is cleared both in memory and in the user JSON stored in shared
		// preferences under the User class name, and a login with the new password is checked
		// against code 1000.
		assertFalse(ElfaApp.USER.getRequireChange());
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences(ElfaApp.class.getName(), 0)
				.getString(org.velnetro.event.pojo.User.class.getName(), "");
		assertTrue(stored.contains("\"requireChange\":false"));
		assertEquals("1000", ElfaApp.elfaService.authencateUser("bob@example.com", "longenough").execute().body().getCode());
	}
}
