/*
 * Shows the province name for each region entry in a plain list row.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Getregion;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class LocationAdapter extends BaseMyAdapter<Getregion.GetregionData>{

	public LocationAdapter(Context context, List<Getregion.GetregionData> list) {
		super(context, list, R.layout.adapter_location);
	}

	@Override
	protected void getView(ViewHolder holder, Getregion.GetregionData t) {
		// The name is read from the inherited list at the holder's position rather than from t.
		holder.setText(R.id.location_text_name, list.get(holder.getPosition()).province.name);
	}
	
	

}
