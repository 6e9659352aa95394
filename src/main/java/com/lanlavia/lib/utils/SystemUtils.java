package com.lanlavia.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class SystemUtils {

	private static final String KEY_UUID = "device_uuid";

	/** The app's versionName, or "" when the package cannot be read. */
	public static String getVersion() {
		Context context = UI.getContext();
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** An id of this installation: a random UUID made on first use and kept in the preferences. */
	public static String getUuid() {
		String uuid = UI.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			UI.saveString(KEY_UUID, uuid);
		}
		return uuid;
	}

	/** Shows the soft keyboard for the focused field. */
	public static void openKeyBoard() {
		InputMethodManager imm = (InputMethodManager) UI.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/** Hides the soft keyboard of the activity's window. */
	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
