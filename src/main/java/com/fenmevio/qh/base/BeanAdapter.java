/*
 * Backs a list view with a caller-supplied list, kept by reference, whose rows subclasses render;
 * a null list counts as empty.
 */
package com.fenmevio.qh.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of beans; subclasses write getView.
 */
public abstract class BeanAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public BeanAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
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
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}
}
