/*
 * Holds the look of one swipe-menu button: callers set it through the public setters, and only
 * code in this package reads it back through the package-private getters.
 */
package com.lanlavia.lib.view.slide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One menu button: a title on a background, width in pixels, title size in sp. */
public class SwipeMenuItem {

	private String mTitle;
	/**
	 * These defaults of 14 and white apply whenever the creator leaves them unset.
	 */
	private int mTitleSize = 14;
	private int mTitleColor = Color.WHITE;
	/**
	 * Null until setBackground is called.
	 */
	private Drawable mBackground;
	/**
	 * Zero until setWidth is called.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}
}
