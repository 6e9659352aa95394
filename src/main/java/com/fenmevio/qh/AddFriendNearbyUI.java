/*
 * Lists nearby users in a pull-to-refresh grid, paged from the search/near endpoint using the
 * cached user's longitude and latitude. initData builds a list of existing friends' jids and then
 * loads page 1. Pull-down reloads page 1, and pull-up loads the next page while currentPage is
 * below pageCount. Each non-empty page goes through parserData, which replaces or appends the
 * items and rebuilds the friend marks before updating the adapter. The MultiStateView shows
 * content, empty or error depending on whether the request was a first load or a pull gesture.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.NearbyFriendAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.FriendSearch;
import com.fenmevio.qh.bean.FriendSearch.FriendSearchItem;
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
import com.lanlavia.lib.view.MultiStateView.OnErrorReloadListener;
import com.lanlavia.lib.view.MultiStateView.ViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近好友列表
 * 
 */
public class AddFriendNearbyUI extends BaseUI implements OnErrorReloadListener {
    @ViewInject(R.id.state_view)
    private MultiStateView mStateView;
    /**
     * 已有好友的集合
     */
    private List<Friend> mFriendList;
    @ViewInject(R.id.add_friend_search_pullrefresh_list)
    private PullToRefreshGridView mPullSearchFriendList;
    private NearbyFriendAdapter mAdapter;
    private View mFootetView;
    /**
     * Holds one entry per existing friend, with the lowercased jid and isFriend "1"; the adapter
     * receives this list so it can mark users who are already friends.
     */
    private List<FriendSearchUitl> friendSearchUitls = new ArrayList<FriendSearchUitl>();
    private List<FriendSearchItem> mNearbyFriendItems = new ArrayList<FriendSearch.FriendSearchItem>();
    /**
     * Last page requested by a completed request: success sets it to that page, and a failed
     * pull-up rolls it back by one.
     */
    private int currentPage=1;
    /**
     * Total page count, updated only from non-empty responses; it starts at 1, so pull-up asks for
     * nothing more until a page has arrived.
     */
    private int pageCount=1;
    @Override
    protected void initView() {
        setContentView(R.layout.ui_add_friend_earby);
        ViewUtils.inject(this);
        initTitle("附近好友", true);
        mPullSearchFriendList.setOnRefreshListener(new OnRefreshListenerEarbyList());
        mStateView.setOnErrorReloadListener(this);
        mStateView.setEmptyText("未找到附近的好友");
    }

    @Override
    protected void initData() {
        // The intent extra is only a fallback, because initFriendListUtil prefers FriendFrag's
        // static list whenever that list is non-null.
        mFriendList=(List<Friend>) getIntent().getSerializableExtra("firend_list");
        initFriendListUtil();
        httpRequest(currentPage,true,false);
    }
    private void initFriendListUtil() {
        if(FriendFrag.mFriendList!=null){
            mFriendList=FriendFrag.mFriendList;
        }
        // Cleared before refilling, because this runs again after every loaded page and would
        // otherwise duplicate entries.
        friendSearchUitls.clear();
        /**
         * 防止重复加好友 在请求前做一次验证，把已是好友的标记
         */
        for (Friend friendInfo : mFriendList) {
            // Friends with a null or empty jid are skipped, so they are never marked as friends.
            if(friendInfo.friend_jid==null||friendInfo.friend_jid.toLowerCase().equals(""))
                continue;
            FriendSearchUitl item=new FriendSearchUitl();
            item.jid=friendInfo.friend_jid.toLowerCase();
            item.isFriend="1";
            friendSearchUitls.add(item);
        }
    }

