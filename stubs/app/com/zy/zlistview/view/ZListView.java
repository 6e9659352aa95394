/*
 * Stand-in for ZListView's ZListView (com.zy.zlistview), written from the app's calls: the
 * callers use it as a plain ListView (setAdapter, setOnItemClickListener) placed inside a
 * pull-to-refresh ScrollView, which does the refreshing. So it adds no header or footer
 * (item positions stay as the adapter's) and measures all its rows, as a list inside a
 * scroll view must.
 */
package com.zy.zlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ZListView extends ListView {

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int all = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, all);
	}
}
