/*
 * Runs a dating search screen with two panels: a filter panel and a results grid that replaces it.
 * The filters cover sex, same city, auction, a price range, a time window and, per game, a
 * district, server, level and record. On start, a background task loads the games from the local
 * database and builds one expandable row per game, then the server's search-page defaults (sex
 * options, three price bands) are fetched. Row controls write into listGameOnClick, a map from
 * game id text to a ChickGame holding the chosen ids and a select flag. Submit reads that map
 * together with the other widgets in setSubmintParam and posts the query through requestSearch.
 * The static isBack flag and the static onKeyDown let the back key return from results to filters.
 */
package com.fenmevio.qh.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.AuctionUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.adapter.FragSearchGameDistrictAdapter;
import com.fenmevio.qh.adapter.FragSearchGameLevelAdapter;
import com.fenmevio.qh.adapter.FragSearchGameRecordAdapter;
import com.fenmevio.qh.adapter.FragSearchGameServerAdapter;
import com.fenmevio.qh.adapter.FragSearchResultAdapter;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.FragSearchData;
import com.fenmevio.qh.bean.Search;
import com.fenmevio.qh.bean.SearchPage;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.db.bean.Game;
import com.fenmevio.qh.db.bean.GameDistrict;
import com.fenmevio.qh.db.bean.GameRecord;
import com.fenmevio.qh.db.bean.GameService;
import com.fenmevio.qh.db.dao.GameDao;
import com.fenmevio.qh.db.dao.GameLevel;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.MyListView;
import com.fenmevio.qh.view.PoPDateWellView;
import com.fenmevio.qh.view.RadioGroupSex;
import com.fenmevio.qh.view.SearchUserMoneySelectView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description fragment首页-约玩搜索(不分类)
 */
public class DatingFragment extends BaseFragment {

	/**
	 * Placeholder labels written back into a game row whenever its filter returns to the "全部"
	 * entry, and by clearGameListView on reset.
	 */
	private static final String INIT_DISTRICT = "服务器:全部";
	private static final String INIT_SERVER = "大区:全部";
	private static final String INIT_LEVEL = "等级:全部";
	private static final String INIT_RECORD = "战阶:全部";

	/**
	 * Root view of the inflated layout, kept because the date picker popup is anchored to it in
	 * getTime.
	 */
	private View contentView;
	@ViewInject(R.id.search_group_sex)
	private RadioGroupSex mRadioSex;

	@ViewInject(R.id.search_txt_checkbox_city)
	private TextView mTxtCheckCity;
	@ViewInject(R.id.search_checkbox_city)
	private CheckBox mCheckCity;

	@ViewInject(R.id.search_goto_auction)
	private RelativeLayout mSearchAuctionRe;
	@ViewInject(R.id.search_txt_checkbox_auction)
	private TextView mTxtCheckAuction;
	@ViewInject(R.id.search_checkbox_auction)
	private CheckBox mCheckAuction;

	@ViewInject(R.id.search_text_price)
	private TextView mTextPrice;
	@ViewInject(R.id.search_txt_checkbox_price)
	private TextView mTxtCheckPrice;
	@ViewInject(R.id.search_checkbox_price_all)
	private CheckBox mCheckPrice;
	@ViewInject(R.id.search_edit_start)
	private EditText mEditStartPricce;
	@ViewInject(R.id.search_edit_end)
	private EditText mEditEndPricce;

	@ViewInject(R.id.search_layout_price_1)
	private SearchUserMoneySelectView mPrice1;
	@ViewInject(R.id.search_layout_price_2)
	private SearchUserMoneySelectView mPrice2;
	@ViewInject(R.id.search_layout_price_3)
	private SearchUserMoneySelectView mPrice3;
	@ViewInject(R.id.id_text_money1)
	private TextView mTxtMoney1;
	@ViewInject(R.id.id_text_money2)
	private TextView mTxtMoney2;
	@ViewInject(R.id.id_text_money3)
	private TextView mTxtMoney3;
	@ViewInject(R.id.id_text_number1)
	private TextView mTxtNumber1;
	@ViewInject(R.id.id_text_number2)
	private TextView mTxtNumber2;
	@ViewInject(R.id.id_text_number3)
	private TextView mTxtNumber3;
	@ViewInject(R.id.search_layout_price_1_layout)
	private LinearLayout price1Layout;
	@ViewInject(R.id.search_layout_price_2_layout)
	private LinearLayout price2Layout;
	@ViewInject(R.id.search_layout_price_3_layout)
	private LinearLayout price3Layout;

	@ViewInject(R.id.search_txt_checkbox_time)
	private TextView mTxtNowTime;
	@ViewInject(R.id.search_checkbox_time)
	private CheckBox mCheckTimeNow;
	@ViewInject(R.id.search_txt_time_start)
	private EditText mTxtTimeBegin;
	@ViewInject(R.id.search_txt_time_end)
	private EditText mTxtTimeEnd;

	@ViewInject(R.id.search_text_game)
	private TextView mTextGame;
	@ViewInject(R.id.search_txt_checkbox_game_all)
	private TextView mTxtCheckGameAll;
	@ViewInject(R.id.search_checkbox_game_all)
	private CheckBox mCheckGameAll;
	@ViewInject(R.id.frag_search_layout_game_list)
	private LinearLayout gameListLayout;

	// 结果页布局
	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	@ViewInject(R.id.id_frag_dating_layout_found)
	private LinearLayout mLayoutFound;
	@ViewInject(R.id.id_frag_dating_layout_notfound)
	private LinearLayout mLayoutNotFound;
	/**
	 * Static, together with the result layout and isBack, so the static onKeyDown can switch
	 * panels; every instance of the fragment shares these three fields.
	 */
	@ViewInject(R.id.frag_search_layout)
	private static LinearLayout mLayoutFragDatingSearch;
	@ViewInject(R.id.frag_dating_search_result_layout)
	private static LinearLayout mLayoutFragDatingSearchResult;
	@ViewInject(R.id.frag_search_result_id_gv_result)
	private GridView gvSearchResult;
	/**
	 * Created on the first non-empty result and reused afterwards; setDatingResult only refills
	 * the list it wraps.
	 */
	private FragSearchResultAdapter fragSearchResultAdapter;

	private MyDialogView clearDialog;
	// 搜索条件
	private SearchPage.SearchPageItem searchPageItem;
	/**
	 * Replaced by the background task; its order matches the order of the rows in gameListLayout,
	 * which isCheckGames relies on when it indexes by child position.
	 */
	private List<Game> games = new ArrayList<Game>();

