package com.lanlavia.lib.utils;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavia.mylibrary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Application-wide helpers: the application context, the main thread, toasts, the progress
 * dialog, the shared preferences ("config") and the image loader. The application calls
 * {@link #init(Application)} once from its onCreate before anything else here is used.
 */
public class UI {

	private static final String TAG = "UI";
	private static final String PREFS_NAME = "config";

	private static Application sApplication;
	private static Handler sHandler;
	private static ProgressDialog sDialog;
	private static DisplayImageOptions sOptions;

	public static void init(Application application) {
		sApplication = application;
		sHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return sApplication;
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}

	public static View inflate(Context context, int layoutId) {
		return View.inflate(context, layoutId, null);
	}

	/** Converts dp to pixels, rounded. */
	public static int dip2px(int dip) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	// ---------------------------------------------------------------- main thread

	private static boolean isRunInMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Runs the task now when called on the main thread, otherwise posts it there. */
	public static void runInMainThread(Runnable runnable) {
		if (isRunInMainThread()) {
			runnable.run();
		} else {
			sHandler.post(runnable);
		}
	}

	public static boolean postDelayed(Runnable runnable, long delayMillis) {
		return sHandler.postDelayed(runnable, delayMillis);
	}

	/** Shows a short toast from any thread. */
	public static void showToastSafe(final String text) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the task-reward toast (layout toask_layout) from any thread: the title in
	 * tvTextToast and the second line, e.g. "+5赠送金", in tvTextToast2.
	 */
	public static void showToastSafe2(final String title, final String text) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				View view = inflate(getContext(), R.layout.toask_layout);
				((TextView) view.findViewById(R.id.tvTextToast)).setText(title);
				((TextView) view.findViewById(R.id.tvTextToast2)).setText(text);
				Toast toast = new Toast(getContext());
				toast.setView(view);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	// ---------------------------------------------------------------- progress dialog

	/** Shows one progress dialog with the message over the given activity, from any thread. */
	public static void showDialog(final Context context, final String message) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				sDialog = new ProgressDialog(context);
				sDialog.setMessage(message);
				sDialog.setCanceledOnTouchOutside(false);
				sDialog.show();
			}
		});
	}

	/** Closes the dialog that showDialog opened, if any, from any thread. */
	public static void closeDialog() {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	private static void dismissDialog() {
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (RuntimeException e) {
				// the activity that owned it is already gone
			}
			sDialog = null;
		}
	}

	// ---------------------------------------------------------------- preferences

	private static SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void saveInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void saveString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/** Stores the object as Base64 of its Java serialization. */
	public static void saveObj(String key, Serializable obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			Log.w(TAG, "saveObj " + key, e);
		}
	}

	/** Returns the object saveObj stored under the key, or null if there is none or it cannot be read. */
	public static Object getObj(String key) {
		String text = getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "getObj " + key, e);
			return null;
		}
	}

	// ---------------------------------------------------------------- images

	/** The shared image loader, set up with the default configuration on first use. */
	public static ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		return loader;
	}

	/** Display options for avatars: the default avatar while loading, on empty uri and on failure. */
	public static DisplayImageOptions getOptions() {
		if (sOptions == null) {
			sOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_avatar_default)
					.showImageForEmptyUri(R.drawable.ic_avatar_default)
					.showImageOnFail(R.drawable.ic_avatar_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return sOptions;
	}
}
