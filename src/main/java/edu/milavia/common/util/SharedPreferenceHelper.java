package edu.milavia.common.util;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferenceHelper {

	/**
	 * Properties used when storing the registration ID in shared preference.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Gets the stored registration ID.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(SharedPreferences prefs) {
		// Returns "" when no ID has been stored, so callers must treat an empty string as not
		// registered.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		return registrationId;
	}

	/**
	 * @return Stored application version, or {@code Integer.MIN_VALUE} if none
	 *         is stored.
	 */
	public static int getRegisteredVersion(SharedPreferences prefs) {
		// Integer.MIN_VALUE never equals a non-negative version code, so a check against the
		// current version fails when nothing is stored.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		return registeredVersion;
	}

	/**
	 * Stores registration ID of android device to share preferences. Application
	 * version information is also stored.
	 * 
	 * @param regId
	 *            registration ID
	 * @param appVersion
	 *            Application's version code.
	 */
	public static void storeRegistrationId(String regId, int appVersion, SharedPreferences prefs) {
		// Both values go through one editor and one commit, so the ID and its version are written
		// together.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously on the calling thread, and its boolean result is ignored
		// here.
		editor.commit();
	}

	/**
	 * Store data to Shared Preferences.
	 * 
	 * @param key
	 *            Key
	 * @param data
	 *            Data
	 */
	public static void storeData(String key, String data, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, data);
		editor.commit();
	}

	/**
	 * All entries are written in a single commit. A null value removes that key instead of storing
	 * it.
	 */
	public static void storeData(Map<String, String> dataMap, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		Set<String> keySet = dataMap.keySet();
		for (String key : keySet) {
			String data = dataMap.get(key);
			editor.putString(key, data);
		}
		editor.commit();
	}

	public static void storeStringSet(String key, Set<String> set, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, set);
		editor.commit();
	}

	/**
	 * Removes the data corresponding specific key
	 * 
	 * @param key
	 *            Key
	 */
	public static void removeData(String key, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Removes all the data from the Shared Preferences
	 */
	public static void removeAllData(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in this preferences file, not only those written by this class.
		editor.clear();
		editor.commit();
	}
}
