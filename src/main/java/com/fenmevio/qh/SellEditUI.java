/*
 * Form for creating or editing a sell card for a game account. The user picks game, district,
 * server, record and level from grids filled by the local GameDao, types an account ID, and
 * confirms to upload. initData reads an optional SellCardsData extra whose presence switches to
 * edit mode and seeds every selection. init then builds the game grid and calls getNextData with
 * tag 1 to fill the dependent grids. getNextData stores each later choice by tag, and the "all
 * districts" switch hides the detailed grids and makes the upload send zeros instead.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenmevio.qh.adapter.SellerEditDistrectAdapter;
import com.fenmevio.qh.adapter.SellerEditGameAdapter;
import com.fenmevio.qh.adapter.SellerEditLevelAdapter;
import com.fenmevio.qh.adapter.SellerEditRecordAdapter;
import com.fenmevio.qh.adapter.SellerEditServiceAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.SellCards;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.db.bean.Game;
import com.fenmevio.qh.db.bean.GameDistrict;
import com.fenmevio.qh.db.bean.GameRecord;
import com.fenmevio.qh.db.bean.GameService;
import com.fenmevio.qh.db.dao.GameDao;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑账号
 * 
 */
public class SellEditUI extends BaseUI {
	@ViewInject(R.id.grid_game)
	private GridView gridGame;
	@ViewInject(R.id.grid_distrect)
	private GridView gridDistrect;
	@ViewInject(R.id.grid_record)
	private GridView gridRecord;
	@ViewInject(R.id.grid_service)
	private GridView gridService;
	@ViewInject(R.id.grid_level)
	private GridView gridLevel;
	@ViewInject(R.id.edit_account)
	private EditText editAccount;
	@ViewInject(R.id.layout_except_distrect)
	private LinearLayout layoutExceptDistrect;

	/**
	 * True until the first tag-1 call of getNextData builds the four dependent adapters; later
	 * calls only swap their lists. init sets it back to true.
	 */
	private boolean isFrist = true;
	private GameDao dao;

