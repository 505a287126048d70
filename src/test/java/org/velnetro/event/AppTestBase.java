package org.velnetro.event;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.velnetro.elfa2016.R;
import org.velnetro.event.activity.HomeActivity;
import org.velnetro.event.activity.LoginActivity;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.stub.ConferenceService;

/**
 * Runs the app against a fresh replacement web service on this machine: the service is started,
 * ElfaApp is pointed at it through its setting, and the session of an earlier test is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ConferenceService service;

	@Before
	public void startService() throws Exception {
		service = ConferenceService.start(0);
		System.setProperty(ElfaApp.HOST_PROPERTY, service.getBaseUrl());
		ElfaApp.USER = null;
		ElfaApp.TOKEN_ID = null;
		ElfaApp.TOKEN_KEY = null;
		((ElfaApp) RuntimeEnvironment.getApplication()).onCreate();
	}

	@After
	public void stopService() {
		service.stop();
		if (answering != null) {
			answering.stop(0);
		}
	}

	private HttpServer answering;

	/** Points the app at a server on this machine that answers every call with the status and body given. */
	protected void answerEveryCall(int status, String body) throws Exception {
		if (answering != null) {
			answering.stop(0);
		}
		answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answering.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		answering.start();
		System.setProperty(ElfaApp.HOST_PROPERTY, "http://127.0.0.1:" + answering.getAddress().getPort() + "/");
		((ElfaApp) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** Idles the main looper until the condition holds, while background tasks run. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the launcher, logs in through its form and returns the Home intent it starts. */
	protected Intent login(String username, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.findViewById(R.id.et_login_username), username);
		type(login.findViewById(R.id.et_login_password), password);
		login.findViewById(R.id.login_btn_submit).performClick();
		waitFor(() -> login.isFinishing());
		Intent home = shadowOf(login).getNextStartedActivity();
		assertTrue(home.getComponent().getClassName().equals(HomeActivity.class.getName()));
		return home;
	}

	/** Logs in and starts the given screen the way the app does, with the extras given. */
	protected <T extends Activity> ActivityController<T> loggedIn(Class<T> screen, Intent intent) throws Exception {
		login("alice@example.com", "alicepass1");
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Starts the screen and pulls to refresh at once, while its first load still waits for the service. */
	protected <T extends BaseActivity> ActivityController<T> refreshedWhileLoading(Class<T> screen, Intent intent) {
		synchronized (service) {
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
			controller.get().onRefresh();
			return controller;
		}
	}

	/** Taps the view and lets the main looper run what the tap posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the popup menu shown last. */
	public static void pickMenuItem(int itemId) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert shown last, once one is shown. */
	public static AlertDialog alert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Stands in for a host app (camera, gallery, crop): registers an activity that handles the
	 * action for images, so the app's own chooser finds it.
	 */
	public static void installHostApp(String action, String name, String mimeType) throws Exception {
		ComponentName component = new ComponentName("org.example.host", name);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (mimeType != null) {
			filter.addDataType(mimeType);
		}
		pm.addIntentFilterForActivity(component, filter);
	}

	/** Makes the DCIM folder one that no file can be made in, as it leads into read-only /proc. */
	public static File unwritableDcim() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		assertTrue(dcim.delete());
		Files.createSymbolicLink(dcim.toPath(), Paths.get("/proc"));
		return dcim;
	}

	/** A small PNG, as a camera would write one. */
	public static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Types into a field as a person does: the field takes the focus, then the text. */
	public static void type(View field, String text) {
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		((TextView) field).setText(text);
	}

	/**
	 * On a laid-out screen, the list shows its topic rows with the title beside the time, given a
	 * good part of the row, and the bookmark, where shown, on the row.
	 */
	public static void assertRowsLaidOut(final ListView list) throws Exception {
		waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.row_programme_tv_title);
			if (title != null && title.isShown()) {
				assertTrue(title.getWidth() > list.getWidth() / 3);
				View bookmark = list.getChildAt(i).findViewById(R.id.row_programme_iv_bookmark_layout);
				assertTrue(bookmark.getRight() <= ((View) bookmark.getParent()).getWidth());
			}
		}
	}

	/** Every text shown under the view, joined by new lines. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			sb.append(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
