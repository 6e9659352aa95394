package com.lanlavia.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * The app's folders (each path ends with "/" and the folder exists once asked for) and small
 * text files kept per key.
 */
public class FileUtils {

	/** Cache folder: what "clear cache" deletes (the image cache lives here too). */
	public static String getCacheDir() {
		return dir(UI.getContext().getCacheDir());
	}

	/** Voice files of the chat. */
	public static String getChatDir() {
		return dir(new File(UI.getContext().getFilesDir(), "chat"));
	}

	/** Pictures taken or scaled before upload. */
	public static String getIconDir() {
		return dir(new File(UI.getContext().getFilesDir(), "icon"));
	}

	private static String dir(File folder) {
		folder.mkdirs();
		return folder.getAbsolutePath() + "/";
	}

	private static File userInfoFile(String key) {
		return new File(dir(new File(UI.getContext().getFilesDir(), "userinfo")), key);
	}

	/** Writes the text to the file kept for key, replacing what was there. */
	public static void saveUserInfo(String key, String text) {
		try {
			OutputStream out = new FileOutputStream(userInfoFile(key));
			try {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.d("saveUserInfo " + key + ": " + e);
		}
	}

	/** The text saveUserInfo kept for key, or null when there is none. */
	public static String getUserInfo(String key) {
		File file = userInfoFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(data, 0, read, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtils.d("getUserInfo " + key + ": " + e);
			return null;
		}
	}

	/** Total size in bytes of the file, or of every file under the folder. */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** Deletes the file, or the folder with everything under it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** A size for people: "0B", "512B", "1.50KB", "2.25MB", "1.00GB". */
	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
