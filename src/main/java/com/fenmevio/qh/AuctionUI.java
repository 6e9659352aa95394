/*
 * Shows a paged list of auctions from a home endpoint, with the user's own entries (my_list)
 * stacked at the top and other auctions (list) below, and lets the user bid or buy at a fixed
 * price. A background thread posts message 4 to the handler every second; the handler counts each
 * row down by 1000 ms and then posts message 3 to redraw the adapter. A click broadcast carrying a
 * row position and type selects a row, sends a bid_ready request, and then opens the bid dialog or
 * the fixed-price dialog. That dialog sends a bid or bid_fixed request, and a successful response
 * posts message 22, which merges the row into the joined list. The fields selectAuctionBaen,
 * selectPosition, price, total and isFixed carry state across these steps, so the receiver must
 * set the selection before any of the later callbacks run.
 */
package com.fenmevio.qh;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevio.qh.adapter.AuciontAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.AuctionBaen;
import com.fenmevio.qh.bean.AuctionBaenShow;
import com.fenmevio.qh.bean.AuctionBidBean;
import com.fenmevio.qh.bean.AuctionBidFixedBean;
import com.fenmevio.qh.bean.AuctionReadyBean;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.utils.TimeStr;
import com.fenmevio.qh.utils.TimeUtil;
import com.fenmevio.qh.view.MyDialogView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;

public class AuctionUI extends BaseUI implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		MultiStateView.OnErrorReloadListener {

	/**
	 * Action that AuctionInfoClickReceiver listens for; the intent carries an int extra "postion"
	 * (the row index) and a String extra "type".
	 */
	public final static String ACTION_RECEIVER_AUCTION ="auctioninfoclick";
	/**
	 * Status codes are stored as strings in AuctionBaenShow.status through concatenation such as
	 * AUCTION_STATE_END+"". The click receiver starts bidding only on status "0".
	 */
	public final static int AUCTION_STATE_RUN=1;
	public final static int AUCTION_STATE_JOIN=2;
	public final static int AUCTION_STATE_END=3;
	/**
	 * auctionType is INFO for rows built from data.list, and JOIN for rows from my_list and for
	 * the copies created after a successful bid.
	 */
	public final static int AUCTION_TYPE_INFO = 1;
	public final static int AUCTION_TYPE_JOIN = 2;
	/**
	 * priceType is FIXED when cur_title contains 一口价 and BID otherwise.
	 */
	public final static int AUCTION_PRICE_TYPE_BID = 1;
	public final static int AUCTION_PRICE_TYPE_FIXED = 2;

	
	/**
	 * Values of the broadcast "type" extra; parserDataReady compares only against
	 * TYPE_AUCTION_YIKOUJIA_2, which selects the fixed-price dialog.
	 */
	public final static String TYPE_AUCTION_1 = "type_auction_info";
	public final static String TYPE_AUCTION_2 = "type_auction_join";
	public final static String TYPE_AUCTION_YIKOUJIA_1 = "type_auction_yikoujia_1";
	public final static String TYPE_AUCTION_YIKOUJIA_2 = "type_auction_yikoujia_2";
	
	@ViewInject(R.id.titlebar_imgbtn_auction_cancel)
	private ImageView mImgAuctionCancel;
	@ViewInject(R.id.id_auction_swipe_refresh)
	private SwipeRefreshLayout mSwipeRefresh;
	@ViewInject(R.id.id_auction_info_list)
	private ListView mAuctionInfoListView;
	@ViewInject(R.id.id_auction_layout_state)
	private LinearLayout mLayoutState;
	@ViewInject(R.id.id_auction_state_view)
	private MultiStateView mStateView;
	@ViewInject(R.id.empty_auction)
	private ImageView mEmptyImg;
	
	
	private AuciontAdapter auciontAdapter;

	private AuctionReadyBean mAuctionReadyBean;

	/**
	 * The selected row and its index are set by AuctionInfoClickReceiver and read later by the
	 * ready, bid and fixed-buy callbacks and by the handler.
	 */
	private AuctionBaenShow selectAuctionBaen =null;
	private int  selectPosition =-1;
	/**
	 * Gate for scroll paging: set true after a page is parsed or a more-load fails, and false
	 * while a page request is pending or when no pages remain.
	 */
	private  boolean isLoad = false;
	private int mCurrentPage = 1;
	private int mPageCount = 1;
	
	/**
	 * Joined rows; they are the same objects that also sit in mAuctionBaenShowList. Its size
	 * decides whether closing the screen asks for confirmation.
	 */
	private ArrayList<AuctionBaenShow> mJoinAuctionBaenList = new ArrayList<AuctionBaenShow>();
	/**
	 * Backing list handed to AuciontAdapter; edits are made in place and then followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<AuctionBaenShow> mAuctionBaenShowList = new ArrayList<AuctionBaenShow>();
	
	/**
	 * Loop condition of ChangerTimeThread. It is cleared while rows are edited and also by
	 * onDestroy and the close dialog.
	 */
	private boolean  isRunThread =true;
	/**
	 * Set when onScroll adds the loading footer, so that parserData removes the footer once the
	 * page arrives.
	 */
	private boolean isRemoveFootView=false;
	
	/**
	 * Set when a bid response reports a completed purchase (order_info present, or a fixed buy);
	 * addJoinAuction2 reads it to choose the success title and then resets it.
	 */
	private boolean isFixed =false;
	private boolean isShow =false;
	

	/**
	 * Input field of the most recently opened price dialog, read by its confirm button.
	 */
	private EditText edtPrice;

	private AuctionReceiver mReceiver;
	
