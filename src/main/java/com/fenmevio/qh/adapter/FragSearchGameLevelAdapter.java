/*
 * Shows each GameLevel's name in the single-text item layout. FragSearchGameAdapter binds one to a
 * row's level list after that row's level query returns at least one entry.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.db.dao.GameLevel;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class FragSearchGameLevelAdapter extends
		BaseMyAdapter<GameLevel> {
	public FragSearchGameLevelAdapter(Context context,
			List<GameLevel> data) {
		super(context, data, R.layout.adapter_frag_search_games_item);
	}

	@Override
	protected void getView(ViewHolder holder, GameLevel t) {
		holder.setText(R.id.frag_search_id_txt_games_item, t.getLevelName());
	}
}
