package com.fenmevio.qh.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fenmevio.qh.ChatUI;

/**
 * 图片工具类
 * 
 */
public class BmpUtils {

	/**
	 * The longer side of a chat picture is shown at this many dp.
	 */
	private static final int CHAT_IMAGE_DP = 150;

	/**
	 * Rotation stored in the picture's EXIF data: 0, 90, 180 or 270. 0 when the file cannot be
	 * read.
	 */
	public static int readPictureDegree(String path) {
		return ChatUI.readPictureDegree(path);
	}

	/**
	 * A copy of the bitmap turned clockwise by angle degrees. A null bitmap or an angle of 0 gives
	 * the bitmap back as it is.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Factor that scales a picture of width x height so that its longer side is CHAT_IMAGE_DP dp
	 * on this screen, so applying it again to a scaled size gives about 1. A zero or negative size
	 * gives 1.
	 */
	public static float getScale(int width, int height) {
		int max = Math.max(width, height);
		if (width <= 0 || height <= 0) {
			return 1f;
		}
		float target = CHAT_IMAGE_DP * Resources.getSystem().getDisplayMetrics().density;
		return target / max;
	}
}
