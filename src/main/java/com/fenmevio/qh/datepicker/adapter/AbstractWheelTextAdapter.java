package com.fenmevio.qh.datepicker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters that show one text per item. Subclasses give the count and the
 * text; this class makes the views from an item layout (or a plain TextView when the layout id is
 * 0) and writes the text into the TextView with id itemTextResource (or the item view itself
 * when that id is 0). A new view shows its text at maxsize sp for the current item given to the
 * constructor and at minsize sp otherwise; after that the caller sets the sizes through
 * getTextViews().
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int currentIndex;
	protected int maxsize;
	protected int minsize;

	/**
	 * Every TextView this adapter has filled, each once.
	 */
	private ArrayList<View> arrayList = new ArrayList<View>();
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentIndex, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * The TextViews made so far, in the order they were made.
	 */
	public ArrayList<View> getTextViews() {
		return arrayList;
	}

	/**
	 * 返回指定位置的文本
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		boolean isNew = convertView == null;
		if (isNew) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (isNew) {
				textView.setTextSize(index == currentIndex ? maxsize : minsize);
			}
			if (!arrayList.contains(textView)) {
				arrayList.add(textView);
			}
		}
		return convertView;
	}

	/**
	 * A view of the item layout with no text, shown above the first and below the last item.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		boolean isNew = convertView == null;
		if (isNew) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			textView.setText("");
			if (isNew) {
				textView.setTextSize(minsize);
			}
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == 0) {
			return new TextView(context);
		}
		return inflater.inflate(resource, parent, false);
	}

	private TextView getTextView(View view, int textResource) {
		if (textResource == 0 && view instanceof TextView) {
			return (TextView) view;
		}
		if (textResource != 0) {
			View text = view.findViewById(textResource);
			if (text instanceof TextView) {
				return (TextView) text;
			}
		}
		return null;
	}
}
