/*
 * Stand-in for ZListView's BaseSwipeAdapter (com.zy.zlistview), written from the app's calls:
 * a BaseAdapter whose rows hold a ZSwipeItem. Subclasses build a row (generateView) and fill
 * it (fillValues); a recycled row is closed before it is filled again.
 */
package com.zy.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zy.zlistview.view.ZSwipeItem;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** Id of the ZSwipeItem inside the row. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = generateView(position, parent);
		} else {
			View item = row.findViewById(getSwipeLayoutResourceId(position));
			if (item instanceof ZSwipeItem) {
				((ZSwipeItem) item).close();
			}
		}
		fillValues(position, row);
		return row;
	}
}
