/*
 * Shows a paged grid of sellers fetched from a promotion endpoint, with pull-down to reload page 1
 * and pull-up to append the next page. initData sends the first request. httpRequest posts user_id
 * and page, and its callback either handles an empty page itself or passes the response to
 * parserData, which fills the shared mList and creates or refreshes the adapter. mCurrentPage and
 * mPageCount, updated from responses, decide whether pull-up may load more. Tapping an item opens
 * the seller screen with that item's member_id and expects a result.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.HomeGridAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Home;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class OneDollarUI extends BaseUI {

    @ViewInject(R.id.one_dollar_pull_gridview)
    private PullToRefreshGridView mPullToRefreshGridView;
    @ViewInject(R.id.state_view)
    private MultiStateView mStateView;
    private HomeGridAdapter mGridAdapter;

    @ViewInject(R.id.seller_empty)
    private TextView mTextDataEmpty;

    /**
     * Last page requested; pull-up increments it before sending, and a failed append rolls it
     * back.
     */
    private int mCurrentPage = 1;
    /**
     * Total page count from the last non-empty response; e.g. with 3 pages and mCurrentPage at 3,
     * pull-up stops instead of requesting page 4.
     */
    private int mPageCount = 1;
    /**
     * Given to the adapter by reference, so it is cleared and appended in place rather than
     * replaced.
     */
    private List<Home.HomeItem> mList = new ArrayList<Home.HomeItem>();

    @Override
    protected void initView() {
        setContentView(R.layout.ui_one_dollar);
        // Must run after setContentView so the annotated fields resolve before the listeners below
        // are attached to them.
        ViewUtils.inject(this);
        initTitle("一元卖家", true);

        mPullToRefreshGridView.setOnItemClickListener(new OnItemClick());
        mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListenerInviteList());
    }

    @Override
    protected void initData() {
        httpRequest(mCurrentPage, true, false);
    }

    /**
     * isRefresh selects replacing the list rather than appending to it, and is also forwarded to
     * HttpManager.send.
     */
    private void httpRequest(final int page, final boolean isRefresh, boolean isPullLoad) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("page", String.valueOf(page));
        HttpManager.getInstance().send("http://api.backend.example/api/seller/promotion", params, isRefresh, new MyRequestCallBack<Home>() {
            @Override
            public void onSuccess(Home obj) {
                // Set even when the page comes back empty, so a later pull-up counts from this
                // page.
                mCurrentPage = page;
                // An empty page leaves only pull-down enabled; an empty later page keeps the
                // items already shown.
                if (obj.data.list == null || obj.data.list.size() <= 0) {
                    mTextDataEmpty.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
                    mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    if (isRefresh && mGridAdapter != null) {
                        mList.clear();
                        mGridAdapter.notifyDataSetChanged();
                    }
                    mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mPullToRefreshGridView.onRefreshComplete();
                } else {
                    mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    parserData(obj, isRefresh);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                // Undoes the increment from onPullUpToRefresh, e.g. a failed page 3 resets
                // mCurrentPage to 2 so the next pull-up asks for page 3 again; a failed refresh
                // leaves it unchanged.
                if (!isRefresh) {
                    mCurrentPage = page - 1;
                }
                // With nothing shown, the error state replaces the grid; otherwise the loaded
                // items stay visible and both pull directions are re-enabled.
                if (mList == null || mList.size() <= 0) {
                    mStateView.setViewState(MultiStateView.ViewState.ERROR);
                    mPullToRefreshGridView.onRefreshComplete();
                } else {
                    UI.showToastSafe("加载失败！");
                    mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    mTextDataEmpty.setVisibility(View.GONE);
                    mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    mPullToRefreshGridView.onRefreshComplete();
                }
            }

        });
    }

    protected void parserData(Home obj, boolean isRefresh) {
        if (isRefresh) {
            mList.clear();
            mList.addAll(obj.data.list);
        } else {
            mList.addAll(obj.data.list);
        }
        mPageCount = obj.data.pager.page_count;
        // The adapter is created on the first data only; later calls just notify it, since it
        // already holds mList.
        if (mGridAdapter == null) {
            mGridAdapter = new HomeGridAdapter(mContext, mList);
            mPullToRefreshGridView.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
        // Re-enables pull-up, which an empty page or the last-page check may have turned off.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshGridView.onRefreshComplete();
    }

    class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // Reads the member_id of the tapped item from mList.
            bundle.putInt("member_id", mList.get(position).member_id);
            skipForResult(SellerInfoUI.class, bundle, SellerInfoUI.SELLER_INFO_REQUEST_CODE);
        }
    }

    private class OnRefreshListenerInviteList implements PullToRefreshBase.OnRefreshListener2<GridView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Always reloads page 1 with replace semantics; mCurrentPage only becomes 1 once this
            // request succeeds.
            httpRequest(1, true, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Loads more only while pages remain; otherwise shows a toast and limits the grid to
            // pull-down.
            if (mPageCount > mCurrentPage) {
                mCurrentPage++;
                httpRequest(mCurrentPage, false, true);
            } else {
                UI.showToastSafe("没有更多数据");
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mPullToRefreshGridView.onRefreshComplete();
            }
        }
    }
}