    private void httpRequest(final int page, final boolean isRefresh,final boolean isPullLoad) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        String lon = User.getInstance().longitude;
        String lat = User.getInstance().latitude;
        // Without a location no request is sent. A first load shows the error state with its
        // reload action, while a pull gesture keeps the current items visible.
        if(lon==null||lon.equals("")||lat==null||lat.equals("")){
            UI.showToastSafe("无法获取到您当前的位置\n请检查网络");
            mPullSearchFriendList.onRefreshComplete();
            mStateView.setViewState(isPullLoad ? ViewState.CONTENT : ViewState.ERROR);
        }else{
            params.addBodyParameter("lon", lon);
            params.addBodyParameter("lat", lat);
            params.addBodyParameter("page", String.valueOf(page));
            HttpManager.getInstance().send("http://api.qh-service.example/api/search/near", params, isRefresh,
                    new MyRequestCallBack<FriendSearch>() {
                        @Override
                        public void onSuccess(FriendSearch obj) {
                            // Recorded before the result is checked, so an empty page still counts
                            // as loaded.
                            currentPage=page;
                            // For example, a page_count of 3 lets pull-up fetch pages 2 and 3,
                            // after which the next pull-up shows the no-more toast.
                            if (obj.data.lists != null &&obj.data.lists.size()>0) {
                                pageCount=obj.data.pager.page_count;
                                parserData(obj,isRefresh);
                                mStateView.setViewState(ViewState.CONTENT);
                            }else {
                                // An empty result from a pull gesture leaves the current items on
                                // screen; an empty result from a first load or reload shows the
                                // empty text.
                                if(isPullLoad){
                                    mPullSearchFriendList.setMode(Mode.BOTH);
                                    mPullSearchFriendList.onRefreshComplete();
                                    mStateView.setViewState(ViewState.CONTENT);
                                }else{
                                    mPullSearchFriendList.setMode(Mode.BOTH);
                                    mPullSearchFriendList.onRefreshComplete();
                                    mStateView.setViewState(ViewState.EMPTY);
                                }
                            }
                        }
                        @Override
                        public void onFailure(int error, String msg) {
                            UI.showToastSafe(msg);
                            if(isPullLoad){
                                // A failed pull-up undoes the increment made in onPullUpToRefresh.
                                // For example, a failed request for page 3 sets currentPage back
                                // to 2, so the next pull retries page 3.
                                if(!isRefresh){
                                    currentPage=page-1;
                                }
                                mPullSearchFriendList.setMode(Mode.BOTH);
                                mPullSearchFriendList.onRefreshComplete();
                                mStateView.setViewState(ViewState.CONTENT);
                            }else{
                                mPullSearchFriendList.setMode(Mode.BOTH);
                                mPullSearchFriendList.onRefreshComplete();
                                mStateView.setViewState(ViewState.ERROR);
                            }
                        }
                    });
        }
    }

    protected void parserData(FriendSearch obj,boolean isRefresh) {
        // A refresh, which is always page 1, replaces the items; a load-more appends to
        // mNearbyFriendItems, the list passed to the adapter.
        if(isRefresh){
            mNearbyFriendItems.clear();
            mNearbyFriendItems.addAll(obj.data.lists);
        }else{
            mNearbyFriendItems.addAll(obj.data.lists);
        }
        initFriendListUtil();
        if (mAdapter == null) {
            mAdapter = new NearbyFriendAdapter(mContext, mNearbyFriendItems, friendSearchUitls);
            mPullSearchFriendList.setAdapter(mAdapter);
        }else{
            mAdapter.friendSearchUitls = friendSearchUitls;
            mAdapter.notifyDataSetChanged();
        }
        // Mode is reset to BOTH after every load, because reaching the last page switches it to
        // PULL_FROM_START.
        mPullSearchFriendList.setMode(Mode.BOTH);
        mPullSearchFriendList.onRefreshComplete();
    }

    /**
     * 下拉刷新与上拉加载更多
     */
    private class OnRefreshListenerEarbyList implements OnRefreshListener2<GridView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            httpRequest(1,true,true);
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up fetches only while pages remain. At the last page it disables pulling from
            // the end until a later load restores BOTH.
            if (pageCount > currentPage) {
                currentPage=currentPage+1;
                httpRequest(currentPage,false,true);
            }else{
                UI.showToastSafe("没有更多数据了");
                mPullSearchFriendList.setMode(Mode.PULL_FROM_START);
                mPullSearchFriendList.onRefreshComplete();
            }
        }
    }

    @Override
    public void reload() {
        // The error-state reload restarts from page 1 as a non-pull request, so an empty result
        // shows the empty state rather than keeping content.
        currentPage=1;
        httpRequest(currentPage, true,false);
    }
}
