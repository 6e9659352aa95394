package com.lanlavia.lib.view.slide;

/** Fills the menu of a row of a SwipeMenuListView; called once for each row view made. */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
