/*
 * Binds each Game row to four pickers: district, server, level and record. Clicking a picker
 * header asks GameDao for that game's options and puts the result both in the matching list field
 * and in the ListView's tag. It then binds a small adapter and shows the list. Tapping an item
 * writes its name into the header TextView and hides the list again. The district picked for each
 * game is kept in listGameOnClick. The server header reads it from there, so in any row the server
 * list opens only after a district has been picked.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.R;
import com.fenmevio.qh.db.bean.Game;
import com.fenmevio.qh.db.bean.GameDistrict;
import com.fenmevio.qh.db.bean.GameRecord;
import com.fenmevio.qh.db.bean.GameService;
import com.fenmevio.qh.db.dao.GameDao;
import com.fenmevio.qh.db.dao.GameLevel;
import com.fenmevio.qh.view.MyListView;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row per game, with four fold-out pickers: district, server, level and record. The option
 * list fields are shared by all rows, and each row's item click reads the list that row loaded
 * last.
 */
public class FragSearchGameAdapter extends BaseMyAdapter<Game> {
	private Context context;
	private GameDao gameDao;
	/**
	 * Each header click replaces the matching field with a fresh query result, and every row
	 * writes to the same four fields.
	 */
	private List<GameDistrict> gameDistricts = new ArrayList<GameDistrict>();
	private List<GameService> gameServices = new ArrayList<GameService>();
	private List<GameLevel> gameLevels = new ArrayList<GameLevel>();
	private List<GameRecord> gameRecords = new ArrayList<GameRecord>();

	private static final String INIT_SERVER = " 大区 : 全部";
	private static final String INIT_LEVEL = " 等级 : 全部";
	private static final String INIT_RECORD = " 战级 : 全部";
	/**
	 * Keyed by String.valueOf(gameId). An entry is created the first time a district is picked for
	 * a game and is never removed here.
	 */
	HashMap<String, ChickGame> listGameOnClick = new HashMap<String, ChickGame>();

	// 游戏是否有变化
	private boolean isDistrictChanged = false;

	/**
	 * Holds the selections for one game. In the shown paths only district is set from getView, and
	 * serverId is set by the server and level setters.
	 */
	private class ChickGame {
		public int gameId;
		public int district;
		public int serverId;
		public String level;
		public String record;
	}

	public FragSearchGameAdapter(Context context, List<Game> data) {
		super(context, data, R.layout.adapter_frag_search2);
		this.context = context;
		this.gameDao = new GameDao(context);
		LayoutInflater.from(context).inflate(R.layout.frag_search, null);
	}