	/**
	 * Set on every refresh and consumed by the first INFO row, so only one section title is shown
	 * per refresh.
	 */
	boolean  isShowTitle =false;
	boolean isCancel =false;
	
	
	/**
	 * Created on the main thread while the activity is constructed, so messages posted by the
	 * timer thread run their list updates on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				addJoinAuction();
				break;
			
			case 3:
				auciontAdapter.notifyDataSetChanged();
				break;
				
			// Posted every second by ChangerTimeThread.
			case 4:
				parserChangerTimeData();
				break;
				
			// Posted after a successful bid or fixed-price purchase.
			case 22:
				addJoinAuction2();
				break;
	
			default:
				break;
			}
		};
	};
	
	private AuctionInfoClickReceiver auctionInfoClickReceiver;
	LinearLayout footerView;
	private String type ="";
	private int selectPostionListView =0;
	@Override
	protected void initView() {
		setContentView(R.layout.ui_auction);
		ViewUtils.inject(this);
		initTitle("拍卖行", false);
		
		//动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction.refesh");
        filter.setPriority(Integer.MAX_VALUE);
		mReceiver = new AuctionReceiver();
		registerReceiver(mReceiver, filter);
		
		mImgAuctionCancel.setVisibility(View.VISIBLE);
		
		mSwipeRefresh.setOnRefreshListener(this);
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("当前没有卖家发布拍卖");
		mEmptyImg.setVisibility(View.GONE);
		
	    mAuctionInfoListView.setOnScrollListener(this);
		// The no-argument overload defined below registers the row-click receiver through
		// mContext.
		registerReceiver();

		// Inflated once and reused: it is added while a page loads and removed when the page
		// arrives or the request fails.
		footerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_loading_footer, null);
	
	}
	

	@Override
	protected void initData() {
		
		// Clears the rows and drops the adapter so that parserData builds a fresh adapter on the
		// first response.
		mAuctionBaenShowList.clear();
		if(auciontAdapter != null){
			auciontAdapter.hashMap.clear();
			auciontAdapter = null;
		}

		mCurrentPage =1;
		// Page 1 as a refresh, with no swipe spinner to stop and no footer to roll back.
		httpRequest(mCurrentPage, true, false, false);
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 线程销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown loop; the thread exits after its current one-second sleep.
		isRunThread = false;
		if(auctionInfoClickReceiver !=null){
			unregisterReceiver(auctionInfoClickReceiver);
			auctionInfoClickReceiver = null;
		}
		if(mReceiver !=null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	@OnClick(R.id.titlebar_imgbtn_auction_cancel)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Asks for confirmation when joined auctions exist; otherwise showCancelDialog finishes
		// the screen at once.
		case R.id.titlebar_imgbtn_auction_cancel:
				if (mJoinAuctionBaenList != null) {
					int joinAuctionSize =mJoinAuctionBaenList.size();
					showCancelDialog(joinAuctionSize);
				}
			break;
		
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back goes through the same close path as the title button. The method returns false
		  // for every key without calling super.
		  if(keyCode == KeyEvent.KEYCODE_BACK){
			  
			  if(mJoinAuctionBaenList != null){
				  int joinAuctionSize =mJoinAuctionBaenList.size();
				  showCancelDialog(joinAuctionSize);
				}
		  }
		return false;
	}
	
	/**
	 * isRefresh clears both lists before the parse, isPullLoad stops the swipe spinner, and
	 * isMoreLoad rolls back the page counter and the footer on failure.
	 */
	private void httpRequest(int page, final boolean isRefresh,
			final boolean isPullLoad, final boolean isMoreLoad) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(page));
		
		HttpManager.getInstance().send("http://api.auction.example/api/auction/home", params,
				false, new MyRequestCallBack<AuctionBaen>() {

					@Override
					public void onSuccess(AuctionBaen mParserAuctionBaen) {
						// Commits the requested page only on success; onScroll has already
						// advanced the counter for more-loads.
						mCurrentPage = page;
						
						parserData(mParserAuctionBaen, isRefresh, isMoreLoad);
					
						if (isPullLoad) mSwipeRefresh.setRefreshing(false);
						
					}

					@Override
					public void onFailure(int error, String msg) {
						
						if (isPullLoad) mSwipeRefresh.setRefreshing(false);
						
						// Undoes the increment made by onScroll so the next scroll retries the
						// same page, for example 3 back to 2, and reopens the isLoad gate.
						if (isMoreLoad) {
							mCurrentPage--;
							mAuctionInfoListView.removeFooterView(footerView);
							isRemoveFootView = false;
							isLoad = true;
						}
						
						// If rows are already on screen, a failed refresh only shows a toast;
						// otherwise the error state view replaces the list.
						if (mAuctionBaenShowList.size() > 0 && isRefresh) {
							UI.showToastSafe("刷新失败!");
							mLayoutState.setVisibility(View.GONE);
							
						}else{
							if (!StringUtils.isEmpty(msg)) {
								UI.showToastSafe(msg);
							} 
							mLayoutState.setVisibility(View.VISIBLE);
							mStateView.setViewState(MultiStateView.ViewState.ERROR);
							mEmptyImg.setVisibility(View.GONE);
							
						}	
					}
				});
	}
	/**
	 * Fetches the latest price, bid step and fixed price for the selected reservation before a
	 * dialog opens; parserDataReady reads selectAuctionBaen.
	 */
	private void httpRequestReady(String reserve_id) {
		UI.showDialog(this, "获取数据中……");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("reserve_id", reserve_id);
		
		HttpManager.getInstance().send("http://api.auction.example/api/auction/bid_ready", params,false, new MyRequestCallBack<AuctionReadyBean>() {

			@Override
			public void onSuccess(AuctionReadyBean mAuctionReadyBean) {
				UI.closeDialog();
				parserDataReady(mAuctionReadyBean);
			} 

			@Override
			public void onFailure(int error, String msg) {
				UI.closeDialog();
				if (!StringUtils.isEmpty(msg)) {
					UI.showToastSafe(msg);
				} 
			}
		});
	}
	long price;
	
	/**
	 * price is the value typed in the bid dialog; the response goes to parserDataBid.
	 */
	private void httpRequestBid(String reserve_id,String price) {
		UI.showDialog(this,"提交数据中……");
		RequestParams params = new RequestParams();
		params.addBodyParameter("reserve_id",reserve_id);
		params.addBodyParameter("price",price);
		params.addBodyParameter("user_id", User.getInstance().user_id);
		
		HttpManager.getInstance().send("http://api.auction.example/api/auction/bid", params,false, new MyRequestCallBack<AuctionBidBean>() {

			@Override
			public void onSuccess(AuctionBidBean mAuctionBidBean) {
				UI.closeDialog();
				parserDataBid(mAuctionBidBean);
			} 

			@Override
			public void onFailure(int error, String msg) {
				UI.closeDialog();
				if (!StringUtils.isEmpty(msg)) {
					UI.showToastSafe(msg);
				} 
			}
		});
	}
	/**
	 * Buys at the fixed price; the amount itself is not sent, only the reservation and the user.
	 */
	private void httpRequestBidFixed(String reserve_id) {
		UI.showDialog(this,"提交数据中……");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("reserve_id",reserve_id);
		params.addBodyParameter("user_id", User.getInstance().user_id);
		
		HttpManager.getInstance().send("http://api.auction.example/api/auction/bid_fixed", params,false, new MyRequestCallBack<AuctionBidFixedBean>() {

			@Override
			public void onSuccess(AuctionBidFixedBean mAuctionBidFixedBean) {
				UI.closeDialog();
				parserDataBidFixed(mAuctionBidFixedBean);
			} 

			@Override
			public void onFailure(int error, String msg) {
				UI.closeDialog();
				if (!StringUtils.isEmpty(msg)) {
					UI.showToastSafe(msg);
				} 
			}
		});
	}