	/**
	 * Current selections, read by onClick to build the upload request.
	 */
	public int gameId;
	public int districtId;
	public int serviceId;
	public int level;
	public int recordId;
	public String accountId;
	public List<Game> games;
	/**
	 * isUpdate keeps the loaded district, record, server and level instead of defaulting them;
	 * updateData picks the update request with card_id over the add request. Both are set
	 * together.
	 */
	public boolean isUpdate = false;
	public boolean updateData = false;
	/**
	 * Starts true for a new card; edit mode clears it in initData so the card's own district,
	 * server, record and level are sent.
	 */
	public boolean selectedAllDistrict = true;
	private SellerEditGameAdapter gameAdapter;
	private SellerEditLevelAdapter levelAdapter;
	private SellerEditServiceAdapter serviceAdapter;
	private SellerEditRecordAdapter recordAdapter;
	private SellerEditDistrectAdapter distrectAdapter;
	/**
	 * Static, so these outlive the activity instance; mSellCardsData supplies card_id when
	 * updating.
	 */
	public static Map<String, String> mMaps = new HashMap<String, String>();
	public static SellCards.SellCardsData mSellCardsData;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_sell_edit);
		ViewUtils.inject(this);
		initTitle("编辑账号", true);
	}

	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any non-null extras bundle is treated as an edit, so the card is expected under
			// "sell_edit".
			mSellCardsData = (SellCards.SellCardsData) extras
					.getSerializable("sell_edit");
			gameId = mSellCardsData.getGame_id();
			districtId = mSellCardsData.getDistrict_id();
			serviceId = mSellCardsData.getService_id();
			// An empty level string becomes 0, otherwise it is parsed, e.g. "35" → 35. A
			// non-numeric string throws NumberFormatException.
			level = StringUtils.isEmpty(mSellCardsData.getLevel()) ? 0
					: Integer.parseInt(mSellCardsData.getLevel());
			recordId = mSellCardsData.record_id;
			isUpdate = mSellCardsData != null ? true : false;
			updateData = mSellCardsData == null ? false : true;
			selectedAllDistrict = false;
			accountId = mSellCardsData.getGame_user_id();
			// The TextWatcher is added later in init, so this setText does not pass through it;
			// accountId is already assigned above.
			editAccount.setText(StringUtils.isEmpty(accountId) ? "" : accountId);
		} else {
			isUpdate = false;
			updateData = false;
		}
		init();
	}

	private void init() {
		isFrist = true;
		dao = new GameDao(mContext);
		// 获取游戏列表
		games = dao.getGames();
		gameAdapter = new SellerEditGameAdapter(mContext, games);
		gridGame.setAdapter(gameAdapter);
		if (isUpdate) {
			getNextData(gameId, 1);
		} else {
			level = games.get(0).getLevel();
			getNextData(games.get(0).getId(), 1);
		}
		// Keeps accountId in step with the field; onClick reads accountId, not the EditText.
		editAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				accountId = "" + s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * tag 1 = game, 2 = district, 3 = server, 4 = record, 5 = level. Only tags 1 and 2 query the
	 * DAO and redraw grids; the others just store the id.
	 */
	public void getNextData(int id, int tag) {
		switch (tag) {
		case 1:// 选择游戏
			gameId = id;
			// 大区列表
			List<GameDistrict> listDistrict = dao.getDistrictByGameId(id);
			// 记录列表
			List<GameRecord> listRecord = dao.getRecordByGameId(id);
			// 服务器列表
			if (!isUpdate) {
				// For a new card the district resets to 0 before servers are queried, so the
				// server list is the one for district 0.
				districtId = 0;
			}
			List<GameService> listService = dao.getServiceByGameIdAndDistrictId(
					id, districtId);
			// 显示等级的多少跟游戏有关
			List<Integer> listLevel = new ArrayList<Integer>();
			// The level grid gets two entries, this game's level and -1; lv stays 0 if the id
			// matches no game.
			int lv = 0;
			for (Game g : games) {
				if (g.getId() == id) {
					lv = g.getLevel();
					break;
				}
			}
			listLevel.add(lv);
			listLevel.add(-1);
			// New cards default to the first record and first server, or 0 when a list is empty.
			// In edit mode the loaded values stay even after a game change.
			if (!isUpdate) {
				recordId = listRecord.size() > 0 ? listRecord.get(0).getId() : 0;
				serviceId = listService.size() > 0 ? listService.get(0).getId()
						: 0;
				// The level grid shows this game's level checked.
				level = lv;
			}
			if (isFrist) {
				distrectAdapter = new SellerEditDistrectAdapter(mContext,
						listDistrict);
				gridDistrect.setAdapter(distrectAdapter);

				recordAdapter = new SellerEditRecordAdapter(mContext,
						listRecord);
				gridRecord.setAdapter(recordAdapter);
				serviceAdapter = new SellerEditServiceAdapter(mContext,
						listService);
				gridService.setAdapter(serviceAdapter);
				levelAdapter = new SellerEditLevelAdapter(mContext, listLevel);
				gridLevel.setAdapter(levelAdapter);
				isFrist = false;
			} else {
				distrectAdapter.setList(listDistrict);
				distrectAdapter.notifyDataSetChanged();
				if (listDistrict.size() > 0) {
					listDistrict.get(0).getId();
				}
				serviceAdapter.setList(listService);
				serviceAdapter.notifyDataSetChanged();

				recordAdapter.setList(listRecord);
				recordAdapter.notifyDataSetChanged();

				levelAdapter.setList(listLevel);
				levelAdapter.notifyDataSetChanged();
			}
			break;
		case 2:// 选择大区
			// A district change requeries servers under the current gameId.
			districtId = id;
			// 服务器列表
			List<GameService> listServiceDistrict = dao
					.getServiceByGameIdAndDistrictId(gameId, id);
			// The first service is the one shown checked, so it is the one sent.
			serviceId = listServiceDistrict.size() > 0 ? listServiceDistrict.get(0).getId() : 0;
			serviceAdapter.setList(listServiceDistrict);
			serviceAdapter.notifyDataSetChanged();
			break;
		case 3:// 选择服务器
			// Tags 3 to 5 only record the choice; no grid is redrawn.
			serviceId = id;
			break;
		case 4:// 选择记录
			recordId = id;
			break;
		case 5:// 选择level
			level = id;
			break;
		}

	}

	@OnClick({ R.id.id_btn_confirm })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_btn_confirm:
			// accountId is null until text is typed or loaded, and an empty value stops the upload
			// here.
			if (StringUtils.isEmpty(accountId)) {
				UI.showToastSafe("请输入游戏ID");
				return;
			} else {
				// 上传卡片信息
				UI.showDialog(mContext, "正在上传卡片信息...");
				String gameUserId = "无";
				if (StringUtils.isEmpty(accountId)) {
					gameUserId = "无";
				} else {
					gameUserId = accountId;
				}
				// Editing posts to the update endpoint with card_id; a new card posts to the add
				// endpoint. The other fields are the same.
				if (updateData) {
					// 编辑挂售卡片
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", User.getInstance().user_id);
					params.addBodyParameter("game_id", String.valueOf(gameId));
					// "All districts" sends 0 for district, server, record and level and an empty
					// game_user_id, whatever ID was typed.
					if (selectedAllDistrict) {
						params.addBodyParameter("district_id", "0");
						params.addBodyParameter("service_id", "0");
						params.addBodyParameter("record_id", "0");
						params.addBodyParameter("level", "0");
						params.addBodyParameter("name", User.getInstance().nickname);
						params.addBodyParameter("card_id", String.valueOf(mSellCardsData.getId()));
						params.addBodyParameter("game_user_id", "");
					} else {
						params.addBodyParameter("district_id", String.valueOf(districtId));
						params.addBodyParameter("service_id", String.valueOf(serviceId));
						params.addBodyParameter("record_id", String.valueOf(recordId));
						params.addBodyParameter("level", String.valueOf(level));
						params.addBodyParameter("name", User.getInstance().nickname);
						params.addBodyParameter("card_id", String.valueOf(mSellCardsData.getId()));
						params.addBodyParameter("game_user_id", gameUserId);
					}
					HttpManager.getInstance().send("http://api.vendor.example/api/cards/update", params,
							new MyRequestCallBack<Success>() {

								@Override
								public void onSuccess(Success obj) {
									// Success closes the dialog, sets SellUI.RESULT_CODE for the
									// caller and finishes.
									UI.closeDialog();
									setResult(SellUI.RESULT_CODE);
									AppManager.getAppManager().finishActivity();
								}

								@Override
								public void onFailure(int error, String msg) {
									// Failure only closes the dialog and leaves the form filled
									// for another try.
									UI.closeDialog();
								}

							});
				} else {
					// 新挂售卡片
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", User.getInstance().user_id);
					params.addBodyParameter("game_id", String.valueOf(gameId));
					if (selectedAllDistrict) {
						params.addBodyParameter("district_id", "0");
						params.addBodyParameter("service_id", "0");
						params.addBodyParameter("record_id", "0");
						params.addBodyParameter("level", "0");
						params.addBodyParameter("name", User.getInstance().nickname);
						params.addBodyParameter("game_user_id", "");
					} else {
						params.addBodyParameter("district_id", String.valueOf(districtId));
						params.addBodyParameter("service_id", String.valueOf(serviceId));
						params.addBodyParameter("record_id", String.valueOf(recordId));
						params.addBodyParameter("level", String.valueOf(level));
						params.addBodyParameter("name", User.getInstance().nickname);
						params.addBodyParameter("game_user_id", gameUserId);
					}
					HttpManager.getInstance().send("http://api.vendor.example/api/cards/add", params,
							new MyRequestCallBack<Success>() {

								@Override
								public void onSuccess(Success obj) {
									UI.closeDialog();
									setResult(SellUI.RESULT_CODE);
									AppManager.getAppManager().finishActivity();
								}

								@Override
								public void onFailure(int error, String msg) {
									UI.closeDialog();
								}

							});
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 选择全服
	 */
	public void selectedAllDistrict() {
		// Hides the district-dependent section; onClick then sends zeros.
		selectedAllDistrict = true;
		layoutExceptDistrect.setVisibility(View.GONE);
	}

	/**
	 * 选择非全服
	 */
	public void unSelectAllDistrict() {
		// Acts only when leaving "all districts", so repeated calls change nothing.
		if (selectedAllDistrict) {
			selectedAllDistrict = false;
			layoutExceptDistrect.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside the focused EditText hides the keyboard; the event still goes to
        // super so the tap itself works.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev)) {  
                hideSoftInput(v.getWindowToken());  
            }  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
	
	private boolean isShouldHideInput(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {  
            int[] l = { 0, 0 };  
            v.getLocationInWindow(l);  
            int left = l[0],  
                top = l[1],  
                bottom = top + v.getHeight(),  
                right = left + v.getWidth();  
            // Edges use strict comparisons, so a touch exactly on the border counts as outside.
            // Example: left 100 and width 200 give right 300, and x = 300 hides the keyboard.
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
                // 点击EditText的事件，忽略它。  
                return false;  
            } else {  
                return true;  
            }  
        }  
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点  
        return false;  
    }  
      
    private void hideSoftInput(IBinder token) {  
        if (token != null) {  
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; a null
            // token is skipped above.
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }  

}
