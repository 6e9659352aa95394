/*
 * Drives the home screen that lists online sellers. It pages through a seller endpoint and shows
 * the results in a grid or a list, with an optional slide banner above them. httpRequest fetches
 * one page, and on success parserData replaces or extends mHomeItems, the single list both
 * adapters read. The pull-to-refresh mode tracks whether more pages remain. Two broadcast
 * receivers are registered on the static homeContext: one toggles the auction button and its
 * badge, the other retitles the bar from a connectivity broadcast that getIsNetWork sends in
 * onStart.
 */
package com.fenmevio.qh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenmevio.qh.AuctionUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.OneDollarUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.RegisterClauseUI;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.adapter.HomeGridAdapter;
import com.fenmevio.qh.adapter.HomeListAdapter;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.Home;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.MyGridView;
import com.fenmevio.qh.view.RollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.ScreenUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	/**
	 * Private action shared by getIsNetWork, which sends it, and NetWorkCheckReceiver, which
	 * listens for it.
	 */
	private final String ACTION_NAME = "com.fenmevio.qh.receiver.NetWrokingReceiver";
	/**
	 * Set from mContext in initView and used for every receiver register, unregister and
	 * broadcast, so those calls need initView to have run first.
	 */
	public static Context homeContext;
	public static final String MEMBER_ID = "member_id";
	public static final String AUCTION_NEW = "auction_new";
	@ViewInject(R.id.home_viewpager)
	private RollViewPager mViewPager;

	@ViewInject(R.id.home_grid)
	private MyGridView mGridView;

	@ViewInject(R.id.home_list)
	private MyGridView mListView;

	@ViewInject(R.id.home_dot_ll)
	private LinearLayout mDotll;

	@ViewInject(R.id.titlebar_imgbtn_auction_re)
	private RelativeLayout mReAuction;

	@ViewInject(R.id.titlebar_img_is_auction_new)
	private ImageView mImgAuctionNew;

	@ViewInject(R.id.id_home_pull_scrollview)
	private PullToRefreshScrollView mPullToRefreshScrollView;

	@ViewInject(R.id.home_data_text_empty)
	private TextView mTextDataEmpty;

	/**
	 * Backing list handed to both adapters; items are cleared or appended here and both adapters
	 * are notified, so grid and list show the same sellers and click positions index into it.
	 */
	private List<Home.HomeItem> mHomeItems = new ArrayList<Home.HomeItem>();
	private HomeGridAdapter mGridAdapter;
	private HomeListAdapter mListAdapter;
	/**
	 * Last page loaded successfully; only onSuccess updates it, so a failed pull-up leaves it
	 * unchanged and the next pull-up asks for the same page again.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total pages reported by the server; pull-up loads a further page only while this exceeds
	 * mCurrentPage.
	 */
	private int mPageCount = 1;

	@ViewInject(R.id.titlebar)
	private RelativeLayout mTitleBar;

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	/**
	 * Starts false with the grid shown; true means the list view is visible and the grid hidden.
	 */
	private boolean mIsGrid;
	View homeView;

	/**
	 * Inflates the layout, binds annotated views and listeners, starts with only the grid visible
	 * and registers the auction receiver; the network receiver is left to onStart.
	 */
	@Override
	protected View initView(LayoutInflater inflater) {
		homeView = inflater.inflate(R.layout.frag_home, null);
		ViewUtils.inject(this, homeView);
		ViewUtils.inject(this, mStateView);
		this.initTitle(homeView, "优玩", 1, true);
		homeContext = mContext;
		mGridView.setOnItemClickListener(new OnItemClick());
		mListView.setOnItemClickListener(new OnItemClick());
		mStateView.setOnErrorReloadListener(this);
		mListView.setVisibility(View.GONE);

		mStateView.setEmptyText("暂无在线卖家");
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListenerInviteList());
		registerAuctionNewReceiver();
		return homeView;
	}

	@Override
	protected void initData() {
		httpRequest(mCurrentPage, true, false);
	}

	/**
	 * The toggle flips mIsGrid, swaps which view is visible and shows the icon for the other mode,
	 * e.g. the first tap shows the list with the grid icon.
	 */
	@Override
	@OnClick({ R.id.titlebar_imgbtn_auction, R.id.titlebar_imgbtn_home_list })
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.titlebar_imgbtn_auction:
			skipActivity(AuctionUI.class);
			break;

		case R.id.titlebar_imgbtn_home_list:
			mIsGrid = !mIsGrid;
			mListView.setVisibility(mIsGrid ? View.VISIBLE : View.GONE);
			mGridView.setVisibility(!mIsGrid ? View.VISIBLE : View.GONE);
			((ImageView) v)
					.setImageResource(!mIsGrid ? R.drawable.ic_home_list
							: R.drawable.ic_home_grid);
			break;

		default:
			break;
		}
	}

	/**
	 * Registers the network receiver before getIsNetWork sends its broadcast, so the title
	 * reflects connectivity each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		registerBoradcastReceiver();
		getIsNetWork();
	}

	/**
	 * Unregisters whichever receivers are still held and nulls them, since both were registered on
	 * homeContext rather than tied to the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWorkCheckReceiver != null) {
			homeContext.unregisterReceiver(netWorkCheckReceiver);
			netWorkCheckReceiver = null;
		}

		if (auctionNewReceiver != null) {
			homeContext.unregisterReceiver(auctionNewReceiver);
			auctionNewReceiver = null;
		}

	}

	/**
	 * Posts user_id and page to the seller endpoint. isRefresh decides whether results replace or
	 * extend mHomeItems: pull-down and reload pass page 1 with true, while pull-up passes the next
	 * page with false.
	 */
	private void httpRequest(int page, boolean isRefresh, boolean isPullLoad) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(page));
		HttpManager
				.getInstance()
				.send("http://api.shop.example/api/seller/home",
						params,
						isRefresh,
						new MyRequestCallBack<Home>() {

							@Override
							public void onSuccess(Home obj) {
								// Recorded before the emptiness check, so an empty page still
								// counts as the latest loaded.
								mCurrentPage = page;
								if(obj.data.list!=null&&obj.data.list.size()>0){
									mStateView
											.setViewState(MultiStateView.ViewState.CONTENT);
									mTextDataEmpty.setVisibility(View.GONE);
									parserData(obj, isRefresh);
								}else{
									// An empty later page keeps the sellers already shown.
									mTextDataEmpty.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
									mStateView
									.setViewState(MultiStateView.ViewState.CONTENT);
									// Adapters exist only after a non-empty page has been parsed;
									// a refresh that then returns nothing clears the shown
									// sellers.
									if (isRefresh && mGridAdapter != null) {
										mHomeItems.clear();
										mGridAdapter.notifyDataSetChanged();
										mListAdapter.notifyDataSetChanged();
									}

									// With no items in this response, pull-up is disabled until a
									// later non-empty parse sets the mode back to BOTH.
									mPullToRefreshScrollView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									mPullToRefreshScrollView
											.onRefreshComplete();
								}
								
								
							}

							@Override
							public void onFailure(int error, String msg) {
								// With sellers already shown, a failure keeps them, shows a toast
								// and re-enables both pull directions; with none, the state view
								// switches to its error state, whose reload listener is this
								// fragment.
								if (mHomeItems != null
										&& mHomeItems.size() > 0) {
									UI.showToastSafe("加载失败！");
									mStateView
											.setViewState(MultiStateView.ViewState.CONTENT);
									mTextDataEmpty.setVisibility(View.GONE);
									mPullToRefreshScrollView
											.setMode(PullToRefreshBase.Mode.BOTH);
									mPullToRefreshScrollView
											.onRefreshComplete();
								} else {
									mPullToRefreshScrollView
											.onRefreshComplete();
									mStateView
											.setViewState(MultiStateView.ViewState.ERROR);
								}
							}
						});

	}

	/**
	 * Routes a banner tap by its type code: 0 opens auctions, 1 the one-dollar screen, and 2 a
	 * page given title and url in a bundle; other codes do nothing.
	 */
	public void skipType(final int type, String title, String url) {
		switch (type) {
		case 0:
			skipActivity(AuctionUI.class);
			break;
		case 1:
			skipActivity(OneDollarUI.class);
			break;
		case 2:
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			skipActivity(RegisterClauseUI.class, bundle);
			break;
		}
	}

	/**
	 * Image list reused for the banner and cleared before each fill.
	 */
	List<String> viewPagerList = new ArrayList<String>();

	/**
	 * 解析数据
	 */
	protected void parserData(final Home obj, boolean isRefresh) {
		// The banner is rebuilt only when slides are present; otherwise the previous banner stays
		// as it was.
		if (obj.data.slides != null && obj.data.slides.size() > 0) {
			// Height keeps a 1242 by 620 aspect ratio at full screen width, e.g. a 1080 pixel wide
			// screen gives 1080 / 1242 * 620 ≈ 539 pixels.
			mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (ScreenUtils.getScreenWidth(mContext) * 1.0f / 1242 * 620)));
			viewPagerList.clear();
			for (int i = 0; i < obj.data.slides.size(); i++) {
				viewPagerList.add(obj.data.slides.get(i).image);
			}
			// The first slide's second field is parsed as an int and passed along with 5 dp dot
			// sizes; a non-numeric value throws NumberFormatException.
			mViewPager.init(viewPagerList, mDotll,
					UI.dip2px(5), UI.dip2px(5), Integer.valueOf(obj.data.slides.get(0).second));
			mViewPager.start();

			mViewPager.setOnPageItemClick(new RollViewPager.OnPageItemClick() {
				@Override
				public void itemClick(int position) {
					// The tapped slide's urltype string is parsed to the code skipType switches
					// on.
					skipType(Integer.valueOf(obj.data.slides.get(position).urltype),
							obj.data.slides.get(position).title,
							obj.data.slides.get(position).url);
				}
			});

			if (obj.data.slides.size() < 1) {
				mDotll.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
			} else {
				mDotll.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
			}
		}

		// A refresh replaces the items, e.g. page 1 after pull-down, while a pull-up appends, so
		// the list grows page by page.
		if (isRefresh) {
			mHomeItems.clear();
			mHomeItems.addAll(obj.data.list);
		} else {
			mHomeItems.addAll(obj.data.list);
		}
		mPageCount = obj.data.pager.page_count;
		// The first parse creates both adapters on the shared list; later parses only notify them
		// of changes.
		if (mGridAdapter == null) {
			mGridAdapter = new HomeGridAdapter(mContext, mHomeItems);
			mGridView.setAdapter(mGridAdapter);

			mListAdapter = new HomeListAdapter(mContext, mHomeItems);
			mListView.setAdapter(mListAdapter);

		} else {
			mGridAdapter.notifyDataSetChanged();
			mListAdapter.notifyDataSetChanged();
		}

		// Re-enables pull-up after an empty or final page limited the view to pull-down.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshScrollView.onRefreshComplete();
		mViewPager.setFocusable(true);
		mViewPager.setFocusableInTouchMode(true);
		mViewPager.requestFocus();
	}

	/**
	 * Retry from the error state fetches page 1 as a refresh.
	 */
	@Override
	public void reload() {
		httpRequest(1, true, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the seller details screen returns its result code, the host, cast to MainUI,
		// switches to its own tab.
		if (SellerInfoUI.SELLER_INFO_REQUEST_CODE == requestCode
				&& SellerInfoUI.SELLER_INFO_RESULT_CODE == resultCode) {
			((MainUI) mContext).showMyTab();

		}
	}

	// 注册有新拍卖消息广播接收者
	public void registerAuctionNewReceiver() {
		// Called from initView, so this receiver stays registered until onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(AUCTION_NEW);
		auctionNewReceiver = new AuctionNewReceiver();
		registerAppReceiver(auctionNewReceiver, myIntentFilter);
	}

	/**
	 * On Android 13 and above registers with RECEIVER_NOT_EXPORTED so only this app's broadcasts
	 * reach the receiver; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			homeContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			homeContext.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Handles AUCTION_NEW broadcasts that carry the auction_new and auction_open flags as strings.
	 */
	class AuctionNewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			String auction_new = intent.getStringExtra(AUCTION_NEW);
			String auction_open = intent.getStringExtra("auction_open");
			// The auction button shows only when auction_open is exactly "1"; the value, even
			// null, is stored on the user and saved under user_info.
			mReAuction.setVisibility(StringUtils.isEmpty(auction_open)?View.GONE:(auction_open.equals("1")?View.VISIBLE:View.GONE));
			User.getInstance().auction_open = auction_open;
			UI.saveObj("user_info", User.getInstance());
			// The badge shows only when auction_new is exactly "1".
			if (!StringUtils.isEmpty(auction_new) && auction_new.equals("1")) {
				mImgAuctionNew.setVisibility(View.VISIBLE);
			} else {
				mImgAuctionNew.setVisibility(View.GONE);
			}

		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// Position indexes mHomeItems, which is valid for both views because both adapters
			// share it.
			bundle.putInt(MEMBER_ID, mHomeItems.get(position).member_id);
			skipForResult(SellerInfoUI.class, bundle,
					SellerInfoUI.SELLER_INFO_REQUEST_CODE);
		}
	}

	private AuctionNewReceiver auctionNewReceiver;

	/*************************************************************************************
	 * http刷新
	 ***********************************************************************************/

	private class OnRefreshListenerInviteList implements
			PullToRefreshBase.OnRefreshListener2<ScrollView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {

			// Pull-down always restarts at page 1 and replaces the items.
			httpRequest(1, true, true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// E.g. with page_count 3 after page 2 loads, page 3 is requested; after page 3 the
			// toast shows and pull-up is switched off.
			if (mPageCount > mCurrentPage) {
				httpRequest(mCurrentPage + 1, false, true);
			} else {
				UI.showToastSafe("没有更多数据");
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullToRefreshScrollView.onRefreshComplete();
			}
		}
	}

	/** 网络状态 */
	private NetWorkCheckReceiver netWorkCheckReceiver;

	/*********************************************************************************************
	 * 自定义内部类
	 *******************************************************************************************/

	private class NetWorkCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The yaner extra is "1" when connected; anything else, including a missing value,
			// gives the not-connected title.
			String netStatus = (String) intent.getExtras().get("yaner");

			if (netStatus != null && netStatus.equals("1")) {
				// 网络为链接状态
				initTitle(homeView, "优玩", 0);
			} else {
				// 网络为未链接状态
				initTitle(homeView, "优玩(未连接)", 0);
			}
		}
	}

	public void registerBoradcastReceiver() {
		// onStart runs again on every return; drop the previous receiver first
		if (netWorkCheckReceiver != null) {
			homeContext.unregisterReceiver(netWorkCheckReceiver);
			netWorkCheckReceiver = null;
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		netWorkCheckReceiver = new NetWorkCheckReceiver();
		registerAppReceiver(netWorkCheckReceiver, myIntentFilter);
	}

	/**
	 * Checks the active network and broadcasts ACTION_NAME with yaner set to "1" or "0", which
	 * NetWorkCheckReceiver turns into the title; a null active network counts as disconnected.
	 */
	public void getIsNetWork() {
		ConnectivityManager manager = (ConnectivityManager) homeContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			// 有网络链接
			Intent mIntent = new Intent(ACTION_NAME);
			mIntent.putExtra("yaner", "1");
			homeContext.sendBroadcast(mIntent);
		} else {
			// 网络链接断开
			Intent mIntent = new Intent(ACTION_NAME);
			mIntent.putExtra("yaner", "0");
			homeContext.sendBroadcast(mIntent);
		}
	}
}
