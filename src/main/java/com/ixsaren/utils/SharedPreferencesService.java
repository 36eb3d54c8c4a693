package com.ixsaren.utils;

import android.content.SharedPreferences;

/**
 * The app's preferences; the screens set sh before calling the methods.
 */
public class SharedPreferencesService {

	public static SharedPreferences sh;

	public static int getVersionCode() {
		return sh.getInt("versionCode", 0);
	}

	/** Records that the push question has been asked. */
	public static void setPushAlert() {
		sh.edit().putBoolean("pushAlert", true).commit();
	}

	public static void setAllowsPusg(boolean allows) {
		sh.edit().putBoolean("allowsPush", allows).commit();
	}
}
