/*
 * Search filter screen: it loads default filter values from the server, builds one expandable row
 * per locally stored game, and posts the chosen filters as a search. initData starts the
 * search-page request, which fills the sex and price controls and keeps searchPageItem for the
 * city value, then reads the games through GameDao and inflates a row for each. Picking a
 * district, server, level or record in a row updates a ChickGame entry in listGameOnClick, keyed
 * by the game id as a string. On submit, setSubmintParam turns the controls and those entries into
 * request parameters, and a non-empty result opens FragSearchResultUI. Whenever the window gains
 * focus before a submit, a downscaled, blurred snapshot of the main layout is faded in behind the
 * panel.
 */
package com.fenmevio.qh;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.adapter.FragSearchGameDistrictAdapter;
import com.fenmevio.qh.adapter.FragSearchGameLevelAdapter;
import com.fenmevio.qh.adapter.FragSearchGameRecordAdapter;
import com.fenmevio.qh.adapter.FragSearchGameServerAdapter;
import com.fenmevio.qh.base.BaseUI;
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
import com.fenmevio.qh.utils.FastBlur;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.MyListView;
import com.fenmevio.qh.view.RadioGroupSex;
import com.fenmevio.qh.view.SearchUserMoneySelectView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanlavia.lib.animator.AnimatorUtils;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragSearchUI extends BaseUI {
	/**
	 * Default label texts. clearGameListView writes them back into each game row, and a row's
	 * picker writes one back when its synthetic "全部" entry is chosen.
	 */
	private static final String INIT_RECORD = "战级:全部";
	private static final String INIT_LEVEL = "等级:全部";
	private static final String INIT_SERVER = "大区:全部";
	private static final String INIT_DISTRICT = "服务器:全部";
	/**
	 * Stays true until the submit button is pressed. onWindowFocusChanged rebuilds the blurred
	 * background only while it is true, so regaining focus after a submit leaves the current
	 * background in place.
	 */
	private boolean isGetBgBitmap = true;
	// 游戏列表视图
	@ViewInject(R.id.frag_search_layout_game_list)
	private LinearLayout gameListLayout;
	@ViewInject(R.id.search_checkbox_game_all)
	private CheckBox mCheckGameAll;
	@ViewInject(R.id.search_checkbox_price_all)
	private CheckBox mCheckPrice;
	@ViewInject(R.id.search_edit_start)
	private EditText mEditStartPricce;
	@ViewInject(R.id.search_edit_end)
	private EditText mEditEndPricce;
	// 初始被查询的第一个游戏名称
	@ViewInject(R.id.search_text_game)
	private TextView mTextGame;
	// 初始被查询的第一个消费名称
	@ViewInject(R.id.search_text_price)
	private TextView mTextPrice;
	@ViewInject(R.id.search_checkbox_city)
	private CheckBox mCheckCity;
	@ViewInject(R.id.id_search_filtrate_bg)
	private ImageView mSearchBg;
	@ViewInject(R.id.search_group_sex)
	private RadioGroupSex mRadioSex;
	@ViewInject(R.id.search_layout_price_1)
	private SearchUserMoneySelectView mPrice1;
	@ViewInject(R.id.search_layout_price_2)
	private SearchUserMoneySelectView mPrice2;
	@ViewInject(R.id.search_layout_price_3)
	private SearchUserMoneySelectView mPrice3;
	/**
	 * Replaced by the result of gameDao.getGames() in getGames; each entry becomes one row in
	 * gameListLayout.
	 */
	private List<Game> games = new ArrayList<Game>();
	private GameDao gameDao;
	/**
	 * The four picker lists are rebuilt from the database each time a row's picker header is
	 * clicked. Each list is also stored as the tag of the clicked header layout, and the matching
	 * item listener reads it back from there.
	 */
	private List<GameDistrict> gameDistricts;
	private List<GameService> gameServices;
	private List<GameLevel> gameLevels;
	private List<GameRecord> gameRecords;
	// 查询页面的相关数据
	private SearchPage.SearchPageItem searchPageItem;

	/**
	 * Static, so the last blurred background bitmap stays referenced after this screen is gone;
	 * each focus pass with isGetBgBitmap set replaces it.
	 */
	public static Bitmap overlay;
	private LinearLayout mBitmapBgParent;

	private MyDialogView clearDialog;
	private MyDialogView clearCheckBoxByGameIDDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.frag_search);
		ViewUtils.inject(this);
		UI.showDialog(mContext, "正在加载数据");
		// Casts the static MainUI.mainContext, so the main activity must already exist when this
		// screen is created.
		mBitmapBgParent = (LinearLayout) ((MainUI) MainUI.mainContext)
				.findViewById(R.id.id_main_layout);
		gameDao = new GameDao(this);
		// Measuring with zero specs, which are UNSPECIFIED, gives mSearchBg a measured size before
		// layout; onWindowFocusChanged uses that size for the blur bitmap.
		mSearchBg.measure(0, 0);
	}

	@Override
	protected void initData() {
		// The request is asynchronous. The game rows are built from the database straight away,
		// and the price and sex controls are filled in later, when the callback runs.
		requstHttp();
		gameDao = new GameDao(mContext);
		getGames();
		// The loading dialog closes after a fixed one-second pause, independent of the
		// search-page request started above; the main thread goes on meanwhile.
		UI.postDelayed(new Runnable() {
			@Override
			public void run() {
				UI.closeDialog();
			}
		}, 1000);
	}

	/**
	 * 请求查询页面的数据
	 */
	private void requstHttp() {
		// On success, searchPageItem keeps the response data for setSubmintParam, which reads the
		// city value from it; the sex group and the three price views are set from the same data.
		// If the data is null, nothing is changed and city stays unavailable. On failure, only a
		// toast is shown.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send(
				"http://api.search.example/api/lbs/searchpage", params, false,
				new MyRequestCallBack<SearchPage>() {
					@Override
					public void onSuccess(SearchPage obj) {
						searchPageItem = obj.data;
						if (searchPageItem != null) {
							mRadioSex.init(obj.data.sextype);
							SearchPage.Price price = searchPageItem.price;
							List<SearchPage.ProportionItem> proportion = price.proportion;
							setPrice(proportion);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	/**
	 * 设置默认的请求返回的消费额度数据
	 */
	private void setPrice(List<SearchPage.ProportionItem> proportions) {
		// Expects at least three proportion entries; a shorter list throws
		// IndexOutOfBoundsException, and entries past the third are ignored.
		SearchPage.ProportionItem item1 = proportions.get(0);
		SearchPage.ProportionItem item2 = proportions.get(1);
		SearchPage.ProportionItem item3 = proportions.get(2);
		mPrice1.setMoney(item1.price);
		mPrice1.setSelect(item1.proportion);
		mPrice2.setMoney(item2.price);
		mPrice2.setSelect(item2.proportion);
		mPrice3.setMoney(item3.price);
		mPrice3.setSelect(item3.proportion);
	}

	/**
	 * 发送post请求开始搜索，并且请求的数据成功回来后，跳转到搜索结果的页面
	 * 
	 * @param sex
	 * @param city
	 * @param local
	 * @param price
	 * @param gameInfo
	 */
	private void requestSearch(final String sex, final String city,
			final String local, final String price, final String gameInfo) {
		// currentids is sent empty and offset is fixed at "9". sex, city, local, price and
		// gameinfo come from setSubmintParam.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("city", city);
		params.addBodyParameter("local", local);
		params.addBodyParameter("price", price);
		params.addBodyParameter("gameinfo", gameInfo);
		params.addBodyParameter("currentids", "");
		params.addBodyParameter("offset", "9");
		HttpManager.getInstance().send(
				"http://api.search.example/api/lbs/searchresult", params, true,
				new MyRequestCallBack<FragSearchData>() {
					@Override
					public void onSuccess(FragSearchData obj) {
						// When results come back, the same five search parameters go into the
						// bundle next to the results, so the result screen has the query that
						// produced them. The cast to Serializable requires the list implementation
						// in obj.data to be serializable. A null response or an empty list only
						// shows a toast.
						if (obj != null && obj.data.size() > 0) {
							Bundle data = new Bundle();
							data.putString("sex", sex);
							data.putString("city", city);
							data.putString("local", local);
							data.putString("price", price);
							data.putString("gameInfo", gameInfo);
							data.putSerializable("searchResult",
									(Serializable) obj.data);
							skipActivity(FragSearchResultUI.class, data);
						} else {
							Toast.makeText(mContext, "搜索不到您要的结果", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	/**
	 * 封装item数据解析为键值
	 */
	protected void parserSearch(Search obj) {
		// 性别
		mRadioSex.init(obj.data.sextype);
		// 城市
		mCheckCity.setText(obj.data.city.name);
		// 消费类型
		mTextPrice.setText(obj.data.price.name);
		// Reads the first three proportion entries, the same layout setPrice expects, but converts
		// each value with String.valueOf before passing it.
		mPrice1.setMoney(String.valueOf(obj.data.price.proportion.get(0).price));
		mPrice1.setSelect(String.valueOf(obj.data.price.proportion.get(0).proportion));
		mPrice2.setMoney(String.valueOf(obj.data.price.proportion.get(1).price));
		mPrice2.setSelect(String.valueOf(obj.data.price.proportion.get(1).proportion));
		mPrice3.setMoney(String.valueOf(obj.data.price.proportion.get(2).price));
		mPrice3.setSelect(String.valueOf(obj.data.price.proportion.get(2).proportion));
		// 游戏
		mTextGame.setText(obj.data.game.get(0).name);
		// 开始解析游戏数据
		gameList.clear();
		for (Search.SearchList listItem : obj.data.game) {
			ArrayList<Search.SearchList> theCurList = new ArrayList<Search.SearchList>();
			Search.SearchList curLists = null;
			// Walks the chain. Example: game list A has items and curIndex 1; item 1's data is
			// list B with items and curIndex 0; that item's data is null, so the loop ends with
			// [A, B]. A list without items ends the walk and is not added, so a top-level entry
			// with no items adds an empty list.
			do {
				if (curLists == null) {
					curLists = listItem;
				}
				// 没有子项时停止遍历
				if (curLists.item == null || curLists.item.size() == 0) {
					break;
				}
				theCurList.add(curLists);
				// 得到list指定的连接
				Search.SearchItem item = curLists.item.get(curLists.curIndex);
				curLists = item.data;
			} while (curLists != null && curLists.item != null);
			gameList.add(theCurList);
		}
	}

	/**
	 * One inner list per top-level game from the last parserSearch call. Each inner list holds the
	 * chain of lists selected through curIndex, outermost first.
	 */
	public List<List<Search.SearchList>> gameList = new ArrayList<List<Search.SearchList>>();

	/**
	 * 动态加载界面数据
	 */
	public void getGames() {
		// Rows are added to gameListLayout without removing existing ones, so each call adds one
		// more row per game.
		games = gameDao.getGames();
		// 添加View的游戏列表显示
		addGameListVIew(games);
	}

	/**
	 * 清除游戏列表数据
	 */
	private void clearGameListView() {
		// Only children whose tag is non-null are treated as game rows; addGameListVIew tags every
		// row with its game id. Unchecking a box that was checked fires that row's checkbox
		// listener, which writes an entry with isSubmit false into listGameOnClick.
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				((TextView) view
						.findViewById(R.id.frag_search_id_tex_gamedistrict_show))
						.setText(INIT_DISTRICT);
				((TextView) view
						.findViewById(R.id.frag_search_id_tex_gameserver_show))
						.setText(INIT_SERVER);
				((TextView) view
						.findViewById(R.id.frag_search_id_tex_gamelevel_show))
						.setText(INIT_LEVEL);
				((TextView) view
						.findViewById(R.id.frag_search_id_tex_gamerecord_show))
						.setText(INIT_RECORD);
				((CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name))
						.setChecked(false);
			}
		}
	}

	/**
	 * 设置游戏全选状态
	 */
	private void checkAllGameListener() {
		// Called from onClick after the checkbox has already toggled itself, so isChecked()
		// returns the new state.
		boolean isCheck = mCheckGameAll.isChecked();
		checkAllGames(isCheck);
	}

	/**
	 * 全选游戏选按钮选中
	 */
	private void checkAllGames(boolean isCheck) {
		// Each setChecked call fires that row's listener. Example with three unchecked rows and
		// "check all": after row 1 is checked, row 2 is still unchecked, so the listener sets
		// mCheckGameAll to false; after row 3, every box is checked and it is set back to true.
		// setChecked does not trigger onClick, so this does not loop.
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				CheckBox gameCheckBox = (CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name);
				gameCheckBox.setChecked(isCheck);
			}
		}
	}

	/**
	 * 判断游戏的CheckBox选中的状态
	 * 
	 * @return
	 */
	private boolean isCheckAllGameBox() {
		// Returns true only if every game row's checkbox is checked, and also when there are no
		// game rows. The loop stops at the first unchecked box.
		boolean checkAllState = true;
		for (int x = 0; x < gameListLayout.getChildCount(); x++) {
			LinearLayout view = (LinearLayout) gameListLayout.getChildAt(x);
			if (view.getTag() != null) {
				CheckBox gameCheckBox = (CheckBox) view
						.findViewById(R.id.frag_search_id_cbx_game_name);
				if (!gameCheckBox.isChecked()) {
					checkAllState = false;
					break;
				} else {
					checkAllState = true;
				}
			}
		}
		return checkAllState;
	}

	/**
	 * 添加游戏列表视图
	 * 
	 * @param games
	 */
	private void addGameListVIew(List<Game> games) {
		// Each game gets its own inflated row. Its listeners capture the final locals below, so
		// each row's pickers and labels act only on that row's game.
		for (final Game game : games) {
			View gameView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_frag_search2, null);
			// The Integer id tag marks the view as a game row for clearGameListView, checkAllGames
			// and isCheckAllGameBox.
			gameView.setTag(game.getId());
			final CheckBox checkBox = (CheckBox) gameView
					.findViewById(R.id.frag_search_id_cbx_game_name);
			checkBox.setText(game.getGameName());
			LinearLayout drawerLayoutBtn = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_btn_drawer);
			final TextView drawerTxt = (TextView) gameView
					.findViewById(R.id.frag_search_id_text_drawer);
			final LinearLayout drawerLayout = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_drawer);
			drawerLayoutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The drawer label text also holds the open or closed state: when it reads
					// "收起" the drawer is hidden and the label changes, otherwise the drawer is
					// shown.
					if (drawerTxt.getText().toString().equals("收起")) {
						drawerTxt.setText("展开");
						drawerLayout.setVisibility(View.GONE);
					} else {
						drawerTxt.setText("收起");
						drawerLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			// 获取大区，服务器，等级和战级布局
			LinearLayout layoutGameDistrict = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamedistrict_show);
			// These string tags are placeholders. The first click on a header replaces its tag
			// with the loaded list, and the item listeners cast the parent's tag to a list, so an
			// item can be picked only after its header has been clicked.
			layoutGameDistrict.setTag("layoutGameDistrict");
			LinearLayout layoutGameServer = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gameserver_show);
			layoutGameServer.setTag("layoutGameServer");
			LinearLayout layoutGameLevel = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamelevel_show);
			layoutGameLevel.setTag("layoutGameLevel");
			LinearLayout layoutGameRecord = (LinearLayout) gameView
					.findViewById(R.id.frag_search_id_layout_gamerecord_show);
			layoutGameRecord.setTag("layoutGameRecord");
			// 获取大区，服务器，等级和战级文本
			final TextView txtGameDistrict = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamedistrict_show);
			txtGameDistrict.setTag(game.getId());
			final MyListView lvGameDistrict = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamedistrict);
			lvGameDistrict.setTag("lvGameDistrict");
			final TextView txtGameServer = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gameserver_show);
			txtGameServer.setTag(game.getId());
			final MyListView lvGameServer = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gameserver);
			lvGameServer.setTag("lvGameServer");
			final TextView txtGameLevel = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamelevel_show);
			txtGameLevel.setTag(game.getId());
			final MyListView lvGameLevel = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamelevel);
			lvGameLevel.setTag("lvGameLevel");
			final TextView txtGameRecord = (TextView) gameView
					.findViewById(R.id.frag_search_id_tex_gamerecord_show);
			txtGameRecord.setTag(game.getId());
			final MyListView lvGameRecord = (MyListView) gameView
					.findViewById(R.id.frag_search_id_lv_gamerecord);
			lvGameRecord.setTag("lvGameRecord");

			// 游戏列表中游戏的选择状态，即CheckBox的状态
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton checkBoxBtn,
						boolean isCheck) {
					// The local ChickGame below shadows the captured Game, so the id is read
					// first. Either branch keeps the entry's isSubmit the same as the checkbox; an
					// entry is created if none exists yet.
					int gameId = game.getId();
					ChickGame game = listGameOnClick.get(String
							.valueOf(gameId));
					if (isCheck) {
						// Checking a box sets the "all" box only when every row is now checked.
						// Unchecking one always clears it, further down.
						boolean checkAllState = isCheckAllGameBox();
						mCheckGameAll.setChecked(checkAllState);
						if (game != null && game.gameId == gameId) {
							game.isSubmit = true;
							listGameOnClick.put(String.valueOf(gameId), game);
						} else {
							game = new ChickGame();
							game.gameId = gameId;
							game.isSubmit = true;
							listGameOnClick.put(String.valueOf(gameId), game);
						}
					} else {
						if (game != null && game.gameId == gameId) {
							game.isSubmit = false;
							listGameOnClick.put(String.valueOf(gameId), game);
						} else {
							game = new ChickGame();
							game.gameId = gameId;
							game.isSubmit = false;
							listGameOnClick.put(String.valueOf(gameId), game);
						}
						System.out.println("false");
						mCheckGameAll.setChecked(false);
					}
				}
			});
			// 大区按钮点击事件
			layoutGameDistrict.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GameDistrict district = null;
					// A synthetic entry with id 0 is put first. ChickGame.toString writes 0 as an
					// empty string, so choosing it means no district filter. Because this entry is
					// always present, the list size is at least 1.
					gameDistricts = new ArrayList<GameDistrict>();
					district = new GameDistrict();
					district.setDistrictName("全部");
					district.setId(0);
					district.setGameId(String.valueOf(game.getId()));
					gameDistricts.add(0, district);
					gameDistricts.addAll(gameDao.getDistrictByGameId(game.getId()));
					if (gameDistricts.size() > 0) {
						FragSearchGameDistrictAdapter districtAdapter = new FragSearchGameDistrictAdapter(
								mContext, gameDistricts);
						lvGameDistrict.setAdapter(districtAdapter);
						lvGameDistrict.setVisibility(View.VISIBLE);
						lvGameServer.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项",
								Toast.LENGTH_SHORT).show();
					}
					// The list is stored on the clicked header layout. lvGameDistrict's item
					// listener reads it as the tag of its own parent, so the list view must sit
					// directly inside this layout.
					arg0.setTag(gameDistricts);
				}
			});
			lvGameDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// The position indexes the tagged list, which is the same list the adapter was
					// built from, so position 0 is always the synthetic entry.
					LinearLayout view = (LinearLayout) arg0.getParent();
					ArrayList<GameDistrict> list = (ArrayList<GameDistrict>) view
							.getTag();
					GameDistrict gameDistrict = list.get(position);
					if(gameDistrict.getDistrictName().equals("全部")){
						txtGameDistrict.setText(INIT_DISTRICT);
						// For the synthetic entry the game id is parsed from the string set when
						// the list was built, and district 0 is stored.
						setGameDistrictByChickGameId(Integer.parseInt(gameDistrict.getGameId()), 0);
					} else {
						txtGameDistrict.setText(gameDistrict.getDistrictName());
						setGameDistrictByChickGameId(Integer.parseInt(gameDistrict.getGameId()), gameDistrict.getId());
					}
					// isDistrictChanged is only true when an existing entry's district actually changed.
					// In that case the shown server label goes back to "all".
					if(isDistrictChanged){
						txtGameServer.setText(INIT_SERVER);
					}
					lvGameDistrict.setVisibility(View.GONE);
					// If the box was unchecked, this fires the checkbox listener, which sets
					// isSubmit on the entry just written and may update the "all" box.
					checkBox.setChecked(true);
				}
			});

			// 服务器点击事件
			layoutGameServer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Servers are queried for the district currently stored for this game, which
					// is 0 when none has been picked.
					int districtId = getGameDistrictByChickId(game.getId());
					gameServices = new ArrayList<GameService>();
					GameService gameService = new GameService();
					gameService.setGameId(game.getId());
					gameService.setDistrictId(0);
					gameService.setServiceName("全部");
					gameService.setId(0);
					gameServices.add(0, gameService );
					gameServices.addAll(gameDao.getServiceByGameIdOrDistrictId(game.getId(), districtId));
					if (gameServices.size() > 0) {
						FragSearchGameServerAdapter serverAdapter = new FragSearchGameServerAdapter(mContext,gameServices);
						lvGameServer.setAdapter(serverAdapter);
						lvGameServer.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项", Toast.LENGTH_SHORT).show();
					}
					arg0.setTag(gameServices);
				}
			});
			lvGameServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					List<GameService> list = (ArrayList<GameService>) view.getTag();
					GameService gameService = list.get(position);
					// The stored district is passed back so setGameServerByChickGameIdDistrictID
					// finds its district check matching and updates the existing entry in place;
					// with no entry, a new one is created with district 0.
					int district = getGameDistrictByChickId(gameService.getGameId());
					System.out.println(district);
					setGameServerByChickGameIdDistrictID(gameService.getGameId(), district, gameService.getId());
					if(gameService.getServiceName().equals("全部")){
						txtGameServer.setText(INIT_SERVER);
					} else {
						txtGameServer.setText(gameService.getServiceName());
					}
					lvGameServer.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			// 等级点击事件
			layoutGameLevel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same pattern as the district picker: a synthetic id-0 entry is put first,
					// followed by this game's levels from the database.
					gameLevels = new ArrayList<GameLevel>();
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
						lvGameLevel.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameServer.setVisibility(View.GONE);
						lvGameRecord.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项",
								Toast.LENGTH_SHORT).show();
					}
					arg0.setTag(gameLevels);
				}
			});
			lvGameLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					List<GameLevel> list = (List<GameLevel>) view.getTag();
					GameLevel gameLevel = list.get(position);
					// Uses the game id carried by the picked level; the synthetic entry stores
					// level 0, which toString writes as empty.
					setGameLevelByChickGameId(gameLevel.getGameId(),
							gameLevel.getId());
					if(gameLevel.getLevelName().equals("全部")){
						txtGameLevel.setText(INIT_LEVEL);
					} else {
						txtGameLevel.setText(gameLevel.getLevelName());
					}
					lvGameLevel.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			// 战级点击事件
			layoutGameRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same pattern again for records: the synthetic id-0 entry is put first and
					// the list is kept as the header's tag.
					gameRecords = new ArrayList<GameRecord>();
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
						lvGameRecord.setVisibility(View.VISIBLE);
						lvGameDistrict.setVisibility(View.GONE);
						lvGameServer.setVisibility(View.GONE);
						lvGameLevel.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, "暂时没有您想要的选项",
								Toast.LENGTH_SHORT).show();
					}
					arg0.setTag(gameRecords);

				}
			});
			lvGameRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					LinearLayout view = (LinearLayout) arg0.getParent();
					ArrayList<GameRecord> list = (ArrayList<GameRecord>) view
							.getTag();
					GameRecord gameRecord = list.get(position);
					// Stores the record on this row's game entry; the checkBox.setChecked(true)
					// below sets isSubmit through the checkbox listener when the box was
					// unchecked.
					setGameRecordByChickGameId(game.getId(),
							gameRecord.getId());
					if(gameRecord.getRecordName().equals("全部")){
						txtGameRecord.setText(INIT_RECORD);
					} else {
						txtGameRecord.setText(gameRecord.getRecordName());
					}
					lvGameRecord.setVisibility(View.GONE);
					checkBox.setChecked(true);
				}
			});

			// 将游戏添加到游戏列表页面中
			gameListLayout.addView(gameView);
		}
	}

	/**
	 * Written only by setGameDistrictByChickGameId and read right after it by the district item
	 * listener to decide whether to reset the server label.
	 */
	private boolean isDistrictChanged = false;
	/**
	 * 封装服务器的数据实体类
	 * 
	 * @param gameID
	 * @param districtID
	 */
	private void setGameDistrictByChickGameId(int gameID, int districtID) {
		// Example: the entry has district 3 and server 12, and district 5 is picked, so the
		// district becomes 5, the server goes back to 0 and the flag becomes true. Picking 3 again
		// changes nothing and leaves the flag false. With no entry yet, a new one is made and the
		// flag stays false.
		isDistrictChanged = false;
		ChickGame game = listGameOnClick.get(String.valueOf(gameID));
		if (game != null && game.gameId == gameID) {
			if(game.district != districtID){
				isDistrictChanged = true;
				game.district = districtID;
				game.serverId = 0;
				game.isSubmit = true;
				listGameOnClick.put(String.valueOf(gameID), game);
			}
		} else {
			game = new ChickGame();
			game.gameId = gameID;
			game.district = districtID;
			game.isSubmit = true;
			listGameOnClick.put(String.valueOf(gameID), game);
		}
	}
	
	/**
	 * 以游戏ID获取大区ID
	 * @param gameID
	 */
	private int getGameDistrictByChickId(int gameID){
		// Returns 0 when there is no entry, which the server query and the server setter treat as
		// no district.
		int district = 0;
		ChickGame game = listGameOnClick.get(String.valueOf(gameID));
		if (game != null && game.gameId == gameID) {
			district = game.district;
		}
		return district;
	}

	/**
	 * 封装游戏服务器的数据实体类
	 * 
	 * @param gameID
	 * @param districtID
	 */
	private void setGameServerByChickGameIdDistrictID(int gameID,
			int districtID, int serverID) {
		// If the entry exists with the same district, it is changed in place, which needs no put
		// because the map holds that object. Otherwise a new entry replaces it, with level and
		// record back to 0.
		ChickGame game = listGameOnClick.get(String.valueOf(gameID));
		if (game != null && game.gameId == gameID && game.district == districtID) {
			game.serverId = serverID;
			game.isSubmit = true;
		} else {
			game = new ChickGame();
			game.gameId = gameID;
			game.district = districtID;
			game.serverId = serverID;
			game.isSubmit = true;
			listGameOnClick.put(String.valueOf(gameID), game);
		}
	}

	/**
	 * 封装等级的数据实体类
	 * 
	 * @param gameID
	 * @param levelID
	 */
	private void setGameLevelByChickGameId(int gameID, int levelID) {
		// Updates the level in place on an existing entry, keeping its other fields; otherwise it
		// creates an entry holding only the game and level.
		ChickGame game = listGameOnClick.get(String.valueOf(gameID));
		if (game != null && game.gameId == gameID) {
			game.level = levelID;
			game.isSubmit = true;
		} else {
			game = new ChickGame();
			game.gameId = gameID;
			game.level = levelID;
			game.isSubmit = true;
			listGameOnClick.put(String.valueOf(gameID), game);
		}
	}

	/**
	 * 封装战级的数据实体类
	 * 
	 * @param gameID
	 * @param recordID
	 */
	private void setGameRecordByChickGameId(int gameID, int recordID) {
		// Unlike the other setters, this leaves isSubmit unchanged, so a newly created entry
		// starts with isSubmit false until the checkbox listener sets it.
		ChickGame game = listGameOnClick.get(String.valueOf(gameID));
		if (game != null && game.gameId == gameID) {
			game.record = recordID;
		} else {
			game = new ChickGame();
			game.gameId = gameID;
			game.record = recordID;
			listGameOnClick.put(String.valueOf(gameID), game);
		}
	}

	// 游戏实体类，封装的用于选择过滤数据的实体
	private class ChickGame {
		public int gameId;
		public int district;
		public int serverId;
		public int level;
		public int record;
		public boolean isSubmit;

		@Override
		public String toString() {
			if (isSubmit) {
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				if (gameId != 0) {
					sb.append("\"game_id\":" + "\"" + gameId + "\"" + ",");
				} else {
					sb.append("\"game_id\":" + "\"\"" + ",");
				}
				if (district != 0) {
					sb.append("\"district_id\":" + "\"" + district + "\"" + ",");
				} else {
					sb.append("\"district_id\":" + "\"\"" + ",");
				}
				if (serverId != 0) {
					sb.append("\"service_id\":" + "\"" + serverId + "\"" + ",");
				} else {
					sb.append("\"service_id\":" + "\"\"" + ",");
				}
				if (level != 0) {
					sb.append("\"level_id\":" + "\"" + level + "\"" + ",");
				} else {
					sb.append("\"level_id\":" + "\"\"" + ",");
				}
				if (record != 0) {
					sb.append("\"record_id\":" + "\"" + record + "\"" + ",");
				} else {
					sb.append("\"record_id\":" + "\"\"" + ",");
				}
				// Drops the trailing comma left by the last field before the closing brace.
				sb.deleteCharAt(sb.length() - 1);
				sb.append("}");
				return sb.toString();
			}
			return null;
		}
	}

	// 确定提交的动态监听
	@Override
	@OnClick({ R.id.search_checkbox_game_all, R.id.search_imgbtn_close,
			R.id.search_text_clear, R.id.search_btn_submit })
	public void onClick(View v) {
		// The four ids are bound through xUtils' @OnClick annotation, set up by ViewUtils.inject
		// in initView.
		switch (v.getId()) {
		case R.id.search_checkbox_game_all:
			checkAllGameListener();
			break;
		case R.id.search_imgbtn_close:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.search_text_clear:
			showClearDialog();
			break;
		case R.id.search_btn_submit:
			// Cleared before the search request, so the focus change when returning from the
			// result screen does not rebuild the background.
			isGetBgBitmap = false;
			setSubmintParam();
			break;
		default:
			break;
		}
	}

	public void showClearDialog() {
		clearDialog = new MyDialogView(this);
		clearDialog.setTitle("真的要清除数据", true);
		clearDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The map is replaced before clearGameListView runs. Rows that get unchecked then
				// write isSubmit-false entries into the new map; those produce null in toString
				// and are left out of gameinfo.
				mCheckGameAll.setChecked(false);
				mCheckCity.setChecked(false);
				mCheckPrice.setChecked(false);
				mEditStartPricce.setText("");
				mEditEndPricce.setText("");
				listGameOnClick = new HashMap<String, ChickGame>();
				clearGameListView();
				clearDialog.dismiss();
			}
		});
		clearDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearDialog.dismiss();
			}
		});
		clearDialog.setCancelable(false);
		clearDialog.show();
	}

	/**
	 * 根据游戏ID清除相应的CheckBox
	 * 
	 * @param gameID
	 */
	public void showCheckBoxByGameID(final int gameID) {
		clearCheckBoxByGameIDDialog = new MyDialogView(mContext);
		clearCheckBoxByGameIDDialog.setTitle("真的要清除当前选择么", true);
		clearCheckBoxByGameIDDialog
				.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Removes only the map entry for this game; the row's checkbox and labels
						// keep their current state.
						ChickGame chickGame = listGameOnClick.get(String.valueOf(gameID));
						if (chickGame != null) {
							listGameOnClick.remove(String.valueOf(gameID));
						}
						clearCheckBoxByGameIDDialog.dismiss();
					}
				});
		clearCheckBoxByGameIDDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearCheckBoxByGameIDDialog.dismiss();
			}
		});
		clearCheckBoxByGameIDDialog.setCancelable(false);
		clearCheckBoxByGameIDDialog.show();
	}

	/**
	 * Keyed by String.valueOf(gameId). Being a HashMap, its iteration order sets the order of
	 * entries in gameinfo, which is not the row order on screen.
	 */
	Map<String, ChickGame> listGameOnClick = new HashMap<String, ChickGame>();

	/**
	 * 设置故选项提交参数
	 */
	private void setSubmintParam() {
		// Price rules: if the all-price box is checked, the value is "0-". Otherwise both fields
		// give "start-end", only a start gives "start-", only an end gives "0-end", and neither
		// gives "". Example: start "50" with an empty end sends "50-".
		String sex = String.valueOf(mRadioSex.getPostion());
		System.out.println(mRadioSex.getPostion());
		// "0" is sent when the city box is unchecked, or while searchPageItem, which is only set
		// after the search-page request succeeds, is still null.
		String city = "0";
		if (mCheckCity.isChecked() && searchPageItem != null) {
			city = searchPageItem.city.value;
		}
		String price = "";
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
					price = "0" + "-" + endPrice;
				}
			}

		}
		System.out.println("price: " + price + "  city: " + city);
		String gameinfo = setPostSearchGameinfo();
		String longitude = User.getInstance().longitude;
		String latitude = User.getInstance().latitude;
		// The user's stored coordinates are joined as "[longitude-latitude]", for example
		// "[116.3-39.9]".
		String local = "[" + longitude + "-" + latitude + "]";

		// 提交参数设置完毕后，发送粗请求开始搜索
		requestSearch(sex, city, local, price, gameinfo);
		System.out.println("gameinfo  " + gameinfo);
	}

	/**
	 * 迭代游戏提交的参数
	 * 
	 * @return
	 */
	private String setPostSearchGameinfo() {
		// 游戏选项的总的数据
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (Iterator<String> it = listGameOnClick.keySet().iterator(); it
				.hasNext();) {
			String key = it.next();
			ChickGame chickGame = listGameOnClick.get(key);
			if (chickGame.toString() != null) {
				sb.append(chickGame.toString() + ",");
			}
		}
		// "[" alone has length 1, so any length above 2 means at least one entry and a trailing
		// comma to remove.
		if (sb.length() > 2) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		if (sb.length() == 2) {
			return "";
		}
		return sb.toString();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus gain while isGetBgBitmap is true takes a fresh snapshot of the main layout.
		// The overlay is 1/12 of mSearchBg's measured size; for example 720 by 1280 gives (int) 60
		// by (int) 106.6 = 106. The canvas is shifted by mSearchBg's left and top divided by 12
		// and scaled by 1/12, so only the part of the snapshot behind mSearchBg fills the small
		// bitmap. FastBlur then blurs it with radius 2.
		if (hasFocus) {
			if (isGetBgBitmap) {
				mBitmapBgParent.setDrawingCacheEnabled(true);
				mBitmapBgParent.buildDrawingCache();
				Bitmap bitmapBg = mBitmapBgParent.getDrawingCache();
				float scaleFactor = 12f;// 缩放倍数
				float radius = 2f;// 模糊半径
				overlay = Bitmap
						.createBitmap(
								(int) (mSearchBg.getMeasuredWidth() / scaleFactor),
								(int) (mSearchBg.getMeasuredHeight() / scaleFactor),
								Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(overlay);
				canvas.translate(-mSearchBg.getLeft() / scaleFactor,
						-mSearchBg.getTop() / scaleFactor);
				canvas.scale(1 / scaleFactor, 1 / scaleFactor);
				Paint paint = new Paint();
				paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(bitmapBg, 0, 0, paint);
				overlay = FastBlur.doBlur(overlay, (int) radius, true);
				mSearchBg.setBackgroundDrawable(new BitmapDrawable(mContext
						.getResources(), overlay));
				// The drawing cache is released once the snapshot has been drawn into overlay; the
				// blurred bitmap is what the background keeps.
				mBitmapBgParent.destroyDrawingCache();
				mSearchBg.setVisibility(View.VISIBLE);
				// The background is made visible first and then faded from alpha 0 to 1 over 1500
				// ms.
				ObjectAnimator animator = AnimatorUtils
						.alpha(mSearchBg, 0, 1f);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
				System.out.println("bitmapBg" + getBitmapSize(bitmapBg));
				
				animator.setDuration(1500);
				animator.start();
			}
		}
	}
	/**
	  * 获取Bitmap的大小
	  */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int getBitmapSize(Bitmap bitmap){
	    // Picks the byte count the running platform offers: allocation size from KITKAT on, which
	    // can be larger than the pixel data when a bitmap is reused, byte count from HONEYCOMB_MR1
	    // on, and row bytes times height before that. In this class its only caller is the debug
	    // print in onWindowFocusChanged.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        return bitmap.getAllocationByteCount();
	    }
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        return bitmap.getByteCount();
	    }
	    return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
