package org.velnetro.event;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: brings up the replacement web service, then launches the activity the manifest marks
 * as launcher under Robolectric (the host here) and prints what its first screen shows.
 * Run: mvn -q test-compile exec:exec@start
 */
public class AppStart extends AppTestBase {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = launchers.get(0).activityInfo.name;
		System.out.println("Web service: " + service.getBaseUrl());
		System.out.println("Launcher: " + name);
		main.setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.print(texts(activity.getWindow().getDecorView()));
	}
}
