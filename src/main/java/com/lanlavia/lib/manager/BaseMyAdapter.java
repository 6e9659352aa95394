package com.lanlavia.lib.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list where every row uses one layout: subclasses fill a row in
 * getView(ViewHolder, T); holder.getPosition() is the row's position.
 */
public abstract class BaseMyAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private final int mLayoutId;

	public BaseMyAdapter(Context context, List<T> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, position, convertView, parent, mLayoutId);
		getView(holder, getItem(position));
		return holder.getConvertView();
	}

	protected abstract void getView(ViewHolder holder, T t);
}