	private PoPDateWellView poPDatePicke;
	public List<List<Search.SearchList>> gameList = new ArrayList<List<Search.SearchList>>();
	/**
	 * Pattern used both to validate picked times and, in effect, to fix the 16-character length
	 * that setSubmintParam trims to, e.g. a value such as yyyy-MM-dd HH:mm.
	 */
	private SimpleDateFormat df;
	/**
	 * Full picker strings for the chosen start and end; an empty string means unset, and the "now"
	 * checkbox and reset both clear them.
	 */
	private String beingTime = "";
	private String endTime = "";
	/**
	 * Selection state per game, keyed by String.valueOf(gameId); a missing entry means nothing
	 * chosen. A value of 0 in any id field means "all". Reset replaces the whole map rather than
	 * clearing it.
	 */
	Map<String, ChickGame> listGameOnClick = new HashMap<String, ChickGame>();
	/**
	 * These four lists hold the most recent dropdown built by a header click. The same list is
	 * also stored as the header view's tag, which is what the item-click handlers read.
	 */
	private List<GameDistrict> gameDistricts;
	private List<GameService> gameServices;
	private List<GameLevel> gameLevels;
	private List<GameRecord> gameRecords;
	/**
	 * Set only by setGameDistrictByChickGameId and read straight after it by the district item
	 * click; it is true only when an existing entry changed district.
	 */
	private boolean isDistrictChanged = false;
	private GameDao gameDao;
	/**
	 * False while the results panel is shown after a submit, so onKeyDown should consume the back
	 * key; true when the filters are showing.
	 */
	private static boolean isBack = true;
	private MyDialogView clearCheckBoxByGameIDDialog;
	/**
	 * Backing list of the result grid; the grid click and the "换一批" button both read the sellers
	 * currently in it.
	 */
	private List<FragSearchData.FragSearchItem> fragSearchItemList = new ArrayList<FragSearchData.FragSearchItem>();

	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated with no parent, then xUtils ViewUtils fills every @ViewInject field from this
		// view; checkListener must run after this because it uses those fields.
		contentView = inflater.inflate(R.layout.frag_dating_search, null);
		ViewUtils.inject(this, contentView);
		// The auction entry is shown only when the user's auction_open value is exactly "1"; an
		// empty or other value hides it.
		mSearchAuctionRe
				.setVisibility(!StringUtils.isEmpty(User.getInstance().auction_open)
						&& User.getInstance().auction_open.equals("1") ? View.VISIBLE
						: View.GONE);
		checkListener();
		// Lets the MultiStateView error state call reload(), which repeats the search-page
		// request.
		mStateView.setOnErrorReloadListener(this);
		return contentView;
	}

	@Override
	protected void initData() {
		// Must be set before any time is validated; the games task starts here, and requstHttp
		// runs only after the rows exist.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		AsyncTaskGetGames asyncTaskGetGames = new AsyncTaskGetGames();
		asyncTaskGetGames.execute(1000);
	}

	@Override
	public void reload() {
		// Only the search-page defaults are refetched; the game rows built at startup are kept.
		requstHttp();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Rechecks each row's checkbox from listGameOnClick so the boxes match the stored select
		// flags.
		isCheckGames();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same resync on return, e.g. after opening a seller page and coming back.
		isCheckGames();
	}

	/**
	 * For each tagged row, the checkbox is set from the map entry of the game at the same index:
	 * ticked only when select is 1, unticked when the entry is missing. Untagged children are
	 * skipped, but x still indexes games, so rows must be added in games order.
	 */
	private void isCheckGames() {
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				CheckBox gameCheckBox = (CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name);
				if (games.get(x) != null) {
					ChickGame checkGame = listGameOnClick.get(String
							.valueOf(games.get(x).getId()));
					if (checkGame != null) {
						gameCheckBox.setChecked(checkGame.select == 1);
					} else {
						gameCheckBox.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * Installs the grid's item click and the listeners that recolour the labels of the city,
	 * auction, all-prices, all-games and "now" checkboxes when their checked state changes.
	 */
	private void checkListener() {
		gvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a seller page requires the stored is_login flag; otherwise the host,
				// which must be a MainUI, is asked to show its own tab.
				if (UI.getBoolean("is_login", false)) {
					Bundle bundle = new Bundle();
					// user_id arrives as text and must parse as an int; the position indexes
					// fragSearchItemList, the same list the adapter shows.
					int memberId = Integer.parseInt(fragSearchItemList.get(position).user_id);
					bundle.putInt("member_id", memberId);
					skipActivity(SellerInfoUI.class, bundle);
				} else {
					((MainUI) mContext).showMyTab();
				}
			}
		});

		// The five checkbox listeners only recolour their labels, except that price and time also
		// clear related inputs. They fire on every checked change, including setChecked calls from
		// code such as reset.
		mCheckCity.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isCheck) {
				if (isCheck) {
					mTxtCheckCity.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_check));
				} else {
					mTxtCheckCity.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_normal));
				}
			}
		});
		mCheckAuction.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isCheck) {
				if (isCheck) {
					mTxtCheckAuction.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_check));
				} else {
					mTxtCheckAuction.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_normal));
				}
			}
		});
		mCheckPrice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isCheck) {
				if (isCheck) {
					// Ticking "all prices" empties both price boxes, so setSubmintParam sends "0-"
					// rather than a typed range.
					mEditStartPricce.setText("");
					mEditEndPricce.setText("");
					mTxtCheckPrice.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_check));
				} else {
					mTxtCheckPrice.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_normal));
				}
			}
		});
		mCheckGameAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isCheck) {
				if (isCheck) {
					mTxtCheckGameAll.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_check));
				} else {
					mTxtCheckGameAll.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_normal));
				}
			}
		});

		mCheckTimeNow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isCheck) {
				if (isCheck) {
					mTxtNowTime.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_check));
					// Ticking "now" discards any picked window, both the shown text and the stored
					// strings.
					mTxtTimeBegin.setText("");
					mTxtTimeEnd.setText("");
					beingTime = "";
					endTime = "";

				} else {
					mTxtNowTime.setTextColor(getResources().getColor(
							R.color.color_selector_gray_dating_normal));
				}
			}
		});
	}

	/**
	 * Posts the user id to the search-page endpoint. On success, sextype and the price proportions
	 * fill the filter panel; a null data object shows the empty state, and a failure shows the
	 * message and the error state.
	 */
	private void requstHttp() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.dating-search.example/api/lbs/searchpage", params, false,
				new MyRequestCallBack<SearchPage>() {
					@Override
					public void onSuccess(SearchPage obj) {
						searchPageItem = obj.data;
						if (searchPageItem != null) {
							// data.price must be non-null, and its proportion list needs at least
							// three items for setPrice.
							mRadioSex.init(obj.data.sextype);
							SearchPage.Price price = searchPageItem.price;
							List<SearchPage.ProportionItem> proportion = price.proportion;
							setPrice(proportion);
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
						} else {
							mStateView.setViewState(MultiStateView.ViewState.EMPTY);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
						mStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}

	/**
	 * Reads exactly the first three proportion items into the three price bands, so fewer than
	 * three entries cannot be shown. The money text later feeds clearPriceCheckBg, which splits it
	 * on "-".
	 */
	private void setPrice(List<SearchPage.ProportionItem> proportions) {
		SearchPage.ProportionItem item1 = proportions.get(0);
		SearchPage.ProportionItem item2 = proportions.get(1);
		SearchPage.ProportionItem item3 = proportions.get(2);
		mTxtMoney1.setText(String.valueOf(item1.price));
		mTxtMoney2.setText(String.valueOf(item2.price));
		mTxtMoney3.setText(String.valueOf(item3.price));
		mTxtNumber1.setText(String.valueOf(item1.proportion));
		mTxtNumber2.setText(String.valueOf(item2.proportion));
		mTxtNumber3.setText(String.valueOf(item3.proportion));
	}

	/**
	 * Posts every filter as a body parameter, with a fixed offset of "9", while a loading dialog
	 * is shown. The dialog is closed in both callbacks.
	 */
	private void requestSearch(String sex, String city, String local, String price,
							   String gameInfo, String currentids, String reserve) {
		UI.showDialog(mContext, "正在加载数据");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("city", city);
		params.addBodyParameter("local", local);
		params.addBodyParameter("price", price);
		params.addBodyParameter("gameinfo", gameInfo);
		params.addBodyParameter("currentids", currentids);
		params.addBodyParameter("offset", "9");
		System.out.println("local" + local);
		params.addBodyParameter("reserve", reserve);

		HttpManager.getInstance().send("https://api.dating-search.example/api/lbs/searchResult", params, true,
				new MyRequestCallBack<FragSearchData>() {
					@Override
					public void onSuccess(FragSearchData obj) {
						UI.closeDialog();
						// Non-empty data goes to setDatingResult, which also swaps panels. Empty
						// or missing data still swaps to the results panel, but with the not-found
						// layout.
						if (obj != null && obj.data.size() > 0) {
							mLayoutFound.setVisibility(View.VISIBLE);
							mLayoutNotFound.setVisibility(View.GONE);
							setDatingResult(obj.data);
						} else {
							mLayoutFragDatingSearch.setVisibility(View.GONE);
							mLayoutFragDatingSearchResult.setVisibility(View.VISIBLE);
							mLayoutFound.setVisibility(View.GONE);
							mLayoutNotFound.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.closeDialog();
						// After a failure, isBack follows what is actually on screen: it is true
						// when results are not visible, so the back key is not held by a panel
						// that never opened.
						isBack = mLayoutFragDatingSearchResult.getVisibility() != View.VISIBLE;
						UI.showToastSafe(msg);
					}
				});
	}

	/**
	 * Resets every game row's views: dropdowns hidden, headers gray, labels back to the INIT_
	 * texts, arrows to their default, checkbox unticked, game name gray. The selection map is
	 * untouched; showClearDialog replaces it first.
	 */
	private void clearGameListView() {
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			// Only rows built by addGameListVIew carry a tag (the game id); any other child of the
			// layout is skipped.
			if (view.getTag() != null) {

				view.findViewById(R.id.frag_search_id_lv_gamedistrict).setVisibility(View.GONE);
				view.findViewById(R.id.frag_search_id_lv_gameserver).setVisibility(View.GONE);
				view.findViewById(R.id.frag_search_id_lv_gamelevel).setVisibility(View.GONE);
				view.findViewById(R.id.frag_search_id_lv_gamerecord).setVisibility(View.GONE);
				view.findViewById(R.id.frag_search_id_layout_gamedistrict_show)
						.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
				view.findViewById(R.id.frag_search_id_layout_gameserver_show)
						.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
				view.findViewById(R.id.frag_search_id_layout_gamelevel_show)
						.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
				view.findViewById(R.id.frag_search_id_layout_gamerecord_show)
						.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
				// 游戏大区投置默认值
				TextView txtGameDistrict = (TextView) view
						.findViewById(R.id.frag_search_id_tex_gamedistrict_show);
				txtGameDistrict.setText(INIT_DISTRICT);
				txtGameDistrict.setTextColor(getResources()
						.getColor(R.color.color_games_item_normal));
				// 游戏服务服投置默认值
				TextView txtGameServer = (TextView) view
						.findViewById(R.id.frag_search_id_tex_gameserver_show);
				txtGameServer.setText(INIT_SERVER);
				txtGameServer
						.setTextColor(getResources().getColor(R.color.color_games_item_normal));
				// 游戏等级投置默认值
				TextView txtGameLevel = (TextView) view
						.findViewById(R.id.frag_search_id_tex_gamelevel_show);
				txtGameLevel.setText(INIT_LEVEL);
				txtGameLevel.setTextColor(getResources()
						.getColor(R.color.color_games_item_normal));
				// 玩家层次投置默认值
				TextView txtGameRecord = (TextView) view
						.findViewById(R.id.frag_search_id_tex_gamerecord_show);
				txtGameRecord.setText(INIT_RECORD);
				txtGameRecord.setTextColor(getResources()
						.getColor(R.color.color_games_item_normal));

				// 大区箭头投置默认值
				((ImageView) view.findViewById(R.id.frag_search_id_img_gamedistrict_xia))
						.setImageResource(R.drawable.ic_filterxia_check);
				// 游戏服务箭头投置默认值
				((ImageView) view.findViewById(R.id.frag_search_id_img_gameserver_xia))
						.setImageResource(R.drawable.ic_filterxia_check);
				// 游戏等级箭头投置默认值
				((ImageView) view.findViewById(R.id.frag_search_id_img_gamelevel_xia))
						.setImageResource(R.drawable.ic_filterxia_check);
				// 玩家层次箭头投置默认值
				((ImageView) view.findViewById(R.id.frag_search_id_img_gamerecord_xia))
						.setImageResource(R.drawable.ic_filterxia_check);

				// 复选框改为不选中状态
				((CheckBox) view.findViewById(R.id.frag_search_id_cbx_game_name)).setChecked(false);

				// 游戏服务服投置默认值
				txtGameServer
						.setTextColor(getResources().getColor(R.color.color_games_item_normal));
				// 游戏名称投置默认值
				TextView txtGameName = (TextView) view
						.findViewById(R.id.frag_search_id_txt_game_name);
				txtGameName.setTextColor(getResources().getColor(
						R.color.color_selector_gray_dating_normal));
			}
		}

	}

	/*
	 * 全选监听事件
	 */
	private void checkAllGameListener() {
		// Called from a click on the CheckBox itself, which has already toggled, so isChecked
		// gives the new state.
		boolean isCheck = mCheckGameAll.isChecked();
		checkAllGames(isCheck);
	}

	/*
	 * 设置所有游戏复选框的选中状态
	 */
	private void checkAllGames(boolean isCheck) {
		// setChecked on a CheckBox does not run its OnClickListener. The rows' select flags and
		// name colours therefore stay as they were, and submit ignores the map anyway while "all
		// games" is ticked.
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				CheckBox gameCheckBox = (CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name);
				gameCheckBox.setChecked(isCheck);
			}
		}
	}

	/*
	 * 除了全选外的其它选项是否全部被选
	 */
	private boolean isCheckAllGameBox() {
		// Returns true when every tagged row is ticked, which includes the case where there are no
		// rows at all.
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				CheckBox gameCheckBox = (CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name);
				if (gameCheckBox.isChecked() == false) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * @Description 点击“现在时间”的监听
	 */
	private void checkNowTime() {
		// Toggles "now" by hand because the click comes from its surrounding layout. The checkbox
		// listener also clears beingTime and endTime when it becomes ticked.
		mCheckTimeNow.setChecked(!mCheckTimeNow.isChecked());
		if (mCheckTimeNow.isChecked()) {
			mTxtTimeBegin.setText("");
			mTxtTimeEnd.setText("");
		}
	}

	/**
	 * Builds one row per game and appends it to gameListLayout in list order. Each row gets a name
	 * checkbox, a collapsible drawer and four header/dropdown pairs (district, server, level,
	 * record). The listeners close over that row's views and the loop's game.
	 */
	private void addGameListVIew(List<Game> games) {

		for (final Game game : games) {
			View gameView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_frag_search2, null);
			// The game id tag marks this view as a game row for the scan loops. The string tags
			// set below on inner views are replaced at click time by the header views, whose tags
			// later hold the dropdown lists.
			gameView.setTag(game.getId());
			// Layout游戏载入按钮
			final LinearLayout layoutGameCheck = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_game_check);
			layoutGameCheck.setTag("layoutGameCheck");

			// 游戏复选框
			final CheckBox checkBox = (CheckBox) gameView
					.findViewById(R.id.frag_search_id_cbx_game_name);
			checkBox.setTag("checkBox");
			// 游戏名text
			final TextView txtGameName = (TextView) gameView
					.findViewById(R.id.frag_search_id_txt_game_name);
			txtGameName.setTag("txtGameName");
			txtGameName.setText(game.getGameName());

			final LinearLayout drawerLayoutBtn = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_btn_drawer);

			final TextView drawerTxt = (TextView) gameView
					.findViewById(R.id.frag_search_id_text_drawer);

			final LinearLayout drawerLayout = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_drawer);

			// The label text doubles as the state. When it reads "收起" the drawer is open, so a
			// click hides it and switches the label to "展开", and the other way round.
			drawerLayoutBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (drawerTxt.getText().toString().equals("收起")) {
						drawerTxt.setText("展开");
						drawerLayout.setVisibility(View.GONE);
					} else {
						drawerTxt.setText("收起");
						drawerLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			// 游戏大区layout
			final LinearLayout layoutGameDistrict = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamedistrict_show);
			layoutGameDistrict.setTag("layoutGameDistrict");
			// 游戏服务器layout
			final LinearLayout layoutGameServer = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gameserver_show);
			layoutGameServer.setTag("layoutGameServer");
			// 游戏等级layout
			final LinearLayout layoutGameLevel = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamelevel_show);
			layoutGameLevel.setTag("layoutGameLevel");
			// 玩家层次layout
			final LinearLayout layoutGameRecord = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamerecord_show);
			layoutGameRecord.setTag("layoutGameRecord");

			// 游戏大区显示文字
			final TextView txtGameDistrict = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamedistrict_show);
			// The three other header texts below get the same game id tag, while the arrows and
			// dropdowns get fixed string tags.
			txtGameDistrict.setTag(game.getId());
			// 游戏大区箭头
			final ImageView imgGameDistrictxia = (ImageView) gameView
					.findViewById(R.id.frag_search_id_img_gamedistrict_xia);
			imgGameDistrictxia.setTag("imgGameDistrictxia");
			// 游戏大区下拉表
			final MyListView lvGameDistrict = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamedistrict);
			lvGameDistrict.setTag("lvGameDistrict");
			// 游戏服务器显示文字
			final TextView txtGameServer = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gameserver_show);
			txtGameServer.setTag(game.getId());
			// 游戏服务箭头
			final ImageView imgGameServerxia = (ImageView) gameView
					.findViewById(R.id.frag_search_id_img_gameserver_xia);
			imgGameServerxia.setTag("imgGameServerxia");
			// 游戏服务下拉表
			final MyListView lvGameServer = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gameserver);
			lvGameServer.setTag("lvGameServer");
			// 游戏等级显示文字
			final TextView txtGameLevel = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamelevel_show);
			txtGameLevel.setTag(game.getId());
			// 游戏等级箭头
			final ImageView imgGameLevelxia = (ImageView) gameView
					.findViewById(R.id.frag_search_id_img_gamelevel_xia);
			// 游戏等级下拉表
			final MyListView lvGameLevel = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamelevel);
			imgGameLevelxia.setTag("imgGameLevelxia");
			lvGameLevel.setTag("lvGameLevel");

			// 玩家层次显示文字
			final TextView txtGameRecord = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamerecord_show);
			txtGameRecord.setTag(game.getId());
			// 玩家层次箭头
			final ImageView imgGameRecordxia = (ImageView) gameView
					.findViewById(R.id.frag_search_id_img_gamerecord_xia);
			// 玩家层次下拉表
			final MyListView lvGameRecord = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamerecord);
			imgGameRecordxia.setTag("imgGameRecordxia");
			lvGameRecord.setTag("lvGameRecord");

			/**
			 * 游戏按钮点击监听事件(选中游戏&并且赋值为1,取消选择时将值赋为0)
			 */
			layoutGameCheck.setOnClickListener(new OnClickListener() {

				// A click on the whole name area toggles the checkbox itself, recolours the name,
				// and stores select as 1 or 0 in this game's map entry, creating the entry on
				// first use.
				@Override
				public void onClick(View arg0) {
					// 切换游戏复选框，并设置游戏名颜色
					int select = 0;
					checkBox.setChecked(!checkBox.isChecked());
					// gameId is read from the loop's game before the local ChickGame named game
					// shadows it in this method.
					int gameId = game.getId();
					ChickGame game = listGameOnClick.get(String.valueOf(gameId));

					if (checkBox.isChecked()) {
						txtGameName.setTextColor(getResources().getColor(
								R.color.color_selector_gray_dating_check));
					} else {
						txtGameName.setTextColor(getResources().getColor(
								R.color.color_selector_gray_dating_normal));
					}

					// The gameId comparison always matches a found entry, since entries are keyed
					// by their own id; the else branch covers the first click, e.g. game 5 ticked
					// gives a new entry with select 1 and all ids 0.
					if (game != null && game.gameId == gameId) {
						// 如果游戏选中并者赋值1,否则为0
						select = !checkBox.isChecked() ? 0 : 1;
						game.select = select;
						listGameOnClick.put(String.valueOf(gameId), game);
					} else {
						ChickGame gamechick = new ChickGame();
						gamechick.gameId = gameId;
						// 如果游戏选中并者赋值1,否则为0
						select = !checkBox.isChecked() ? 0 : 1;
						gamechick.select = select;
						listGameOnClick.put(String.valueOf(gameId), gamechick);
					}
				}
			});

			/**
			 * 游戏复选框点击监听事件(选中游戏&并且赋值为1,取消选择时将值赋为0)
			 */
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The CheckBox has already flipped when its OnClickListener runs, so unlike
					// the layout click this handler does not toggle it again; the bookkeeping is
					// otherwise the same.
					int select = 0;
					int gameId = game.getId();
					ChickGame game = listGameOnClick.get(String.valueOf(gameId));
					if (checkBox.isChecked()) {
						txtGameName.setTextColor(getResources().getColor(
								R.color.color_selector_gray_dating_check));
					} else {
						txtGameName.setTextColor(getResources().getColor(
								R.color.color_selector_gray_dating_normal));
					}

					if (game != null && game.gameId == gameId) {
						// 如果游戏选中并者赋值1,否则为0
						select = !checkBox.isChecked() ? 0 : 1;
						game.select = select;
						listGameOnClick.put(String.valueOf(gameId), game);
					} else {
						ChickGame gamechick = new ChickGame();
						gamechick.gameId = gameId;
						// 如果游戏选中并者赋值1,否则为0
						select = !checkBox.isChecked() ? 0 : 1;
						gamechick.select = select;
						listGameOnClick.put(String.valueOf(gameId), gamechick);
					}
				}
			});

			// Builds the district dropdown: an id-0 "全部" item followed by the districts from
			// GameDao, then highlights this header. The other three headers are restyled from the
			// stored ids (nonzero means green), and only this dropdown is opened.
			layoutGameDistrict.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 查询并显示游戏大区
					gameDistricts = new ArrayList<GameDistrict>();
					// The id 0 here is the value that means "no district filter" throughout the
					// map and the submitted JSON.
					GameDistrict gameDistrict = new GameDistrict();
					gameDistrict.setDistrictName("全部");
					gameDistrict.setId(0);
					gameDistrict.setGameId(String.valueOf(game.getId()));
					gameDistricts.add(0, gameDistrict);
					// gameDao is set by the background task before any row exists, so it is
					// non-null by the time a header can be clicked.
					gameDistricts.addAll(gameDao.getDistrictByGameId(game.getId()));
					if (gameDistricts.size() > 0) {
						FragSearchGameDistrictAdapter districtAdapter = new FragSearchGameDistrictAdapter(
								mContext, gameDistricts);

						lvGameDistrict.setAdapter(districtAdapter);
						txtGameDistrict.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						layoutGameDistrict
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						imgGameDistrictxia.setImageResource(R.drawable.ic_filterxia);
						/**
						 * 根据当前选中的游戏选择以设置相应的值
						 */
						ChickGame chickGame = listGameOnClick.get(String.valueOf(game.getId()));
						// With no map entry yet, the other three headers are drawn as unselected.
						if (chickGame != null) {
							// 游戏服务器背景图片显示
							layoutGameServer
									.setBackgroundResource(chickGame.serverId != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							layoutGameLevel
									.setBackgroundResource(chickGame.level != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							layoutGameRecord
									.setBackgroundResource(chickGame.record != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏服务字体颜色及置默认值
							txtGameServer
									.setTextColor(getResources().getColor(
											chickGame.serverId != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏等级字体颜色及置默认值
							txtGameLevel
									.setTextColor(getResources().getColor(
											chickGame.level != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 玩家层次字体颜色及置默认值
							txtGameRecord
									.setTextColor(getResources().getColor(
											chickGame.record != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏服务箭头投置默认值
							imgGameServerxia
									.setImageResource(chickGame.serverId != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
							// 游戏等级箭头投置默认值
							imgGameLevelxia
									.setImageResource(chickGame.level != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia
									.setImageResource(chickGame.record != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

						} else {
							// 游戏服务服投置默认值
							layoutGameServer
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 游戏等级投置默认值
							layoutGameLevel
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 玩家层次投置默认值
							layoutGameRecord
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);

							// 游戏服务服投置默认值
							txtGameServer.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 玩家层次投置默认值
							txtGameRecord.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏等级投置默认值
							txtGameLevel.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							imgGameServerxia
									.setImageResource(R.drawable.ic_filterxia_check);
							// 游戏等级箭头投置默认值
							imgGameLevelxia.setImageResource(R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia.setImageResource(R.drawable.ic_filterxia_check);
						}

						// At most one of the four dropdowns of a row is visible after a header
						// click.
						lvGameDistrict.setVisibility(View.VISIBLE);
						lvGameServer.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项", Toast.LENGTH_SHORT).show();
					}
					// The header view itself keeps the list, replacing its string tag; the item
					// click finds it through the dropdown's parent, so the dropdown must sit
					// directly inside this header layout.
					arg0.setTag(gameDistricts);

				}

			});

			lvGameDistrict.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// position indexes the stored list, whose item 0 is the "全部" placeholder.
					LinearLayout view = (LinearLayout) arg0.getParent();
					@SuppressWarnings("unchecked")
					ArrayList<GameDistrict> list = (ArrayList<GameDistrict>) view.getTag();
					GameDistrict gameDistrict = list.get(position);
					// The placeholder stores district 0 and restores the gray header. The game id
					// comes from the item, whose text was set from game.getId() for the
					// placeholder.
					if (gameDistrict.getDistrictName().equals("全部")) {
						txtGameDistrict.setText(INIT_DISTRICT);
						setGameDistrictByChickGameId(Integer.parseInt(gameDistrict.getGameId()), 0);
						txtGameDistrict.setTextColor(getResources().getColor(
								R.color.color_games_item_normal));
						layoutGameDistrict
								.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);

						imgGameDistrictxia.setImageResource(R.drawable.ic_filterxia_check);

					} else {
						txtGameDistrict.setText(gameDistrict.getDistrictName());
						setGameDistrictByChickGameId(Integer.parseInt(gameDistrict.getGameId()),
								gameDistrict.getId());
						txtGameDistrict.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						layoutGameDistrict
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						imgGameDistrictxia.setImageResource(R.drawable.ic_filterxia);
					}

					// isDistrictChanged was just set by setGameDistrictByChickGameId. Only a changed
					// district on an existing entry resets the server label.
					if (isDistrictChanged) {
						txtGameServer.setText(INIT_SERVER);
					}

					lvGameDistrict.setVisibility(View.GONE);
					// The ticked box is only visual here, since setGameDistrictByChickGameId
					// already stored select 1. Like every setChecked call, it does not run the
					// checkbox's click listener.
					checkBox.setChecked(true);
				}
			});

			layoutGameServer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Servers are filtered by the district stored in the map; with no entry or
					// district 0, the DAO receives 0.
					int districtId = getGameDistrictByChickId(game.getId());
					// 查询并显示游戏服务器
					gameServices = new ArrayList<GameService>();
					GameService gameService = new GameService();
					gameService.setGameId(game.getId());
					gameService.setDistrictId(0);
					gameService.setServiceName("全部");
					gameService.setId(0);
					gameServices.add(0, gameService);
					// Item 0 is again the "全部" placeholder, with id 0 and district 0.
					gameServices.addAll(gameDao.getServiceByGameIdOrDistrictId(game.getId(),
							districtId));
					if (gameServices.size() > 0) {

						FragSearchGameServerAdapter serverAdapter = new FragSearchGameServerAdapter(
								mContext, gameServices);

						lvGameServer.setAdapter(serverAdapter);

						layoutGameServer
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						txtGameServer.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						imgGameServerxia.setImageResource(R.drawable.ic_filterxia);
						/**
						 * 根据当前选中的游戏选择以设置相应的值
						 */
						ChickGame chickGame = listGameOnClick.get(String.valueOf(game.getId()));
						if (chickGame != null) {
							// 游戏大区背景图片显示
							layoutGameDistrict
									.setBackgroundResource(chickGame.district != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);

							layoutGameLevel
									.setBackgroundResource(chickGame.level != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							layoutGameRecord
									.setBackgroundResource(chickGame.record != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏大区字体颜色及置默认值
							txtGameDistrict
									.setTextColor(getResources().getColor(
											chickGame.district != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏等级字体颜色及置默认值
							txtGameLevel
									.setTextColor(getResources().getColor(
											chickGame.level != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 玩家层次字体颜色及置默认值
							txtGameRecord
									.setTextColor(getResources().getColor(
											chickGame.record != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏大区箭头投置默认值
							imgGameDistrictxia
									.setImageResource(chickGame.district != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
							// 游戏等级箭头投置默认值
							imgGameLevelxia
									.setImageResource(chickGame.level != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia
									.setImageResource(chickGame.record != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

						} else {
							// 游戏大区服投置默认值
							layoutGameDistrict
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 游戏等级投置默认值
							layoutGameLevel
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 玩家层次投置默认值
							layoutGameRecord
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);

							// 游戏大区投置默认值
							txtGameDistrict.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 玩家层次投置默认值
							txtGameRecord.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏等级投置默认值
							txtGameLevel.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							imgGameDistrictxia
									.setImageResource(R.drawable.ic_filterxia_check);
							// 游戏等级箭头投置默认值
							imgGameLevelxia.setImageResource(R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia.setImageResource(R.drawable.ic_filterxia_check);
						}

						lvGameServer.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项", Toast.LENGTH_SHORT).show();
					}
					// Same tag handoff as the district header; lvGameServer's item click reads
					// this list.
					arg0.setTag(gameServices);
				}
			});
			lvGameServer.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					@SuppressWarnings("unchecked")
					List<GameService> list = (ArrayList<GameService>) view.getTag();
					GameService gameService = list.get(position);

					// The district is read back from the map so
					// setGameServerByChickGameIdDistrictID finds a matching entry and updates it
					// in place.
					int district = getGameDistrictByChickId(gameService.getGameId());
					System.out.println(district);
					// Stored before the label branch, so choosing "全部" records serverId 0.
					setGameServerByChickGameIdDistrictID(gameService.getGameId(), district,
							gameService.getId());
					if (gameService.getServiceName().equals("全部")) {
						txtGameServer.setText(INIT_SERVER);
						txtGameServer.setTextColor(getResources().getColor(
								R.color.color_games_item_normal));
						layoutGameServer
								.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
						imgGameServerxia.setImageResource(R.drawable.ic_filterxia_check);

					} else {
						txtGameServer.setText(gameService.getServiceName());
						txtGameServer.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						layoutGameServer
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						imgGameServerxia.setImageResource(R.drawable.ic_filterxia);
					}
					lvGameServer.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			layoutGameLevel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 查询并显示游戏等级
					gameLevels = new ArrayList<GameLevel>();
					// The level dropdown follows the same pattern as the other headers: an id-0
					// "全部" item first, then the game's levels from GameDao.
					GameLevel gameLevel = new GameLevel();
					gameLevel.setGameId(game.getId());
					gameLevel.setId(0);
					gameLevel.setLevelName("全部");
					gameLevels.add(0, gameLevel);
					gameLevels.addAll(gameDao.getLevelByGameId(game.getId()));
					if (gameLevels.size() > 0) {

						FragSearchGameLevelAdapter serverAdapter = new FragSearchGameLevelAdapter(
								mContext, gameLevels);

						lvGameLevel.setAdapter(serverAdapter);

						layoutGameLevel
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);

						txtGameLevel.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						imgGameLevelxia.setImageResource(R.drawable.ic_filterxia);

						/**
						 * 根据当前选中的游戏选择以设置相应的值
						 */
						ChickGame chickGame = listGameOnClick.get(String.valueOf(game.getId()));
						if (chickGame != null) {
							// 游戏大区背景图片显示
							layoutGameDistrict
									.setBackgroundResource(chickGame.district != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏服务器背景图片显示
							layoutGameServer
									.setBackgroundResource(chickGame.serverId != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);

							layoutGameRecord
									.setBackgroundResource(chickGame.record != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏大区字体颜色及置默认值
							txtGameDistrict
									.setTextColor(getResources().getColor(
											chickGame.district != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏服务字体颜色及置默认值
							txtGameServer
									.setTextColor(getResources().getColor(
											chickGame.serverId != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 玩家层次字体颜色及置默认值
							txtGameRecord
									.setTextColor(getResources().getColor(
											chickGame.record != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							imgGameDistrictxia
									.setImageResource(chickGame.district != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

							// 箭头服务显示
							imgGameServerxia
									.setImageResource(chickGame.serverId != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia
									.setImageResource(chickGame.record != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

						} else {
							// 游戏大区服投置默认值
							layoutGameDistrict
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 游戏服务投置默认值
							layoutGameServer
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 玩家层次投置默认值
							layoutGameRecord
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 游戏大区投置默认值
							txtGameDistrict.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏服务字体颜色及置默认值
							txtGameServer.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏玩家层次字体颜色及置默认值
							txtGameRecord.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							imgGameDistrictxia
									.setImageResource(R.drawable.ic_filterxia_check);
							// 游戏服务箭头投置默认值
							imgGameServerxia.setImageResource(R.drawable.ic_filterxia_check);
							// 玩家层次箭头投置默认值
							imgGameRecordxia.setImageResource(R.drawable.ic_filterxia_check);
						}
						lvGameLevel.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameServer.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项", Toast.LENGTH_SHORT).show();
					}
					arg0.setTag(gameLevels);
				}
			});

			lvGameLevel.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					@SuppressWarnings("unchecked")
					List<GameLevel> list = (List<GameLevel>) view.getTag();
					GameLevel gameLevel = list.get(position);
					// The game id is taken from the clicked item; for the placeholder it was set
					// from game.getId().
					setGameLevelByChickGameId(gameLevel.getGameId(), gameLevel.getId());
					if (gameLevel.getLevelName().equals("全部")) {
						txtGameLevel.setText(INIT_LEVEL);
						txtGameLevel.setTextColor(getResources().getColor(
								R.color.color_games_item_normal));
						layoutGameLevel
								.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
						imgGameLevelxia.setImageResource(R.drawable.ic_filterxia_check);

					} else {
						txtGameLevel.setText(gameLevel.getLevelName());
						txtGameLevel.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						layoutGameLevel
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						imgGameLevelxia.setImageResource(R.drawable.ic_filterxia);
					}

					lvGameLevel.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			layoutGameRecord.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 查询并显示游戏玩家层次
					gameRecords = new ArrayList<GameRecord>();
					// Same pattern for the record dropdown: the placeholder with id 0 first, then
					// GameDao.getRecordByGameId.
					GameRecord gameRecord = new GameRecord();
					gameRecord.setGameId(game.getId());
					gameRecord.setRecordName("全部");
					gameRecord.setId(0);
					gameRecords.add(0, gameRecord);
					gameRecords.addAll(gameDao.getRecordByGameId(game.getId()));
					if (gameRecords.size() > 0) {

						FragSearchGameRecordAdapter recordAdapter = new FragSearchGameRecordAdapter(
								mContext, gameRecords);

						lvGameRecord.setAdapter(recordAdapter);

						layoutGameRecord
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						txtGameRecord.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						imgGameRecordxia.setImageResource(R.drawable.ic_filterxia);

						/**
						 * 根据当前选中的游戏选择以设置相应的值
						 */
						ChickGame chickGame = listGameOnClick.get(String.valueOf(game.getId()));
						if (chickGame != null) {
							// 游戏大区背景图片显示
							layoutGameDistrict
									.setBackgroundResource(chickGame.district != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏服务器背景图片显示
							layoutGameServer
									.setBackgroundResource(chickGame.serverId != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏等级背景图片显示
							layoutGameLevel
									.setBackgroundResource(chickGame.level != 0 ? R.drawable.draw_border_price_green_check_bg
											: R.drawable.draw_border_price_gray_normal_bg);
							// 游戏大区字体颜色及置默认值
							txtGameDistrict
									.setTextColor(getResources().getColor(
											chickGame.district != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏服务字体颜色及置默认值
							txtGameServer
									.setTextColor(getResources().getColor(
											chickGame.serverId != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 游戏等级字体颜色及置默认值
							txtGameLevel
									.setTextColor(getResources().getColor(
											chickGame.level != 0 ? R.color.color_games_item_check
													: R.color.color_games_item_normal));
							// 箭头大区显示
							imgGameDistrictxia
									.setImageResource(chickGame.district != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

							// 箭头服务显示
							imgGameServerxia
									.setImageResource(chickGame.serverId != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);

							// 箭头等级显示
							imgGameLevelxia
									.setImageResource(chickGame.level != 0 ? R.drawable.ic_filterxia
											: R.drawable.ic_filterxia_check);
						} else {
							// 游戏大区服投置默认值
							layoutGameDistrict
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							// 游戏服务投置默认值
							layoutGameServer
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
							layoutGameLevel
									.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);

							// 游戏大区字体颜色及置默认值
							txtGameDistrict.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏服务字体颜色及置默认值
							txtGameServer.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 游戏等级字体颜色及置默认值
							txtGameLevel.setTextColor(getResources().getColor(
									R.color.color_games_item_normal));
							// 箭头大区投置默认值
							imgGameDistrictxia
									.setImageResource(R.drawable.ic_filterxia_check);
							// 箭头服务投置默认值
							imgGameServerxia.setImageResource(R.drawable.ic_filterxia_check);
							// 箭头等级投置默认值
							imgGameLevelxia.setImageResource(R.drawable.ic_filterxia_check);
						}

						lvGameRecord.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameServer.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项", Toast.LENGTH_SHORT).show();
					}
					arg0.setTag(gameRecords);
				}
			});

			lvGameRecord.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					@SuppressWarnings("unchecked")
					ArrayList<GameRecord> list = (ArrayList<GameRecord>) view.getTag();
					GameRecord gameRecord = list.get(position);
					// The row's own game id is used here, not the item's, together with the chosen
					// record id (0 for "全部").
					setGameRecordByChickGameId(game.getId(), gameRecord.getId());
					if (gameRecord.getRecordName().equals("全部")) {
						txtGameRecord.setText(INIT_RECORD);
						txtGameRecord.setTextColor(getResources().getColor(
								R.color.color_games_item_normal));
						layoutGameRecord
								.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
						imgGameRecordxia.setImageResource(R.drawable.ic_filterxia_check);
					} else {
						txtGameRecord.setText(gameRecord.getRecordName());
						txtGameRecord.setTextColor(getResources().getColor(
								R.color.color_games_item_check));
						layoutGameRecord
								.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
						imgGameRecordxia.setImageResource(R.drawable.ic_filterxia);
					}
					lvGameRecord.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			// Appending in loop order keeps child index x aligned with games.get(x) for
			// isCheckGames.
			gameListLayout.addView(gameView);
		}
	}

	/**
	 * 向所有游戏列表的对象中添加值
	 * 
	 * @param gameId
	 * @param isSelect
	 */
	private void setGameByChickGameId(int gameId, int isSelect) {

		// Sets only the select flag, creating an entry with all ids 0 if none exists.
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		if (chickgame != null && chickgame.gameId == gameId) {
			chickgame.select = isSelect;
			listGameOnClick.put(String.valueOf(gameId), chickgame);
		} else {
			ChickGame chickgame2 = new ChickGame();
			chickgame2.gameId = gameId;
			chickgame2.select = isSelect;
			listGameOnClick.put(String.valueOf(gameId), chickgame2);
		}

	}

	/**
	 * 向所有游戏列表的对象中添加大区的值,大区改变时isIntGame为true
	 * 
	 * @param gameId
	 * @param district
	 */
	private void setGameDistrictByChickGameId(int gameId, int district) {
		// Cleared first so that a new entry, or the same district picked again, leaves the flag
		// false for the caller.
		isDistrictChanged = false;
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		if (chickgame != null && chickgame.gameId == gameId) {
			// Picking the same district again only marks the game as selected.
			chickgame.select = 1;
			// Example: stored district 3, user picks 7, so district becomes 7, serverId drops to
			// 0, and the caller resets the server label. Picking 3 again only sets select 1.
			if (chickgame.district != district) {
				isDistrictChanged = true;
				chickgame.district = district;
				// A server belongs to a district, so a stale server id must not survive a district
				// change; level and record are kept.
				chickgame.serverId = 0;
				listGameOnClick.put(String.valueOf(gameId), chickgame);
			}
		} else {
			// A first pick creates the entry with serverId, level and record all 0.
			ChickGame chickgame2 = new ChickGame();
			chickgame2.gameId = gameId;
			chickgame2.district = district;
			chickgame2.select = 1;
			listGameOnClick.put(String.valueOf(gameId), chickgame2);
		}

	}

	/**
	 * 根据所有游戏列表的对象中的游戏ID获取大区的值
	 * 
	 * @param gameId
	 */
	private int getGameDistrictByChickId(int gameId) {
		// Returns 0, meaning all districts, when the game has no entry yet.
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		if (chickgame != null && chickgame.gameId == gameId) {
			return chickgame.district;
		} else {
			return 0;
		}
	}

	/**
	 * 根据所有游戏列表的对象中的游戏ID和大区ID设置服务器的值
	 * 
	 * @param gameId
	 * @param district
	 * @param serverId
	 */
	private void setGameServerByChickGameIdDistrictID(int gameId, int district, int serverId) {
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		// An entry is updated in place only when its district matches the one passed in. Otherwise
		// a fresh entry replaces it, with level and record reset to 0.
		if (chickgame != null && chickgame.gameId == gameId && chickgame.district == district) {
			chickgame.serverId = serverId;
			chickgame.select = 1;
		} else {
			ChickGame chickgame2 = new ChickGame();
			chickgame2.gameId = gameId;
			chickgame2.district = district;
			chickgame2.serverId = serverId;
			chickgame2.select = 1;
			listGameOnClick.put(String.valueOf(gameId), chickgame2);
		}

	}

	/**
	 * 根据所有游戏列表的对象中的游戏ID设置等级的值
	 * 
	 * @param gameId
	 * @param level
	 */
	private void setGameLevelByChickGameId(int gameId, int level) {
		// Marks the game selected while storing the level; 0 means "全部".
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		if (chickgame != null && chickgame.gameId == gameId) {
			chickgame.level = level;
			chickgame.select = 1;
		} else {
			ChickGame chickgame2 = new ChickGame();
			chickgame2.gameId = gameId;
			chickgame2.level = level;
			chickgame2.select = 1;
			listGameOnClick.put(String.valueOf(gameId), chickgame2);
		}
	}

	/**
	 * 根据所有游戏列表的对象中的游戏ID设置玩家层次的值
	 * 
	 * @param gameId
	 * @param record
	 */
	private void setGameRecordByChickGameId(int gameId, int record) {
		// Same as the level setter, but for the record id.
		ChickGame chickgame = listGameOnClick.get(String.valueOf(gameId));
		if (chickgame != null && chickgame.gameId == gameId) {

			chickgame.record = record;
			chickgame.select = 1;
		} else {
			ChickGame chickgame2 = new ChickGame();
			chickgame2.gameId = gameId;
			chickgame2.record = record;
			chickgame2.select = 1;
			listGameOnClick.put(String.valueOf(gameId), chickgame2);
		}
	}

	/**
	 * 清除价格选择的状态为默认值
	 */
	private void clearPriceSelection() {
		// Draws all three price bands as unselected; the typed prices and the all-prices box are
		// left alone.
		price1Layout.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
		price2Layout.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
		price3Layout.setBackgroundResource(R.drawable.draw_border_price_gray_normal_bg);
		mTxtMoney1.setTextColor(getResources().getColor(R.color.color_price_item_normal));
		mTxtMoney2.setTextColor(getResources().getColor(R.color.color_price_item_normal));
		mTxtMoney3.setTextColor(getResources().getColor(R.color.color_price_item_normal));
		mTxtNumber1.setTextColor(getResources().getColor(R.color.color_price_item_normal));
		mTxtNumber2.setTextColor(getResources().getColor(R.color.color_price_item_normal));
		mTxtNumber3.setTextColor(getResources().getColor(R.color.color_price_item_normal));
	}

	/**
	 * 清除价格选择的状态并选中第number个价格区间(0为不选)
	 * 
	 * @param number
	 */
	private void clearPriceCheckBg(int number) {
		// number 0 only clears the highlight. Numbers 1 to 3 also untick "all prices", highlight
		// that band, and copy its range into the two edit boxes.
		clearPriceSelection();
		if (number != 0) {
			mCheckPrice.setChecked(false);
		}

		String price = "";
		switch (number) {
		case 1:
			price1Layout.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
			mTxtMoney1.setTextColor(getResources().getColor(R.color.color_games_item_check));
			mTxtNumber1.setTextColor(getResources().getColor(R.color.color_games_item_check));
			price = mTxtMoney1.getText().toString();
			break;
		case 2:
			price2Layout.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
			mTxtMoney2.setTextColor(getResources().getColor(R.color.color_games_item_check));
			mTxtNumber2.setTextColor(getResources().getColor(R.color.color_games_item_check));
			price = mTxtMoney2.getText().toString();
			break;
		case 3:
			price3Layout.setBackgroundResource(R.drawable.draw_border_price_green_check_bg);
			mTxtMoney3.setTextColor(getResources().getColor(R.color.color_games_item_check));
			mTxtNumber3.setTextColor(getResources().getColor(R.color.color_games_item_check));
			price = mTxtMoney3.getText().toString();
			break;
		}

		if (price != null && !price.equals("")) {
			// The band text is split on "-": for example "50-100" puts 50 in the start box and 100
			// in the end box, so both parts must be present.
			String prices[] = price.split("-");
			mEditStartPricce.setText(prices[0]);
			mEditEndPricce.setText(prices[1]);
		}
	}

	@Override
	@OnClick({ R.id.frag_dating_text_clear, R.id.frag_dating_btn_submit, R.id.search_goto_auction,
			R.id.search_layout_checkbox_auction, R.id.search_layout_checkbox_city,
			R.id.search_layout_checkbox_price, R.id.search_checkbox_price_all,
			R.id.search_layout_price_1_layout, R.id.search_layout_price_2_layout,
			R.id.search_layout_price_3_layout, R.id.search_layout_checkbox_time,
			R.id.search_txt_time_start, R.id.search_txt_time_end, R.id.search_checkbox_game_all,
			R.id.search_txt_checkbox_game_all, R.id.frag_search_result_imgbtn_goback,
			R.id.frag_search_result_imgbtn_change, R.id.search_imgbtn_close })
	public void onClick(View v) {
		// Dispatches every click bound by the @OnClick list through xUtils; the per-game row
		// controls use their own listeners instead.
		switch (v.getId()) {
		case R.id.frag_dating_text_clear:
			showClearDialog();
			break;
		case R.id.frag_dating_btn_submit:
			// Set before the request so back returns to the filters once results appear;
			// requestSearch's failure path corrects it if they never do.
			isBack = false;
			// An empty currentids asks for a fresh result set with no sellers excluded.
			setSubmintParam("");
			break;
		case R.id.search_goto_auction:
			skipActivity(AuctionUI.class);
			break;
		case R.id.search_layout_checkbox_auction:
			// The surrounding layout toggles the checkbox; its change listener recolours the
			// label.
			mCheckAuction.setChecked(!mCheckAuction.isChecked() ? true : false);
			break;
		case R.id.search_layout_checkbox_city:
			mCheckCity.setChecked(!mCheckCity.isChecked() ? true : false);
			break;
		case R.id.search_layout_checkbox_price:
			// The highlight is cleared before toggling, and when the box becomes ticked its
			// listener also empties the typed range.
			clearPriceCheckBg(0);
			mCheckPrice.setChecked(!mCheckPrice.isChecked() ? true : false);
			break;
		case R.id.search_checkbox_price_all:
			// The checkbox has toggled itself already, so only the band highlight is cleared here.
			clearPriceCheckBg(0);
			break;
		case R.id.search_layout_price_1_layout:
			clearPriceCheckBg(1);
			break;
		case R.id.search_layout_price_2_layout:
			clearPriceCheckBg(2);
			break;
		case R.id.search_layout_price_3_layout:
			clearPriceCheckBg(3);
			break;
		case R.id.search_layout_checkbox_time:
			// 点击“现在时间”监听事件
			checkNowTime();
			break;
		case R.id.search_txt_time_start:
			getTime(true);
			break;
		case R.id.search_txt_time_end:
			getTime(false);
			break;
		case R.id.search_checkbox_game_all:
			checkAllGameListener();
			break;
		case R.id.search_txt_checkbox_game_all:
			// The label toggles the box by hand and then applies the new state to every row.
			mCheckGameAll.setChecked(!mCheckGameAll.isChecked() ? true : false);
			checkAllGames(mCheckGameAll.isChecked());
			break;
		case R.id.frag_search_result_imgbtn_goback:
			// Showing the filter panel again leaves the results and the adapter in place for the
			// next search.
			mLayoutFragDatingSearch.setVisibility(View.VISIBLE);
			mLayoutFragDatingSearchResult.setVisibility(View.GONE);
			isBack = true;
			break;
		case R.id.frag_search_result_imgbtn_change:
			// 换一批: the sellers shown now are left out of the next batch.
			List<String> shownIds = new ArrayList<String>();
			// Collects the ids of the sellers now on screen from the grid's backing list.
			for (FragSearchData.FragSearchItem item : fragSearchItemList) {
				shownIds.add(item.user_id);
			}
			// List.toString gives "[12, 34]", and removing spaces sends "[12,34]"; with no results
			// shown it sends "[]".
			setSubmintParam(shownIds.toString().replace(" ", ""));
			break;
		case R.id.search_imgbtn_close:
			// Closes the activity that AppManager reports as current.
			AppManager.getAppManager().finishActivity();
			break;
		}
	}

	/**
	 * @Description 设置时间对话框
	 * @param isGetBegin
	 */
	// isGetBegin 是用来标识是开始时间还是结束时间 true =开始 false=结束
	private void getTime(final boolean isGetBegin) {
		// A new picker popup is created on each call. The positive button validates against the
		// other end of the window and closes the popup only when the value is accepted; on a
		// rejected value a toast is shown and the popup stays open.
		poPDatePicke = new PoPDateWellView(mContext, contentView);
		poPDatePicke.setFocusable(true);
		poPDatePicke.start();
		poPDatePicke.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String result = poPDatePicke.getTime();
				boolean isToday = poPDatePicke.isToday;
				// In a yyyy-MM-dd HH:mm string, characters 11 to 16 are HH:mm (shown with the "今天
				// " prefix) and characters 5 to 16 are MM-dd HH:mm; only the display text is
				// shortened, and the full string is stored.
				if (isToday) {
					result = result.substring(11, 16);
					result = "今天 " + result;
				} else {
					result = result.substring(5, 16);
				}
				if (isGetBegin) {
					String beginDate = poPDatePicke.getTime();
					// 判断开始时间是否大于结束时间
					if (!StringUtils.isEmpty(endTime)) {
						// A start is accepted when no end is set, or when it is not later than the
						// end.
						if (isValidTime(beginDate, endTime)) {
							mTxtTimeBegin.setText(result);
							beingTime = beginDate;
							// Any picked time unticks "now"; that listener only recolours the
							// label when unticked.
							mCheckTimeNow.setChecked(false);
							poPDatePicke.close();
						} else {
							UI.showToastSafe("开始时间不能大于结束时间");
						}
					} else {
						mTxtTimeBegin.setText(result);
						beingTime = beginDate;
						mCheckTimeNow.setChecked(false);
						poPDatePicke.close();
					}
					System.out.println("beingTime" + beingTime);
				} else {
					// The mirror check for the end: it is accepted when no start is set, or when
					// the start is not later than it.
					String endDate = poPDatePicke.getTime();
					// 判断结束时间是否小于开始时间
					if (!StringUtils.isEmpty(beingTime)) {
						if (isValidTime(beingTime, endDate)) {
							endTime = endDate;
							mTxtTimeEnd.setText(result);
							mCheckTimeNow.setChecked(false);
							poPDatePicke.close();
						} else {
							UI.showToastSafe("结束时间不能小于开始时间");
						}
					} else {
						endTime = endDate;
						mTxtTimeEnd.setText(result);
						mCheckTimeNow.setChecked(false);
						poPDatePicke.close();
					}
					System.out.println("endTime" + endTime);
				}
			}
		});
		poPDatePicke.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				poPDatePicke.close();
			}
		});
	}

	/**
	 * @Description 判断开始结束时间的大小 true：开始时间不大于结束时间，false：开始时间大于结束时间或无法解析
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	private boolean isValidTime(String beginTime, String endTime) {
		// Both strings are parsed with df, and the window is valid when end is at or after begin,
		// so equal times pass. Either string failing to parse gives false.
		boolean result = false;
		try {
			Date begin = df.parse(beginTime);
			Date end = df.parse(endTime);
			if (end.getTime() >= begin.getTime()) {
				result = true;
			}
		} catch (ParseException e) {
		}

		return result;
	}

	/**
	 * Returns false after consuming back to leave the results panel, and true when the key was not
	 * handled here. It uses only static state, so it works on the shared layouts.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean proceed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && !isBack) {
			mLayoutFragDatingSearch.setVisibility(View.VISIBLE);
			mLayoutFragDatingSearchResult.setVisibility(View.GONE);
			isBack = true;
		} else {
			proceed = true;
		}
		return proceed;
	}

	/**
	 * @Description 重置对话框
	 */
	public void showClearDialog() {
		// On confirm, every filter is reset: price bands, sex default, time window, the four
		// checkboxes, the typed prices, the selection map and all game rows. The loading dialog is
		// opened and closed within the same click.
		clearDialog = new MyDialogView(mContext);
		clearDialog.setTitle("是否确认重置您的筛选?", true);
		clearDialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UI.showDialog(mContext, "清除中……");
				clearPriceSelection();
				// 性别布局默认第一个
				mRadioSex.defaultSexPosition();
				// 现在时间布局重置
				mCheckTimeNow.setChecked(false);
				mTxtTimeBegin.setText("");
				mTxtTimeEnd.setText("");
				beingTime = "";
				endTime = "";
				// 复选框及价格清除
				mCheckGameAll.setChecked(false);
				mCheckCity.setChecked(false);
				mCheckAuction.setChecked(false);
				mCheckPrice.setChecked(false);
				mEditStartPricce.setText("");
				mEditEndPricce.setText("");
				// A new map is assigned before clearGameListView, so the rows and the stored state
				// are reset together.
				listGameOnClick = new HashMap<String, ChickGame>();
				clearGameListView();
				UI.closeDialog();
				clearDialog.dismiss();
			}
		});
		clearDialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearDialog.dismiss();
			}
		});
		clearDialog.setCancelable(false);
		clearDialog.show();
	}

	/**
	 * @Description 清除单个游戏选择的对话框
	 * @param gameID
	 */
	public void showCheckBoxByGameID(final int gameID) {
		// On confirm, only this game's map entry is removed; the row's checkbox and labels are not
		// touched here.
		clearCheckBoxByGameIDDialog = new MyDialogView(mContext);
		clearCheckBoxByGameIDDialog.setTitle("真的要清除当前选择么", true);
		clearCheckBoxByGameIDDialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChickGame game = listGameOnClick.get(String.valueOf(gameID));
				if (game != null) {
					listGameOnClick.remove(String.valueOf(gameID));
				}
				clearCheckBoxByGameIDDialog.dismiss();

			}
		});
		clearCheckBoxByGameIDDialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearCheckBoxByGameIDDialog.dismiss();
			}
		});
		clearCheckBoxByGameIDDialog.setCancelable(false);
		clearCheckBoxByGameIDDialog.show();
	}

	/**
	 * Turns the widgets into request fields and calls requestSearch. Sex is the radio position,
	 * city is "0" or the server's city value, reserve is a small JSON time object, price is a
	 * range text, gameinfo is a JSON array or "", and local is longitude-latitude.
	 */
	private void setSubmintParam(String currentids) {
		// ＊＊＊＊＊＊＊性别＊＊＊＊＊＊＊
		String sex = String.valueOf(mRadioSex.getPostion());
		System.out.println(mRadioSex.getPostion());
		// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊地点(城市)＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		String city = "0";
		// city stays "0" when unticked, or while searchPageItem, which is only set after the
		// search-page request succeeds, is still null.
		if (mCheckCity.isChecked() && searchPageItem != null) {
			// searchPageItem.city must be non-null once the search page has loaded.
			city = searchPageItem.city.value;
		}
		String reserve;
		// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊时间＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		// 现在时间
		if (mCheckTimeNow.isChecked()) {
			// With "now" ticked the window is cleared, giving {"isnow":1,"begin":"","end":""}.
			beingTime = "";
			endTime = "";
			StringBuffer sb = new StringBuffer();
			sb.append("\"isnow\":1,");
			sb.append("\"begin\":\"" + beingTime + "\",");
			sb.append("\"end\":\"" + endTime + "\"");
			reserve = "{" + sb.toString() + "}";
		} else {
			StringBuffer sb = new StringBuffer();
			// 截取需要提交的时间(前16位)
			if (beingTime != null && !beingTime.equals("")) {
				// Both stored times are cut to their first 16 characters and must be at least that
				// long; the cut values are also written back into the fields.
				beingTime = beingTime.substring(0, 16);
			}
			if (endTime != null && !endTime.equals("")) {
				endTime = endTime.substring(0, 16);
			}
			// 如果开始时间或结束时间有值
			if ((beingTime != null && !beingTime.equals("")) || (endTime != null && !endTime.equals(""))) {
				// Gives, for example, {"isnow":0,"begin":"<start>","end":""} when only a start was
				// picked.
				sb.append("\"isnow\":0,");
				sb.append("\"begin\":\"" + beingTime + "\",");
				sb.append("\"end\":\"" + endTime + "\"");
				reserve = "{" + sb.toString() + "}";
			} else {
				// With no window at all, the same shape is sent with both values empty and isnow
				// 0.
				beingTime = "";
				endTime = "";
				sb.append("\"isnow\":0,");
				sb.append("\"begin\":\"" + beingTime + "\",");
				sb.append("\"end\":\"" + endTime + "\"");
				reserve = "{" + sb.toString() + "}";
			}
		}
		// *****************************************金额**********************************
		String price = "";
		// "0-" for all prices. Typed bounds give "50-200"; only a start gives "50-"; only an end
		// gives "0-200"; neither gives "".
		if (mCheckPrice.isChecked()) {
			price = "0-";
		} else {
			String startPrice = mEditStartPricce.getText().toString();
			String endPrice = mEditEndPricce.getText().toString();

			if (startPrice != null && !startPrice.equals("")) {
				if (endPrice != null && !endPrice.equals("")) {
					price = startPrice + "-" + endPrice;
				} else {
					price = startPrice + "-";
				}
			} else {
				if (endPrice != null && !endPrice.equals("")) {
					price = "0-" + endPrice;
				} else {
					price = "";
				}
			}
		}
		String gameinfo;
		// *****************************************游戏信息*******************************
		if (mCheckGameAll.isChecked()) {
			// With "all games" ticked, no game filter is sent even if rows have selections.
			gameinfo = "";
		} else {
			gameinfo = setPostSearchGameinfo();
		}
		String longitude = User.getInstance().longitude;
		String latitude = User.getInstance().latitude;
		System.out.println("reserve: " + reserve);
		// Joins the user's stored longitude and latitude with "-".
		String local = longitude + "-" + latitude;
		// 丢入请求
		requestSearch(sex, city, local, price, gameinfo, currentids, reserve);
	}

	/*
	 * 获取当前游戏的所选择的选择的内容
	 */
	private String setPostSearchGameinfo() {
		// Builds a JSON array from every map entry whose select is 1, using SbumitChickGame so
		// is_select is left out. HashMap order means the array order is not fixed.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		Set<String> keys = listGameOnClick.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			ChickGame chickGame = listGameOnClick.get(key);
			// Entries with select 0 stay in the map, which keeps their ids for later, but they are
			// not sent.
			if (chickGame.select == 1) {
				SbumitChickGame sbumitChickGame = new SbumitChickGame();
				sbumitChickGame.gameId = chickGame.gameId;
				sbumitChickGame.district = chickGame.district;
				sbumitChickGame.serverId = chickGame.serverId;
				sbumitChickGame.level = chickGame.level;
				sbumitChickGame.record = chickGame.record;
				if (sbumitChickGame.toString() != null) {
					sb.append(sbumitChickGame.toString() + ",");
				}
			}
		}
		// Each element ends with a comma, so the last one is dropped. With no selected games the
		// buffer is just "[", length 1, and is left alone.
		if (sb.length() > 2) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		// "[]" has length 2, so an empty selection returns "" rather than an empty array.
		return sb.length() == 2 ? "" : sb.toString();
	}

	/**
	 * 填充游戏选项为所选中的游戏对象
	 */
	private class ChickGame {
		/**
		 * Per-game selection record stored in listGameOnClick, one per game id; an id field of 0
		 * means "全部", and gameId repeats the map key.
		 */
		public int gameId; // 选中的游戏ID

		/**
		 * Holds the chosen district id; setGameDistrictByChickGameId resets serverId to 0 when it
		 * changes.
		 */
		public int district; // 该游戏对应的服务器
		/**
		 * Holds the chosen server id within the stored district.
		 */
		public int serverId; // 该游戏对应的服务器的大区

		public int level; // 当前玩家的游戏等级

		public int record; // 当前玩家的游戏层次
		/**
		 * 1 when the game counts toward the search, 0 when unticked; only 1 is sent.
		 */
		public int select; // 是否选择游戏 1为选择了游戏

		/**
		 * Returns null unless select is 1. Otherwise it gives the same object as SbumitChickGame
		 * plus "is_select":"1", with every id quoted as text and 0 written as "".
		 */
		@Override
		public String toString() {
			if (select == 1) {
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				sb.append("\"is_select\":\"" + 1 + "\",");
				if (gameId != 0) {
					sb.append("\"game_id\":\"" + gameId + "\",");
				} else {
					sb.append("\"game_id\":\"\",");
				}

				if (district != 0) {
					sb.append("\"district_id\":\"" + district + "\",");
				} else {
					sb.append("\"district_id\":\"\",");
				}
				if (serverId != 0) {
					sb.append("\"service_id\":\"" + serverId + "\",");
				} else {
					sb.append("\"service_id\":\"\",");
				}

				if (level != 0) {
					sb.append("\"level_id\":\"" + level + "\",");
				} else {
					sb.append("\"level_id\":\"\",");
				}
				if (record != 0) {
					sb.append("\"record_id\":\"" + record + "\",");
				} else {

					sb.append("\"record_id\":\"\",");
				}

				sb.deleteCharAt(sb.length() - 1);
				sb.append("}");

				return sb.toString();
			} else {
				return null;
			}
		}
	}

	/**
	 * 提交用的游戏选项对象
	 */
	private class SbumitChickGame {
		/**
		 * Copy of a selected ChickGame without the select flag, built only to produce the
		 * submitted JSON element.
		 */
		public int gameId; // 选中的游戏ID

		public int district; // 该游戏对应的服务器
		public int serverId; // 该游戏对应的服务器的大区

		public int level; // 当前玩家的游戏等级

		public int record; // 当前玩家的游戏层次

		/**
		 * Always returns text, never null. For example, gameId 3 and district 12 with the rest 0
		 * give {"game_id":"3","district_id":"12","service_id":"","level_id":"","record_id":""}.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			if (gameId != 0) {
				sb.append("\"game_id\":\"" + gameId + "\",");
			} else {
				sb.append("\"game_id\":\"\",");
			}

			if (district != 0) {
				sb.append("\"district_id\":\"" + district + "\",");
			} else {
				sb.append("\"district_id\":\"\",");
			}
			if (serverId != 0) {
				sb.append("\"service_id\":\"" + serverId + "\",");
			} else {
				sb.append("\"service_id\":\"\",");
			}

			if (level != 0) {
				sb.append("\"level_id\":\"" + level + "\",");
			} else {
				sb.append("\"level_id\":\"\",");
			}
			if (record != 0) {
				sb.append("\"record_id\":\"" + record + "\",");
			} else {
				sb.append("\"record_id\":\"\",");
			}

			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");

			return sb.toString();

		}
	}

	class AsyncTaskGetGames extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {

			// Opening the DAO and reading the games runs off the main thread; both fields are
			// assigned here and read on the main thread in onPostExecute.
			gameDao = new GameDao(mContext);
			games = gameDao.getGames();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rows are built first, so the search-page request starts only after every game row
			// and its listeners exist.
			addGameListVIew(games);
			requstHttp();
		}
	}

	/**
	 * Both branches refill the same fragSearchItemList in place and switch to the results panel.
	 * The adapter is created on the first call and only notified on later ones, so it keeps
	 * wrapping the list the grid click reads.
	 */
	private void setDatingResult(List<FragSearchData.FragSearchItem> obj) {
		if (fragSearchResultAdapter == null) {
			fragSearchItemList.clear();
			fragSearchItemList.addAll(obj);
			fragSearchResultAdapter = new FragSearchResultAdapter(mContext, fragSearchItemList);
			gvSearchResult.setAdapter(fragSearchResultAdapter);
			mLayoutFragDatingSearch.setVisibility(View.GONE);
			mLayoutFragDatingSearchResult.setVisibility(View.VISIBLE);
		} else {
			fragSearchItemList.clear();
			fragSearchItemList.addAll(obj);
			fragSearchResultAdapter.notifyDataSetChanged();
			mLayoutFragDatingSearch.setVisibility(View.GONE);
			mLayoutFragDatingSearchResult.setVisibility(View.VISIBLE);
		}
	}
}
