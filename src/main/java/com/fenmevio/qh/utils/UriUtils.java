package com.fenmevio.qh.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlavia.lib.utils.UI;

/**
 * Uri与数字格式化工具类
 * 
 */
public class UriUtils {

	private static final String[] NUMBERS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };

	/**
	 * File path behind a picked image. A file uri gives its own path; a content uri is looked up
	 * in its _data column. null when the uri is null or nothing is found.
	 */
	public static String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				cursor = UI.getContext().getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		return null;
	}

	/**
	 * Writes a number in Chinese numerals: 1 gives "一", 10 gives "十", 12 gives "十二", 20 gives
	 * "二十", 105 gives "一百零五". Numbers from 10000 up and negative numbers are written with digits.
	 */
	public static String toChineseNumeral(int number) {
		if (number < 0 || number >= 10000) {
			return String.valueOf(number);
		}
		if (number == 0) {
			return NUMBERS[0];
		}
		String digits = String.valueOf(number);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int unit = digits.length() - 1 - i;
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero && sb.length() > 0) {
				sb.append(NUMBERS[0]);
			}
			zero = false;
			// 10-19 are read "十", "十一"... without a leading "一"
			if (!(d == 1 && unit == 1 && sb.length() == 0)) {
				sb.append(NUMBERS[d]);
			}
			sb.append(UNITS[unit]);
		}
		return sb.toString();
	}
}
