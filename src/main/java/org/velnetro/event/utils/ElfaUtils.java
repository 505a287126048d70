/*
 * findIntentOptions flattens the activities that handle several intents into one list of
 * launchable options. savebitmapToTempFile writes a bitmap to a new temporary PNG, and copyFile
 * copies one file into another through Utils.copyStream.
 */
package org.velnetro.event.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import edu.milavia.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.velnetro.event.pojo.IntentOption;

public class ElfaUtils {

	/**
	 * One option per activity that handles each intent, with a copy of the intent aimed at it.
	 */
	public static List<IntentOption> findIntentOptions(PackageManager packageManager, Intent... intents) {
		List<IntentOption> options = new ArrayList<IntentOption>();
		for (Intent intent : intents) {
			// Options follow the intents' order, then the resolver's order within each; an
			// activity that handles two of the intents appears twice.
			for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
				IntentOption option = new IntentOption();
				option.title = info.loadLabel(packageManager);
				option.icon = info.loadIcon(packageManager);
				// Each option gets its own copy aimed at one component, so the caller's intent
				// stays unchanged and launching the option goes straight to that activity.
				option.appIntent = new Intent(intent);
				option.appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				options.add(option);
			}
		}
		return options;
	}

	public static File savebitmapToTempFile(String prefix, String suffix, Bitmap bitmap) throws IOException {
		// With no directory given, the file goes to the default temp dir; a prefix shorter than
		// three characters makes this throw IllegalArgumentException.
		File file = File.createTempFile(prefix, suffix);
		OutputStream os = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} finally {
			os.close();
		}
		return file;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream is = new FileInputStream(src);
		OutputStream os = new FileOutputStream(dst);
		try {
			Utils.copyStream(is, os);
		} finally {
			is.close();
			os.close();
		}
	}
}
