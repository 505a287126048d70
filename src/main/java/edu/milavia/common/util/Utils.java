/*
 * Static helpers that share no state, so they can be called in any order: stream copying, queuing
 * a system download, reading the app's version name, checking for a network, and setting a
 * typeface through a view tree.
 */
package edu.milavia.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies in 8 KB chunks until read returns -1, writing only the count read each time so a
	 * short last read adds no stale bytes; neither stream is closed here, so closing stays with
	 * the caller.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[8192];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Enqueues the download of url into the app's external files dir as localPath/fileName and
	 * returns the DownloadManager's id of it.
	 */
	public static Long download(Context context, String url, String localPath, String fileName, String title) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationInExternalFilesDir(context, localPath, fileName);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup gives an empty string rather than null.
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a missing active network info gives false; its connection state is not read.
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * Sets the font on v and, for a view group, on every text view below it.
	 */
	public static void overrideFonts(Context context, View v, Typeface font) {
		// Walks the tree depth-first; a group gets no typeface itself, only the TextViews inside
		// it do.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				overrideFonts(context, group.getChildAt(i), font);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(font);
		}
	}
}
