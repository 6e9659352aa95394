/*
 * Shows each GameRecord's name in the single-text item layout. FragSearchGameAdapter binds one to
 * a row's record list whenever that row's record header is clicked.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.db.bean.GameRecord;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class FragSearchGameRecordAdapter extends
		BaseMyAdapter<GameRecord> {
	public FragSearchGameRecordAdapter(Context context,
			List<GameRecord> data) {
		super(context, data, R.layout.adapter_frag_search_games_item);
	}

	@Override
	protected void getView(ViewHolder holder, GameRecord t) {
		holder.setText(R.id.frag_search_id_txt_games_item, t.getRecordName());
	}
}
