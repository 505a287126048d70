package org.velnetro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.velnetro.elfa2016.R;
import org.velnetro.event.core.ElfaApp;

public class StartTest extends AppTestBase {

	@Test
	public void theLauncherOpensTheLoginForm() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity login = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		assertTrue(login.getApplication() instanceof ElfaApp);
		assertTrue(login.findViewById(R.id.et_login_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_login_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_btn_submit) instanceof Button);
		assertTrue(login.findViewById(R.id.login_first_time).isShown());
		assertTrue(login.findViewById(R.id.login_forgot_password).isShown());
	}

	@Test
	public void everyDefinedResourceHasTheIdOfTheCommittedR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "org.velnetro.elfa2016");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					checked++;
				}
			}
		}
		assertTrue(checked > 400);
	}
}