	@Override
	protected void getView(ViewHolder holder, final Game game) {
		final LinearLayout layoutGameDistrict = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_gamedistrict_show);// 大区总布局信息
		final LinearLayout layoutGameServer = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_gameserver_show);
		final LinearLayout layoutGameLevel = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_gamelevel_show);
		final LinearLayout layoutGameRecord = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_gamerecord_show);

		final TextView txtGameDistrict = (TextView) holder
				.getView(R.id.frag_search_id_tex_gamedistrict_show);
		final MyListView lvGameDistrict = (MyListView) holder
				.getView(R.id.frag_search_id_lv_gamedistrict);
		final TextView txtGameServer = (TextView) holder
				.getView(R.id.frag_search_id_tex_gameserver_show);
		final MyListView lvGameServer = (MyListView) holder
				.getView(R.id.frag_search_id_lv_gameserver);
		final TextView txtGameLevel = (TextView) holder
				.getView(R.id.frag_search_id_tex_gamelevel_show);
		final MyListView lvGameLevel = (MyListView) holder
				.getView(R.id.frag_search_id_lv_gamelevel);
		final TextView txtGameRecord = (TextView) holder
				.getView(R.id.frag_search_id_tex_gamerecord_show);
		final MyListView lvGameRecord = (MyListView) holder
				.getView(R.id.frag_search_id_lv_gamerecord);

		// 点击大区
		layoutGameDistrict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取大区list
				gameDistricts = gameDao.getDistrictByGameId(game.getId());
				// The tag gives the item click below this exact list object, even if the shared
				// field is later replaced by another row's query.
				lvGameDistrict.setTag(gameDistricts);

				FragSearchGameDistrictAdapter gdda = new FragSearchGameDistrictAdapter(
						context, gameDistricts);
				// 绑定listview
				lvGameDistrict.setAdapter(gdda);
				// Unlike the other pickers, the district header text stays visible while its list
				// is open.
				lvGameDistrict.setVisibility(View.VISIBLE);
				// 计算listview的高度
				getChickListHeight(lvGameDistrict);
			}

		});
		// Picking a district records it for this game, which is what enables the server header for
		// the row.
		lvGameDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position. It indexes the district list loaded by this row's
				// last district click.
				GameDistrict gd = ((List<GameDistrict>) lvGameDistrict.getTag()).get(arg2);
				// Must run before the isDistrictChanged check, because this call sets the flag.
				setGameDistrictByChickGameId(game.getId(), gd.getId());
				// 如果大区改变了，服务器显示恢复为全部
				if (isDistrictChanged) {
					// Example: game 5 picks district 2 with no entry yet, so a new entry is made,
					// the flag stays false and the server text is left alone. Picking district 3
					// next finds 2 != 3, sets the flag, and the text resets to INIT_SERVER. Only
					// the text changes; the stored serverId keeps its value.
					txtGameServer.setText(INIT_SERVER);
				}
				txtGameDistrict.setText(gd.getDistrictName());
				txtGameDistrict.setVisibility(View.VISIBLE);
				lvGameDistrict.setVisibility(View.GONE);

			}
		});

		// 点击服务器
		layoutGameServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据游戏id和大区id获取服务器
				int districtId = getGameDistrictByChickId(game.getId());
				// getGameDistrictByChickId returns 0 when this game has no entry, and then the
				// click does nothing, not even a toast.
				if (districtId != 0) {
					gameServices = gameDao.getServiceByGameIdAndDistrictId(
							game.getId(), districtId);
					// The tag is replaced even when the result is empty. In that case the list's
					// visibility and adapter are left as they were.
					lvGameServer.setTag(gameServices);
					if (gameServices.size() > 0) {
						FragSearchGameServerAdapter fsgsa = new FragSearchGameServerAdapter(
								context, gameServices);

						lvGameServer.setAdapter(fsgsa);
						lvGameServer.setVisibility(View.VISIBLE);
						// The header text is hidden while the list is open, and the item click
						// shows it again.
						txtGameServer.setVisibility(View.GONE);

					} else {
						// An empty server list only shows a long toast. The picker stays closed,
						// or stays in whatever state it was already in.
						Toast.makeText(context, "暂时没有您想要的选项", Toast.LENGTH_LONG)
								.show();
					}

				}
			}
		});
		lvGameServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Indexes the server list from this row's most recent server click.
				GameService gs = ((List<GameService>) lvGameServer.getTag()).get(arg2);
				txtGameServer.setText(gs.getServiceName());
				txtGameServer.setVisibility(View.VISIBLE);
				lvGameServer.setVisibility(View.GONE);

			}
		});

		// 点击等级
		layoutGameLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据游戏id获取等级
				gameLevels = new ArrayList<GameLevel>(gameDao.getLevelByGameId(game.getId()));
				lvGameLevel.setTag(gameLevels);
				if (gameLevels.size() > 0) {

					FragSearchGameLevelAdapter fsgsa = new FragSearchGameLevelAdapter(
							context, gameLevels);
					lvGameLevel.setAdapter(fsgsa);
					lvGameLevel.setVisibility(View.VISIBLE);
					txtGameLevel.setVisibility(View.GONE);
				} else {
					Toast.makeText(context, "暂时没有您想要的选项", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		lvGameLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GameLevel gameLevel = ((List<GameLevel>) lvGameLevel.getTag()).get(arg2);
				txtGameLevel.setText(gameLevel.getLevelName());
				txtGameLevel.setVisibility(View.VISIBLE);
				lvGameLevel.setVisibility(View.GONE);

			}
		});

		// 点击战级
		layoutGameRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据游戏id获取战级
				gameRecords = gameDao.getRecordByGameId(game.getId());
				lvGameRecord.setTag(gameRecords);
				FragSearchGameRecordAdapter fsgra = new FragSearchGameRecordAdapter(
						context, gameRecords);
				lvGameRecord.setAdapter(fsgra);
				lvGameRecord.setVisibility(View.VISIBLE);
				txtGameRecord.setVisibility(View.GONE);

			}

		});
		lvGameRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GameRecord gameRecord = ((List<GameRecord>) lvGameRecord.getTag()).get(arg2);

				txtGameRecord.setText(gameRecord.getRecordName());
				txtGameRecord.setVisibility(View.VISIBLE);
				lvGameRecord.setVisibility(View.GONE);

			}
		});

		holder.setText(R.id.frag_search_id_cbx_game_name, game.getGameName());
		final LinearLayout view = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_drawer);

	}

	/**
	 * 设置大区游戏id
	 * 
	 * @param gameId
	 *            设置游戏id
	 * @param gameDistrictId
	 *            设置游戏大区id
	 */
	private void setGameDistrictByChickGameId(int gameId, int gameDistrictId) {
		// The flag is cleared on entry so that a true value from an earlier pick doesn't carry
		// over to this one.
		isDistrictChanged = false;
		// Every setter stores an entry under String.valueOf(gameId) with cg.gameId set to the same
		// id, so for these entries the id check below matches whenever the lookup finds one.
		ChickGame cg = listGameOnClick.get(String.valueOf(gameId));
		// 判断游戏是否存在
		if (cg != null && cg.gameId == gameId) {
			// 判断大区是否改变
			if (cg.district != gameDistrictId) {
				isDistrictChanged = true;// 大区变成新的大区
				// 重置大区的id
				cg.district = gameDistrictId;
				listGameOnClick.put(String.valueOf(gameId), cg);// 重新put
			}
		} else {
			// 如果游戏id不存在，则新建游戏大区记录
			cg = new ChickGame();
			cg.gameId = gameId;
			cg.district = gameDistrictId;
			listGameOnClick.put(String.valueOf(gameId), cg);// put数据到游戏中去
		}
	}

	/**
	 * 根据游戏id获取游戏大区id
	 * 
	 * @param gameId
	 *            根据游戏id获取游戏大区
	 * @return 游戏大区id
	 */
	private int getGameDistrictByChickId(int gameId) {
		// Returns 0 when no district has been picked for the game yet.
		ChickGame cg = listGameOnClick.get(String.valueOf(gameId));
		if (cg != null && cg.gameId == gameId) {
			return cg.district;
		}
		return 0;
	}

	/**
	 * 设置游戏服务器id
	 * 
	 * @param gameId
	 *            游戏id
	 * @param districtId
	 *            大区id
	 * @param serverId
	 *            服务器id
	 */
	private void setGameServerByChickGameIdDistrictID(int gameId,
			int districtId, int serverId) {

		// Updates serverId on an existing entry. With no entry, it creates one holding only gameId
		// and districtId, so serverId reads 0 until a later call sets it.
		ChickGame cg = listGameOnClick.get(String.valueOf(gameId));
		// 判断游戏是否存在
		if (cg != null && cg.gameId == gameId) {

			cg.serverId = serverId;
		} else {
			// 如果游戏id不存在，则新建游戏大区记录
			cg = new ChickGame();
			cg.gameId = gameId;
			cg.district = districtId;

			listGameOnClick.put(String.valueOf(gameId), cg);// put数据到游戏中去
		}
	}

	/**
	 * 根据游戏id获取游戏服务器id
	 * 
	 * @param gameId
	 *            游戏id
	 * @return 服务器id
	 */
	private int getGameServerByChickId(int gameId) {
		// Returns 0 when the game has no entry or the entry's serverId was never set.
		ChickGame cg = listGameOnClick.get(String.valueOf(gameId));
		if (cg != null && cg.gameId == gameId) {
			return cg.serverId;
		}
		return 0;
	}

	/**
	 * 按游戏id记录服务器id，等级id不保存
	 * 
	 * @param gameId
	 *            游戏id
	 * @param districtId
	 *            大区id
	 * @param serverId
	 *            服务器id
	 */
	private void setGameLevelByChickGameIdDistrictID(int gameId,
			int districtId, int serverId, int levelId) {

		// Behaves the same as setGameServerByChickGameIdDistrictID; levelId is not used in the
		// body.
		ChickGame cg = listGameOnClick.get(String.valueOf(gameId));
		// 判断游戏是否存在
		if (cg != null && cg.gameId == gameId) {

			cg.serverId = serverId;
		} else {
			// 如果游戏id不存在，则新建游戏大区记录
			cg = new ChickGame();
			cg.gameId = gameId;
			cg.district = districtId;

			listGameOnClick.put(String.valueOf(gameId), cg);// put数据到游戏中去
		}
	}

	/**
	 * 计算列表所有项的总高度
	 * 
	 * @param listView
	 */
	private void getChickListHeight(ListView listView) {
		// Adds up the natural height of every item the list's adapter produces. For example, three
		// items measuring 40px each give 120. With a null adapter nothing is computed, and with
		// zero items the total is 0.
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each item reports the
				// height it wants without any limit from the parent.
				listItem.measure(0, 0);
				totalHeight = totalHeight + listItem.getMeasuredHeight();
			}
			// The total is packed into a Message with what = 1 and a Bundle entry under the key
			// "totalHeight".
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("totalHeight", totalHeight);
			msg.setData(bundle);
		}
	}

}
