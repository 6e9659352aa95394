package com.fenmevio.qh.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊工具类
 * 
 */
public class FastBlur {

	/**
	 * Number of box passes; three box blurs in a row come close to a gaussian blur.
	 */
	private static final int PASSES = 3;

	/**
	 * Blurs the bitmap with a box blur of the given radius in pixels, run PASSES times across the
	 * rows and then down the columns. With canReuseInBitmap and a mutable bitmap the pixels are
	 * written back into it; otherwise a mutable ARGB_8888 copy is blurred and returned. A radius
	 * below 1 gives the bitmap back unchanged; a null bitmap gives null.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		if (radius < 1) {
			return sentBitmap;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == 0 || h == 0) {
			return bitmap;
		}
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		for (int i = 0; i < PASSES; i++) {
			// rows: pixels -> temp, columns: temp -> pixels
			boxBlur(pixels, temp, w, h, radius, 1, w);
			boxBlur(temp, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of length len. Line k starts at index k * lineStep and its pixels are step
	 * apart. Edge pixels are repeated past both ends, so the window always holds 2 * radius + 1
	 * pixels.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step,
			int lineStep) {
		int window = radius * 2 + 1;
		for (int k = 0; k < lines; k++) {
			int base = k * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = in[base + clamp(i, len) * step];
				sa += (c >>> 24) & 0xff;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16)
						| ((sg / window) << 8) | (sb / window);
				int add = in[base + clamp(i + radius + 1, len) * step];
				int sub = in[base + clamp(i - radius, len) * step];
				sa += ((add >>> 24) & 0xff) - ((sub >>> 24) & 0xff);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
