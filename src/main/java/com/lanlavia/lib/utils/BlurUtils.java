package com.lanlavia.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs the picture of an ImageView onto the background of another view: initBlur takes the
 * picture, and the returned thread, once started, shrinks it, blurs it and sets it as the
 * target's background on the main thread.
 */
public class BlurUtils {

	private static final int SCALE = 8;
	private static final int RADIUS = 4;

	private static BlurUtils instance;

	public static synchronized BlurUtils getInstance() {
		if (instance == null) {
			instance = new BlurUtils();
		}
		return instance;
	}

	public Thread initBlur(ImageView source, final View target) {
		final Bitmap small = shrink(source.getDrawable());
		return new Thread(new Runnable() {
			@Override
			public void run() {
				if (small == null) {
					return;
				}
				blur(small, RADIUS);
				target.post(new Runnable() {
					@Override
					public void run() {
						target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), small));
					}
				});
			}
		});
	}

	/** Draws the drawable into a bitmap SCALE times smaller; null when it has no size. */
	private static Bitmap shrink(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int width = drawable.getIntrinsicWidth() / SCALE;
		int height = drawable.getIntrinsicHeight() / SCALE;
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / SCALE, 1f / SCALE);
		Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
		copy.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		copy.draw(canvas);
		return bitmap;
	}

	/** Box blur, a horizontal then a vertical pass, each pixel the mean of 2 * radius + 1 neighbours. */
	private static void blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		pass(pixels, tmp, w, h, radius, 1, w);
		pass(tmp, pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Averages along lines of length len; step moves along a line, lineStep from one line to the
	 * next. Edges repeat the first and last pixel.
	 */
	private static void pass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = in[base + clamp(i, len) * step];
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int cOut = in[base + clamp(i - radius, len) * step];
				int cIn = in[base + clamp(i + radius + 1, len) * step];
				a += (cIn >>> 24) - (cOut >>> 24);
				r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
