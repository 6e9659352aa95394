/*
 * Stores single strings in SharedPreferences, with each key using its own private preferences file
 * named after that key. The constructor must run once before the static methods, because they use
 * the Context it saves.
 */
package com.fenmevio.qh.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private static Context context;
	public PreferencesUtil(Context context) {
		PreferencesUtil.context = context;
	}
	public void clear(String key) {
		 // Clears every entry in the preferences file named key.
		 SharedPreferences sp = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = sp.edit();
		 edit.clear();
		 edit.commit();
	}
	public static String getUserInfo(String key) {
		SharedPreferences shdp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Returns an empty string when key has never been saved.
		return shdp.getString(key, "");
	}

	public static boolean saveUserInfo(String key, String value) {
		SharedPreferences shdp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Returns the result of commit, which is false when the write did not persist.
		return shdp.edit().putString(key, value).commit();
	}
	
	public static Boolean isHaveKey(String key) {
		SharedPreferences shdp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return shdp.contains(key);
	}
}
