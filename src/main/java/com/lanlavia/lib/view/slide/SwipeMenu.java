package com.lanlavia.lib.view.slide;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons a row reveals when slid to the left, in order from left to right. */
public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	Context getContext() {
		return mContext;
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
