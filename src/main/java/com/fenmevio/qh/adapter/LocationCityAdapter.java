/*
 * Binds a list of Getregion.City entries to rows of the adapter_location layout, showing each
 * city's info.name in the location_text_name view.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Getregion;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class LocationCityAdapter extends BaseMyAdapter<Getregion.City>{
	public LocationCityAdapter(Context context, List<Getregion.City> list) {
		super(context, list, R.layout.adapter_location);
	}

	@Override
	protected void getView(ViewHolder holder, Getregion.City t) {
		// The name is read from the list entry at the holder's position, not from the passed item
		// t.
		holder.setText(R.id.location_text_name, list.get(holder.getPosition()).info.name);
	}

}