/**
 * Minimum accepted bid (prompt) in the bid dialog, or the fixed price in the fixed dialog.
 */
private long total =0;
	/**
	 * Server time in seconds from the last list response; addAuctionShow subtracts it from
	 * end_time to get each countdown.
	 */
	private long systemTime;
	/**
	 * 解释列表数据
	 * @param mParserAuctionBaen
	 * @param isRefresh
	 * @param isMoreLoad
	 */
	private void parserData(AuctionBaen mParserAuctionBaen, boolean isRefresh,boolean isMoreLoad) {	
		// Pauses the countdown loop while the lists are rebuilt.
		isRunThread =false;
		
		
		if(mParserAuctionBaen.data.pager != null){
			mPageCount = mParserAuctionBaen.data.pager.page_count;
		}
		
		// Long.parseLong throws NumberFormatException if system_time is null or not numeric.
		systemTime = Long.parseLong(mParserAuctionBaen.data.system_time);     //系统时间

		// A refresh starts from empty lists and scrolls to the top; a more-load appends to the
		// existing rows.
		if(isRefresh){
			selectPostionListView = 0;
			mAuctionBaenShowList.clear();
			mJoinAuctionBaenList.clear();
			isShowTitle = true;
		}
		// Each my_list row is inserted at index 0, so the order is reversed: my_list [A, B] shows
		// as [B, A, ...].
		if(mParserAuctionBaen.data.my_list != null){

				int size = mParserAuctionBaen.data.my_list.size();
				for(int i=0;i<size;i++){
					AuctionBaen.Auciont tempAuction = mParserAuctionBaen.data.my_list.get(i);
					if(tempAuction != null){
						addAuctionShow(false,tempAuction,false);
					}	
				}
		}
		if(mParserAuctionBaen.data.list != null){
			int size = mParserAuctionBaen.data.list.size();
			for(int i=0;i<size;i++){
				AuctionBaen.Auciont mAuciont = mParserAuctionBaen.data.list.get(i);

				boolean isJoin = false;
				for(int j=0;j<mJoinAuctionBaenList.size();j++){
					AuctionBaenShow tempAuctionBaenShow = mJoinAuctionBaenList.get(j);
					if(tempAuctionBaenShow != null && tempAuctionBaenShow.member_id.equals(mAuciont.member_id)){
						isJoin =true;
					}else{
						isJoin =false;
					}
				}                                                                       
				if(mAuciont != null ){
					addAuctionShow(true,mAuciont,isJoin);	
				}
			}
		}

		// Marks only the first INFO row with a title, and only once per refresh. For example, with
		// 2 my_list rows and 5 list rows, row 2 gets the title and the flag is cleared, so later
		// pages add none.
		int size = mAuctionBaenShowList.size();
		for(int i=0;i<size;i++){
			
			AuctionBaenShow tempAuction = mAuctionBaenShowList.get(i);
			
			if(tempAuction != null && tempAuction.auctionType ==AUCTION_TYPE_INFO){
				if(isShowTitle){
					tempAuction.isShowTitle = true;
					mAuctionBaenShowList.set(i, tempAuction);
					isShowTitle =false;
					break;
				}
			}
			
		}
		
		// The footer is added before setAdapter because older ListView versions only wrap an
		// adapter for footers if one exists at setAdapter time; it is removed right after and
		// re-added for later page loads.
		if (auciontAdapter == null) {
			mAuctionInfoListView.addFooterView(footerView);
			auciontAdapter = new AuciontAdapter(mContext, mAuctionBaenShowList);
			mAuctionInfoListView.setAdapter(auciontAdapter);
			mAuctionInfoListView.removeFooterView(footerView);
		} else {
			auciontAdapter.notifyDataSetChanged();
			if(isRemoveFootView ){
				mAuctionInfoListView.removeFooterView(footerView);
				isRemoveFootView =false;
			}
			// Restores the position recorded by onScroll, or 0 after a refresh.
			mAuctionInfoListView.setSelection(selectPostionListView);
		}  
		isLoad = true;
		
		if(mAuctionBaenShowList.size() > 0){
			mLayoutState.setVisibility(View.GONE);
		}else{
			mLayoutState.setVisibility(View.VISIBLE);
			mStateView.setViewState(MultiStateView.ViewState.EMPTY);
			mEmptyImg.setVisibility(View.VISIBLE);
		}
		
		// Restarts the loop flag; a thread is created only while changerTimeThread is null.
		isRunThread =true;
		if(changerTimeThread ==null){
			changerTimeThread = new ChangerTimeThread();
			changerTimeThread.start();
		}
	

	}
	

	/**
	 * 添加拍卖展示项
	 * @param type1
	 * @param mAuciont
	 * @param isJoinAuction
	 */
		private void addAuctionShow(boolean type1, AuctionBaen.Auciont mAuciont, boolean isJoinAuction) {
		
		AuctionBaenShow mAuctionBaenShow = new AuctionBaenShow();
		
		// begin and end are seconds converted to milliseconds for display. end_time stays in
		// seconds so it can be compared with systemTime.
		long longBeginTime = Long.parseLong(mAuciont.begin)*1000;  //开始时间
		long longEndTime = Long.parseLong(mAuciont.end)*1000;		//结束时间
		long longEnt_Time = Long.parseLong(mAuciont.end_time);		//结束时间
		long longReciprocal;
		
		String status;
		
		// A title containing 结束 forces a zero countdown and END status, whatever the server status
		// is.
		if(mAuciont.status_title.contains("结束")){
			longReciprocal =0;
			status = AUCTION_STATE_END+"";
		}else{
			// Both values are seconds, and the difference is scaled to milliseconds: end_time
			// 1000100 with systemTime 1000000 gives 100 s, which is 100000 ms.
			longReciprocal = (longEnt_Time-systemTime)*1000;//倒计时
			status = mAuciont.status;
		}
			
		

		String showBeginTime = TimeUtil.timeLongToString(longBeginTime,"yyyy/MM/dd HH:mm");//开始显示时间
		String showEndTime = TimeUtil.timeLongToString(longEndTime,"yyyy/MM/dd HH:mm");//结束时间
	
		 // Splits the millisecond countdown into day, hour, minute and second strings plus a
		 // combined text.
		 TimeStr timeStr =  TimeUtil.getChangeTime(longReciprocal);
		 
		 String showDay = timeStr.day;
		 String showHour = timeStr.hour;
		 String showMin = timeStr.min;
		 String showSS = timeStr.ss;
		 String timeStringReciprocal = timeStr.timeString;
		 
		 
		 
		mAuctionBaenShow.member_id = mAuciont.member_id;
		mAuctionBaenShow.reserve_id = mAuciont.reserve_id;
		mAuctionBaenShow.begin = String.valueOf(longBeginTime);
		mAuctionBaenShow.end = new  StringBuilder(String.valueOf(longEndTime)).toString();
		mAuctionBaenShow.end_time = mAuciont.end_time;
		mAuctionBaenShow.cur_title = mAuciont.cur_title;
		mAuctionBaenShow.cur_price = mAuciont.cur_price;
		mAuctionBaenShow.status = status;
		mAuctionBaenShow.status_title = mAuciont.status_title;
		mAuctionBaenShow.gender  = mAuciont.gender;                          
		mAuctionBaenShow.nickname = mAuciont.nickname;
		mAuctionBaenShow.avatar = mAuciont.avatar;
		mAuctionBaenShow.star = mAuciont.star;
		mAuctionBaenShow.log_user = mAuciont.log_user;
		
		mAuctionBaenShow.timeReciprocal = longReciprocal;  //倒计时
		mAuctionBaenShow.showBeginTime = showBeginTime;  //开始显示时间
		mAuctionBaenShow.showEndTime = showEndTime;  //结束显示时间
		mAuctionBaenShow.showDay = showDay;  //天
		mAuctionBaenShow.showHour = showHour;  //小时
		mAuctionBaenShow.showMin = showMin;  //分
		mAuctionBaenShow.showSS = showSS;  //秒
		mAuctionBaenShow.timeStringReciprocal = timeStringReciprocal;  //倒计时文本
		mAuctionBaenShow.auctionType = type1 ? AUCTION_TYPE_INFO :AUCTION_TYPE_JOIN;  //类型
		
		
		if(mAuctionBaenShow.cur_title != null && mAuctionBaenShow.cur_title.contains("一口价")){
			mAuctionBaenShow.priceType = AUCTION_PRICE_TYPE_FIXED; //价格类型
		}else{
			mAuctionBaenShow.priceType = AUCTION_PRICE_TYPE_BID; //价格类型
		}
		
				
		// Own entries go into the joined list and to the top of the display list; others are
		// appended.
		if(!type1){
			mJoinAuctionBaenList.add(mAuctionBaenShow);
			mAuctionBaenShowList.add(0,mAuctionBaenShow);
		}else{
			mAuctionBaenShowList.add(mAuctionBaenShow);
		}
		

	}

		/**
		 * 解释出价ready
		 * @param mAuctionReadyBean
		 */
	private void parserDataReady(AuctionReadyBean mAuctionReadyBean) {
		// Needs selectAuctionBaen and selectPosition from the click receiver. The row price is
		// only raised, never lowered: row 100 with server 120 becomes 120, while server 90 leaves
		// it at 100.
		if(mAuctionReadyBean != null && mAuctionReadyBean.data != null){
			
			this.mAuctionReadyBean =mAuctionReadyBean;
			
			if(mAuctionReadyBean.data != null && mAuctionReadyBean.data.cur_price !=null){
				long cur_price =Long.parseLong(mAuctionReadyBean.data.cur_price);
				long select_cur_price =Long.parseLong(selectAuctionBaen.cur_price);
				if(cur_price >select_cur_price){
					selectAuctionBaen.cur_price =  mAuctionReadyBean.data.cur_price;
					isRunThread = false;
					mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);
					auciontAdapter.notifyDataSetChanged();
					isRunThread = true;
				}
			}
			
			// Only TYPE_AUCTION_YIKOUJIA_2 opens the fixed-price dialog; every other type opens
			// the bid dialog, whatever the priceType.
			if(type != null &&	type.equals(TYPE_AUCTION_YIKOUJIA_2)){
				showFixedPriceDialog();
			}else {
				if(selectAuctionBaen.priceType == AUCTION_PRICE_TYPE_BID){
					showPriceDialog();
				}else{
					showPriceDialog();
				}	
			}
			
		}else {
			UI.showToastSafe("无法获取数据");
		}
		
	}


	/**
	 * 解释拍卖出价
	 * @param mAuctionBidBean
	 */
	private void parserDataBid(AuctionBidBean mAuctionBidBean) {
		if(mAuctionBidBean != null){
			if(mAuctionBidBean.data != null){

				// Response codes: "0" updates the row, "1" shows the server message or a default
				// failure toast, and "100" opens the recharge dialog. Codes "1" and "100" are
				// handled the same way whether or not data is present.
				if(mAuctionBidBean.result && mAuctionBidBean.code.equals("0")){
					//更新数据
					if(mAuctionBidBean.data != null && mAuctionBidBean.data.cur_price !=null){
						long cur_price =Long.parseLong(mAuctionBidBean.data.cur_price);
						long select_cur_price =Long.parseLong(selectAuctionBaen.cur_price);
						
							// On success the row takes the returned price and title with no
							// comparison; order_info present means the bid completed a purchase,
							// so the row is ended and isFixed set.
							selectAuctionBaen.cur_price =  mAuctionBidBean.data.cur_price;
							selectAuctionBaen.cur_title = mAuctionBidBean.data.cur_title;
							isRunThread = false;
							if(mAuctionBidBean.data.order_info != null){
								selectAuctionBaen.status =AUCTION_STATE_END+"";
								isFixed = true;
							}else{
								selectAuctionBaen.status =AUCTION_STATE_RUN+"";
								isFixed =false;
							}
							// Records the current account, or an empty string, as the row's latest
							// bidder.
							selectAuctionBaen.log_user = StringUtils.isEmpty(User.getInstance().account) ? "" :User.getInstance().account;
							selectAuctionBaen.status_title = mAuctionBidBean.data.status_title;
							mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);
							auciontAdapter.notifyDataSetChanged();
							isRunThread = true;
							// addJoinAuction2 then merges the row into the joined list, using the
							// price still held from the dialog.
							handler.sendEmptyMessage(22);
					}
					

				}else if(mAuctionBidBean.result && 	mAuctionBidBean.code.equals("1")) {
					if(!StringUtils.isEmpty(mAuctionBidBean.msg)){
						UI.showToastSafe(mAuctionBidBean.msg);
					}else{
						UI.showToastSafe("出价失败!");
					}
				}else if(mAuctionBidBean.result && 	mAuctionBidBean.code.equals("100")) {
					showBalanceDialog();	
				}

			}else {
				if(mAuctionBidBean.result && 	mAuctionBidBean.code.equals("1")) {
					if(!StringUtils.isEmpty(mAuctionBidBean.msg)){
						UI.showToastSafe(mAuctionBidBean.msg);
					}else{
						UI.showToastSafe("出价失败!");
					}
				}else if(mAuctionBidBean.result && 	mAuctionBidBean.code.equals("100")) {
					showBalanceDialog();	
				}
			
			}
		}else {
			UI.showToastSafe("提交失败!");
		}
		
	}

	/**
	 * 解释一口价购买
	 * @param mAuctionBidFixedBean
	 */
	private void parserDataBidFixed(AuctionBidFixedBean mAuctionBidFixedBean) {
		// Same code handling as parserDataBid, except that a success only updates the row when the
		// returned price exceeds the row's current price, for example 150 over 100.
		if(mAuctionBidFixedBean ==null ){
			UI.showToastSafe("提交失败!");
			return;
		}
		if(mAuctionBidFixedBean.data != null ){
			
			if(mAuctionBidFixedBean.result && mAuctionBidFixedBean.code.equals("0")){
				//更新数据
				if(mAuctionBidFixedBean.data != null && mAuctionBidFixedBean.data.cur_price !=null){

					long cur_price =Long.parseLong(mAuctionBidFixedBean.data.cur_price);
					long select_cur_price =Long.parseLong(selectAuctionBaen.cur_price);
					if(cur_price > select_cur_price){

						selectAuctionBaen.cur_price =  mAuctionBidFixedBean.data.cur_price;
						selectAuctionBaen.cur_title =	mAuctionBidFixedBean.data.cur_title;
						selectAuctionBaen.status =AUCTION_STATE_END+"";
						selectAuctionBaen.status_title = mAuctionBidFixedBean.data.status_title; //状态
						// After the purchase the row is ended and switched to BID price type.
						selectAuctionBaen.priceType =AUCTION_PRICE_TYPE_BID;
						isRunThread = false;
						selectAuctionBaen.log_user = StringUtils.isEmpty(User.getInstance().account) ? "" :User.getInstance().account;
						mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);
						auciontAdapter.notifyDataSetChanged();
						isRunThread = true;
						isFixed = true;
						handler.sendEmptyMessage(22);
					}
				}
				
				
			}else if(mAuctionBidFixedBean.result && 	mAuctionBidFixedBean.code.equals("1")) {
				if(!StringUtils.isEmpty(mAuctionBidFixedBean.msg)){
					UI.showToastSafe(mAuctionBidFixedBean.msg);
				}else{
					UI.showToastSafe("出价失败!");
				}
			}else if(mAuctionBidFixedBean.result && 	mAuctionBidFixedBean.code.equals("100")) {
				showBalanceDialog();	
			}
		}else {
			if(mAuctionBidFixedBean.result && 	mAuctionBidFixedBean.code.equals("1")) {
				if(!StringUtils.isEmpty(mAuctionBidFixedBean.msg)){
					UI.showToastSafe(mAuctionBidFixedBean.msg);
				}else{
					UI.showToastSafe("出价失败!");
				}
			}else if(mAuctionBidFixedBean.result && 	mAuctionBidFixedBean.code.equals("100")) {
				showBalanceDialog();	
			}
		}
	}
	/**
	 * With any joined auction a confirmation dialog appears; its positive button stops the timer
	 * and finishes the screen through AppManager, and the negative button only dismisses it. With
	 * none, the screen finishes immediately.
	 */
	private void showCancelDialog(int joinAuctionSize) {
		if(joinAuctionSize >0){
			final MyDialogView myDialogView = new MyDialogView(this);
			myDialogView.setTitle("关闭提示");
			myDialogView.setMessage("您有正在参与的拍卖,却关闭么?");
			myDialogView.setOnPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isRunThread = false;
					myDialogView.dismiss();
					AppManager.getAppManager().finishActivity(AuctionUI.this);
				}
			});


			myDialogView.setOnNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialogView.dismiss();
					isCancel =false;
				}
			});
			myDialogView.show();

		}else{
			AppManager.getAppManager().finishActivity(AuctionUI.this);
		}
	}


	private ChangerTimeThread changerTimeThread;
	/**
	 * Does no UI work itself: it sleeps one second and posts message 4 for each pass while
	 * isRunThread holds. An interrupt is logged and the loop continues.
	 */
	private class ChangerTimeThread  extends Thread {
		@Override
		public void run() {
			super.run();
			while(isRunThread){
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Runs on the main thread through the handler. Each row loses 1000 ms per tick and has its
	 * display strings rebuilt. Below 1000 ms a row becomes END: 1500 becomes 500, which ends it.
	 */
	private void parserChangerTimeData() {
		for(int i=0;i<mAuctionBaenShowList.size();i++){
			AuctionBaenShow changerTimeData = mAuctionBaenShowList.get(i);
			long timeReciprocal = changerTimeData.timeReciprocal; //倒计时
			timeReciprocal = timeReciprocal-1000;
			
			TimeStr timeStr = TimeUtil.getChangeTime(timeReciprocal);
			
			String showDay = timeStr.day;
			 String showHour = timeStr.hour;
			 String showMin = timeStr.min;
			 String showSS = timeStr.ss;
			 String timeStringReciprocal = timeStr.timeString;
			changerTimeData.timeStringReciprocal = timeStringReciprocal;
			changerTimeData.showDay = showDay;
			changerTimeData.showHour = showHour;
			changerTimeData.showMin = showMin;
			changerTimeData.showSS= showSS;
			
			if(timeReciprocal <1000){
				changerTimeData.status = AUCTION_STATE_END+"";
				// Titles containing 成功 are kept; all others are replaced when the countdown ends.
				if(!changerTimeData.status_title.contains("成功")){
					changerTimeData.status_title ="已结束";
				}
			}
			changerTimeData.timeReciprocal = timeReciprocal;
			
			
			mAuctionBaenShowList.set(i, changerTimeData);
		}
		
		// Message 3 redraws the adapter after all rows have been updated.
		handler.sendEmptyMessage(3);
		
		
		
	}
	
	
	
	/**
	 * Handles message 2. It acts only while price > 0 and always resets price to 0 afterwards, so
	 * a repeated message changes nothing. An existing JOIN row takes total as its price; otherwise
	 * a JOIN copy is added at the top and to the joined list.
	 */
	private void addJoinAuction() {
		if(price > 0){
				int select_cur_price = Integer.parseInt(selectAuctionBaen.cur_price);
				if(selectAuctionBaen.auctionType == AUCTION_TYPE_JOIN){
					isRunThread = false;
					selectAuctionBaen.cur_price = String.valueOf(total);
					selectAuctionBaen.cur_title = "我的出价";
					selectAuctionBaen.status =AUCTION_STATE_RUN+"";
					selectAuctionBaen.status_title = "出价最高";
					selectAuctionBaen.auctionType = AUCTION_TYPE_JOIN;
					mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);
				}else{	//第一次参与
					AuctionBaenShow auctionBaen = new AuctionBaenShow();
					auctionBaen = setJoinAuctionBen(selectAuctionBaen);
					isRunThread = false;
					auctionBaen.status =AUCTION_STATE_END+"";
					if(isFixed){
						auctionBaen.status_title = "竞拍成功"; 	//状态
						isFixed = false;
					}else {
						selectAuctionBaen.status =AUCTION_STATE_JOIN+"";
						selectAuctionBaen.status_title = "出价最高"; 	//状态
						mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);

						auctionBaen.status_title = "出价最高"; 	//状态
					}
					auctionBaen.cur_price = String.valueOf(price);    //价格
					mAuctionBaenShowList.add(0, auctionBaen);
					mJoinAuctionBaenList.add(auctionBaen);
				}
				auciontAdapter.notifyDataSetChanged();
				isRunThread = true;
		}
		price = 0;
		
	}
	
	/**
	 * Handles message 22. The price comes from the dialog: the typed bid, or total for a fixed
	 * buy. A selected JOIN row is updated in place; any other row is copied with
	 * setJoinAuctionBen, and isAddShowJoin then merges by reserve_id.
	 */
	private void addJoinAuction2() {
		if(price > 0){
			int select_cur_price = Integer.parseInt(selectAuctionBaen.cur_price);
	
				if(selectAuctionBaen.auctionType == AUCTION_TYPE_JOIN){
					isRunThread = false;
					selectAuctionBaen.cur_price = String.valueOf(price);
					selectAuctionBaen.cur_title = "我的出价";
					selectAuctionBaen.status =AUCTION_STATE_RUN+"";
					selectAuctionBaen.auctionType = AUCTION_TYPE_JOIN;
					// set stores the same object, so the status_title assigned below still shows
					// after notifyDataSetChanged.
					mAuctionBaenShowList.set(selectPosition, selectAuctionBaen);
					if(isFixed){
						selectAuctionBaen.status_title = "竞拍成功"; 	//状态
						isFixed = false;
					}else {
						selectAuctionBaen.status_title = "出价最高"; 	//状态
						isFixed = false;
					}
					isAddShowJoin(selectAuctionBaen);
				}else{	//第一次参与
					AuctionBaenShow auctionBaen = new AuctionBaenShow();
					auctionBaen = setJoinAuctionBen(selectAuctionBaen);
					isRunThread = false;
					auctionBaen.status =AUCTION_STATE_RUN+"";
					if(isFixed){
						auctionBaen.status_title = "竞拍成功"; 	//状态
						isFixed = false;
					}else {
					
						auctionBaen.status_title = "出价最高"; 	//状态
						isFixed = false;
					}
					auctionBaen.cur_price = String.valueOf(price);    //价格
					auctionBaen.cur_title = "我的出价";
					isAddShowJoin(auctionBaen);
				}
				auciontAdapter.notifyDataSetChanged();
				isRunThread = true;
		}
		// Resets price so that a later 22 without a new dialog does nothing.
		price = 0;
		
	}

	/**
	 * 是否展示到列表
	 * @param auctionBaen
	 */
	private void isAddShowJoin(AuctionBaenShow auctionBaen) {
		int  size =mJoinAuctionBaenList.size();
		if(size > 0){
			 boolean  isAdd =true;
			for(int add=0;add<size;add++){
				AuctionBaenShow joinbaen =mJoinAuctionBaenList.get(add);
				if(joinbaen != null && joinbaen.reserve_id.equals(auctionBaen.reserve_id)){
					isAdd =false;
				}
			}
			
			if(isAdd){
				mJoinAuctionBaenList.add(auctionBaen);
				mAuctionBaenShowList.add(0, auctionBaen);
			}else{
				for(int i=0;i<mAuctionBaenShowList.size();i++){
					AuctionBaenShow auctionBaen3 = mAuctionBaenShowList.get(i);
					if(auctionBaen3 != null && auctionBaen3.reserve_id.equals(auctionBaen.reserve_id)){
						auctionBaen3.status =auctionBaen.status;
						auctionBaen3.cur_title ="我的出价";
						auctionBaen3.cur_price = auctionBaen.cur_price;
						if(auctionBaen3.auctionType ==AUCTION_TYPE_JOIN){
							
							auctionBaen3.status_title = auctionBaen.status_title;
							
						}
											
						mAuctionBaenShowList.set(i, auctionBaen3);
					}
				}
			}
			
		}else {
			mJoinAuctionBaenList.add(auctionBaen);
			mAuctionBaenShowList.add(0, auctionBaen);
		}
	}

	/**
	 * 设置参与拍卖数据
	 * @param selectAuctionBaen
	 */
	private AuctionBaenShow setJoinAuctionBen(AuctionBaenShow selectAuctionBaen) {
		long timeReciprocal = selectAuctionBaen.timeReciprocal; //倒计时
		
		TimeStr timeStr = TimeUtil.getChangeTime(timeReciprocal);
		
		String showDay = timeStr.day;
		 String showHour = timeStr.hour;
		 String showMin = timeStr.min;
		 String showSS = timeStr.ss;
		 String timeStringReciprocal = timeStr.timeString;
		
		AuctionBaenShow auctionBaen = new AuctionBaenShow();
		
		auctionBaen.member_id = selectAuctionBaen.member_id;
		auctionBaen.reserve_id = selectAuctionBaen.reserve_id;
		auctionBaen.begin = selectAuctionBaen.begin;
		auctionBaen.end = selectAuctionBaen.end;
		auctionBaen.end_time = selectAuctionBaen.end_time;
		auctionBaen.cur_title = selectAuctionBaen.cur_title;
		auctionBaen.cur_price = selectAuctionBaen.cur_price;
		auctionBaen.status = selectAuctionBaen.status;
		auctionBaen.status_title = selectAuctionBaen.status_title; 	//状态
		auctionBaen.gender  = selectAuctionBaen.gender;                          
		auctionBaen.nickname = selectAuctionBaen.nickname;
		auctionBaen.avatar = selectAuctionBaen.avatar;
		auctionBaen.star = selectAuctionBaen.star;
		auctionBaen.timeReciprocal = selectAuctionBaen.timeReciprocal;  //倒计时
		auctionBaen.showBeginTime = selectAuctionBaen.showBeginTime;  //开始显示时间
		auctionBaen.showEndTime = selectAuctionBaen.showEndTime;  //结束显示时间
		auctionBaen.showDay = showDay;  //天
		auctionBaen.showHour = showHour;  //小时
		auctionBaen.showMin = showMin;  //分
		auctionBaen.showSS = showSS;  //秒
		auctionBaen.timeStringReciprocal = timeStringReciprocal;  //倒计时文本
		auctionBaen.auctionType = AUCTION_TYPE_JOIN;
		return auctionBaen;
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		auctionInfoClickReceiver = new AuctionInfoClickReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RECEIVER_AUCTION);
		mContext.registerReceiver(auctionInfoClickReceiver, intentFilter);

	}
	/**
	 * 点击展开对应项
	 *
	 */
	class AuctionInfoClickReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Requires a logged-in user; otherwise it opens the login screen. Only a row with
			// status "0" starts the ready request.
			if(!StringUtils.isEmpty(User.getInstance().user_id)){
					selectPosition = intent.getIntExtra("postion", -1) ;
					type = intent.getStringExtra("type") ;
					selectAuctionBaen = mAuctionBaenShowList.get(selectPosition);
					if(selectAuctionBaen != null && selectAuctionBaen.status != null && selectAuctionBaen.status.equals("0")){
						//开始竞拍
						httpRequestReady(selectAuctionBaen.reserve_id);
					}
			}else {
				skipActivity(LoginUI.class);
			}

		}
	}
	
	/**
	 * Triggered by "auction.refesh" broadcasts and runs the same path as a pull-to-refresh.
	 */
	class AuctionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("One", "刷新");
			onRefresh();
		}
		
	}

	@Override
	public void onRefresh() {
		mSwipeRefresh.setRefreshing(true);
		httpRequest(1, true, true, false);
	
	
	}
	@Override
	public void reload() {
		mCurrentPage =1;
		httpRequest(mCurrentPage, true, false, false);
	}
	
	/**
	 * The last seen index past the visible rows; paging triggers at most once for each distinct
	 * value.
	 */
	private  int oldLast;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row: first 3 plus visible 7 gives 10, so with 10
			// items in total the end has been reached.
			int moreLoad =  firstVisibleItem +visibleItemCount;
			
		// firstVisibleItem > 0 keeps the first layout at the top from paging, and isLoad blocks a
		// second request until the current one finishes.
		if (firstVisibleItem > 0 && isLoad) {
				
				if(oldLast != moreLoad){
					oldLast =moreLoad;
				
					if (totalItemCount > 0 && totalItemCount == moreLoad) {
						// With page_count 5 and current page 2, the footer is shown and page 3 is
						// requested. On the last page a toast appears once and paging stays closed
						// until the next parse.
						if (mPageCount > mCurrentPage) {
							selectPostionListView =moreLoad;
							isRemoveFootView =true;
							mAuctionInfoListView.addFooterView(footerView);
							mCurrentPage++;
							httpRequest(mCurrentPage, false, false, true);
							isLoad = false;
						}else{
							isLoad = false;
							UI.showToastSafe("没有更多数据了");
						}
					}
				}
				
						
				
			}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * 弹出拍卖价格dialog
	 */
	private void showPriceDialog() {
		
		// Empty server fields count as 0. The title shows the current price when it is positive
		// and the initial price otherwise, and the field starts at prompt, the minimum bid.
		final String reserve_id = mAuctionReadyBean.data.reserve_id;
		long prompt =0;
		long long_cur_price =0; 
		long long_init_price =0; 
		
		if(!StringUtils.isEmpty(mAuctionReadyBean.data.prompt)){
			prompt = Long.parseLong(mAuctionReadyBean.data.prompt);	
		} 
		if(!StringUtils.isEmpty(mAuctionReadyBean.data.cur_price)){
			long_cur_price = Long.parseLong(mAuctionReadyBean.data.cur_price); 
		} 
		if(!StringUtils.isEmpty(mAuctionReadyBean.data.init_price)){
			long_init_price = Long.parseLong(mAuctionReadyBean.data.init_price);
		}
		final Dialog priceDialog = new Dialog(this,R.style.style_my_dialog);
		View view = UI.inflate(this,R.layout.layout_dialog_auction_join);
		edtPrice = (EditText) view.findViewById(R.id.id_dialog_auction_edt_price);
		TextView textPriceTitle = (TextView)view.findViewById(R.id.id_dialog_auction_text_price_title);
		TextView textPricePrompt = (TextView)view.findViewById(R.id.id_aution_dialog_text_prompt);
		textPricePrompt.setText("价格上升幅度不可低于"+mAuctionReadyBean.data.range_price+"优币");
		total = prompt;
		edtPrice.setText(String.valueOf(total));

		if(long_cur_price >0){
			textPriceTitle.setText(String.valueOf(long_cur_price));
		}else{
			textPriceTitle.setText(String.valueOf(long_init_price));
		}
		view.findViewById(R.id.id_dialog_auction_negativeButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						priceDialog.dismiss();
					}
				});
		view.findViewById(R.id.id_dialog_auction_positiveButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(edtPrice.getText() != null  && !StringUtils.isEmpty(edtPrice.getText().toString())){
							
							// Integer.parseInt throws on non-digits or values beyond int range.
							// The value is kept in the field price for addJoinAuction2.
							price =Integer.parseInt(edtPrice.getText().toString());
							
							// With total 150, entering 120 shows a toast and keeps the dialog
							// open, while 200 sends the bid and closes it.
							if(price < total){
								UI.showToastSafe("输入的价格不能低于"+total+"优币");
								
							}else{	
								httpRequestBid(reserve_id, String.valueOf(price));
								priceDialog.dismiss();
							}
						}else{
							UI.showToastSafe("请您输入优币数量");
						}
						
					}
				});
		// Full-width dialog with 20 dp side padding.
		Window win = priceDialog.getWindow();
		win.getDecorView().setPadding(UI.dip2px(20), 0,UI.dip2px(20), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		priceDialog.getWindow().setAttributes(lp);
		priceDialog.setContentView(view);
		priceDialog.setCancelable(true);
		priceDialog.setCanceledOnTouchOutside(false);
		priceDialog.show();
		
	}
	
	/**
	 * 弹出一口价dialog
	 */
	private void showFixedPriceDialog() {
		
		final String reserve_id = mAuctionReadyBean.data.reserve_id;
		long fixedPrice =0;
		 if(!StringUtils.isEmpty(mAuctionReadyBean.data.fixed_price)){
			fixedPrice = Long.parseLong(mAuctionReadyBean.data.fixed_price);	
		} 
		 final Dialog priceDialog = new Dialog(this,R.style.style_my_dialog);
		 View view = UI.inflate(this,R.layout.layout_dialog_auction_join);
		 edtPrice = (EditText) view.findViewById(R.id.id_dialog_auction_edt_price);
		 TextView textDialogTitle = (TextView)view.findViewById(R.id.id_aution_dialog_text_title);
		 TextView textPriceTitle = (TextView)view.findViewById(R.id.id_dialog_auction_text_price_title);
		 TextView textPricePrompt = (TextView)view.findViewById(R.id.id_aution_dialog_text_prompt);
		 ImageView mImgJiantou= (ImageView) view.findViewById(R.id.id_dialog_auction_img_jiantou);
		 mImgJiantou.setVisibility(View.GONE);
		 textDialogTitle.setVisibility(View.GONE);
		 edtPrice.setVisibility(View.GONE);
		
		 textPricePrompt.setText("一口价是否购买");
		 
		 total = fixedPrice;
		 textPriceTitle.setText("一口价"+total);
		 view.findViewById(R.id.id_dialog_auction_negativeButton).setOnClickListener(
				 new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 
						 priceDialog.dismiss();
					 }
				 });
		 view.findViewById(R.id.id_dialog_auction_positiveButton).setOnClickListener(
				 new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 
						
							 price= total ;
							 
							 httpRequestBidFixed(reserve_id);
							 priceDialog.dismiss();
						 
						
					 }
				 });
		 Window win = priceDialog.getWindow();
		 win.getDecorView().setPadding(UI.dip2px(20), 0,UI.dip2px(20), 0);
		 WindowManager.LayoutParams lp = win.getAttributes();
		 lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		 lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		 win.setAttributes(lp);
		 priceDialog.getWindow().setAttributes(lp);
		 priceDialog.setContentView(view);
		 priceDialog.setCancelable(true);
		 priceDialog.setCanceledOnTouchOutside(false);
		 priceDialog.show();
		
		
	}
	/**
	 * Created on first use and reused afterwards, so the listeners are attached once.
	 */
	private Dialog mDialogRecharge;
	private void showBalanceDialog() {
		if (mDialogRecharge == null) {
			mDialogRecharge = new Dialog(this,
					R.style.style_my_dialog);

			View view = UI.inflate(this,
					R.layout.layout_dialog_recharge);
			view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogRecharge.dismiss();
						}
					});
			view.findViewById(R.id.dialog_btn_recharge).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//跳转至充值界面
							skipActivity(RechargeMoneyUI.class);
							mDialogRecharge.dismiss();
						}
					});
			Window win = mDialogRecharge.getWindow();
			win.getDecorView().setPadding(UI.dip2px(20), 0,
					UI.dip2px(20), 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			mDialogRecharge.getWindow().setAttributes(lp);
			mDialogRecharge.setContentView(view);
			mDialogRecharge.setCancelable(true);
			mDialogRecharge.setCanceledOnTouchOutside(false);
		}
		mDialogRecharge.show();
	}

}
