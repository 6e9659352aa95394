/*
 * Shows search results for a text query as a paged grid and marks which results are already
 * friends. The query comes from the intent, and each request posts the user id, the text and a
 * page number. Results are appended, or on a replacing load they replace the list. Before each
 * display the current friend list, taken from FriendFrag when it has one, is turned into
 * lowercased jid markers that the adapter receives alongside the results. Pages here start at 1.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.ContactsFriendAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.FriendSearch;
import com.fenmevio.qh.bean.FriendSearchUitl;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	public static final String SEARCH_CONTENT="searchContent";
	@ViewInject(R.id.state_view) private MultiStateView mStateView;
	private List<Friend> mFriendList;
	private ContactsFriendAdapter friendSearchAdapter;
	/**
	 * One-based page last requested; pull-up advances it before the request, and a failed pull-up
	 * append steps it back.
	 */
	private int currentPage=1;
	private int pageCount=1;
	@ViewInject(R.id.add_friend_search_pullrefresh_list) private PullToRefreshGridView mPullSearchFriendList;
	private String searchContent="";
	/**
	 * Friend jid markers rebuilt in place by initFriendListUtil; the adapter is given this same
	 * list object.
	 */
	private List<FriendSearchUitl> friendSearchUitls=new ArrayList<FriendSearchUitl>();
	/**
	 * Search results shown by the adapter; cleared only on a replacing load.
	 */
	private List<FriendSearch.FriendSearchItem> friendInfoList=new ArrayList<FriendSearch.FriendSearchItem>();
	
	
	protected void initView() {
		setContentView(R.layout.ui_add_friend_earby);
        ViewUtils.inject(this);
        initTitle("所有信息",true);
        mPullSearchFriendList.setOnRefreshListener(new OnPullRefershSearchFriendListener());
        mStateView.setOnErrorReloadListener(this);
        mStateView.setEmptyText("无匹配的搜索结果");
    }

    protected void initData() {
    	Bundle bundle = getIntent().getExtras();
    	
    	// The friend list from the caller; initFriendListUtil replaces it with FriendFrag's list
    	// whenever that is set.
    	mFriendList=(List<Friend>) getIntent().getSerializableExtra("firend_list");
    	
    	initFriendListUtil();
    	// The query is kept so pull gestures and reload repeat the same search.
    	searchContent=bundle.getString("searchContent");
    	httpRequest(searchContent,User.getInstance().user_id,currentPage,true,false);
    }

    private void initFriendListUtil() {
    	// The fragment's shared list takes precedence over the intent copy, so the markers follow
    	// the latest friend list.
    	if(FriendFrag.mFriendList!=null){
    		mFriendList=FriendFrag.mFriendList;
    	}
    	friendSearchUitls.clear();
    	for(Friend friend : mFriendList){
    		// Entries with a null or empty jid are skipped, and jids are stored lowercased.
    		if(friend.friend_jid!=null&&!friend.friend_jid.toLowerCase().equals("")){
    			FriendSearchUitl friendSearchUitl=new FriendSearchUitl();
    			friendSearchUitl.jid=friend.friend_jid.toLowerCase();
    			friendSearchUitl.isFriend="1";//是好友
    			friendSearchUitls.add(friendSearchUitl);
    		}
    	}
	}

    private void httpRequest(String content,String user_id,int page, final boolean isRefersh,final boolean isPullLoad) {
    	String url="http://api.example/api/search/gs";
    	RequestParams parms=new RequestParams();
        parms.addBodyParameter("user_id", user_id);
        parms.addBodyParameter("content",content);
        parms.addBodyParameter("page",String.valueOf(page));
        HttpManager.getInstance().send(url, parms,isRefersh,
                new MyRequestCallBack<FriendSearch>() {
                    @Override
                    public void onSuccess(FriendSearch obj) {
                        currentPage=page;
                        // A null or empty result list counts as an empty page; the page number is
                        // still recorded.
                        if(obj.data.lists!=null&&obj.data.lists.size()>0){
                        	pageCount=obj.data.pager.page_count;
                        	parserData(obj,isRefersh);
                        	mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }else{
                            if(isPullLoad){
                                mPullSearchFriendList.onRefreshComplete();
                                mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }else{
                                // 加载成功(内容为空)
                                mStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }
                        }
                    }

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				if(isPullLoad){
                    // Only a pull-up append undoes its increment; e.g. a failed request for page 3
                    // returns currentPage to 2.
                    if(!isRefersh){
                        currentPage=currentPage-1;
                    }
                    mPullSearchFriendList.onRefreshComplete();
                    mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }else{
					// 出错
					mStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
			}
        });
    }

    protected void parserData(FriendSearch friendSearch,boolean isRefersh) {
		if (isRefersh) {
			friendInfoList.clear();
			friendInfoList.addAll(friendSearch.data.lists);
		} else {
			friendInfoList.addAll(friendSearch.data.lists);
		}
		// Markers are rebuilt for every page, so friends added since the last page are flagged.
		initFriendListUtil();
		if(friendSearchAdapter==null){
			friendSearchAdapter=new ContactsFriendAdapter(mContext,friendInfoList,friendSearchUitls);
			mPullSearchFriendList.setAdapter(friendSearchAdapter);
		}else {
			friendSearchAdapter.friendSearchUitls=friendSearchUitls;
			friendSearchAdapter.notifyDataSetChanged();
		}
		// Restores BOTH in case pull-up was disabled at the last page, then ends the pull
		// animation.
		mPullSearchFriendList.setMode(PullToRefreshBase.Mode.BOTH);
		mPullSearchFriendList.onRefreshComplete();
	}

    /**
     * 上拉下拉刷新实现
     * */
    private class OnPullRefershSearchFriendListener implements PullToRefreshBase.OnRefreshListener2<GridView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			httpRequest(searchContent,User.getInstance().user_id,1,true,true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			// Pages are one-based: with pageCount 3, page 2 leads to a request for page 3, and at
			// page 3 no request is made.
			if (pageCount>currentPage) {
				currentPage=currentPage+1;
				httpRequest(searchContent,User.getInstance().user_id,currentPage,false,true);
			}else{
				UI.showToastSafe("没有更多数据了");
				mPullSearchFriendList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullSearchFriendList.onRefreshComplete();
			}
		}
    }

	@Override
	public void reload() {
		// Reload restarts the search from page 1 and replaces the list.
		currentPage=1;
		httpRequest(searchContent,User.getInstance().user_id,currentPage,true,false);
	}
}
