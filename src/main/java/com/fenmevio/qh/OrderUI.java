/*
 * Lists the user's orders in a two-way pull-to-refresh grid, one server page at a time.
 * httpRequest fetches a page, and on success parserData replaces or extends the shared order list.
 * The pull listeners choose between reloading page 1 and asking for the next page while
 * currentPage is below totalPage. The state view shows loading, content, empty or error, and its
 * reload restarts from page 1.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.OrderManagerAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.OrderManager;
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

/**
 * 我的订单: the orders the user bought or sold, page by page; a row opens OrderInfoUI.
 */
public class OrderUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;
	@ViewInject(R.id.id_order_pullrefresh_gv)
	private PullToRefreshGridView mOrderList;

	private OrderManagerAdapter orderAdapter;
	private List<OrderManager.OrderManagerList> orderItemList = new ArrayList<OrderManager.OrderManagerList>();
	/**
	 * The last page asked for or loaded; pull-up raises it before the request, and a failed
	 * next-page load lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the last answer that had rows; pull-up stops once currentPage reaches it.
	 */
	private int totalPage = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_order);
		ViewUtils.inject(this);
		initTitle("我的订单", true);
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("暂无订单");
		mOrderList.setOnRefreshListener(new OrderRefreshListener());
		mOrderList.setOnItemClickListener(new OrderItemClickListener());
	}

	@Override
	protected void initData() {
		mStateView.setViewState(MultiStateView.ViewState.LOADING);
		httpRequest(currentPage, true, false);
	}

	/**
	 * @param page
	 * @param isRefresh
	 *            刷新和分页标识
	 * @param isPullLoad
	 *            上拉或下拉触发标识
	 */
	private void httpRequest(int page, final boolean isRefresh, final boolean isPullLoad) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(page));
		HttpManager.getInstance().send("https://api.app.example/api/order/lists", params,
				new MyRequestCallBack<OrderManager>() {

					@Override
					public void onSuccess(OrderManager obj) {
						// This is set on any successful answer, so a pull-down (page 1) resets
						// paging; e.g. after pages 1 to 3 a pull-down makes the next pull-up ask
						// for page 2 again.
						currentPage = page;
						if (obj.data != null && obj.data.list != null && obj.data.list.size() > 0) {
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
							totalPage = obj.data.pager.page_count;
							parserData(obj, isRefresh);
						} else {
							// An empty first page means no orders; an empty later page ends paging.
							if (isRefresh && orderAdapter != null) {
								orderItemList.clear();
								orderAdapter.notifyDataSetChanged();
							}
							// PULL_FROM_START turns pull-up off until a page with rows switches
							// the grid back to BOTH.
							mOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mOrderList.onRefreshComplete();
							mStateView.setViewState(orderItemList.isEmpty() ? MultiStateView.ViewState.EMPTY
									: MultiStateView.ViewState.CONTENT);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
						// Only a next-page load raised currentPage, so only it is rolled back:
						// page 3 failing leaves currentPage at 2, and the next pull-up asks for
						// page 3 again.
						if (!isRefresh) {
							currentPage--;
						}
						mOrderList.onRefreshComplete();
						// A failed pull keeps the rows already shown, while a failed first load or
						// reload shows the error view.
						if (isPullLoad) {
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
						} else {
							mStateView.setViewState(MultiStateView.ViewState.ERROR);
						}
					}
				});
	}

	private void parserData(OrderManager obj, boolean isRefresh) {
		// A refresh replaces the rows and a next page appends them; the adapter holds this same
		// list, so a notify is enough after the first page.
		if (isRefresh) {
			orderItemList.clear();
		}
		orderItemList.addAll(obj.data.list);
		if (orderAdapter == null) {
			orderAdapter = new OrderManagerAdapter(this, orderItemList);
			mOrderList.setAdapter(orderAdapter);
		} else {
			orderAdapter.notifyDataSetChanged();
		}
		// Rows came back, so pull-up is enabled again for the next page.
		mOrderList.setMode(PullToRefreshBase.Mode.BOTH);
		mOrderList.onRefreshComplete();
	}

	private class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			httpRequest(1, true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			if (totalPage > currentPage) {
				currentPage++;
				httpRequest(currentPage, false, true);
			} else {
				UI.showToastSafe("没有更多数据");
				mOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mOrderList.onRefreshComplete();
			}
		}
	}

	private class OrderItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// OrderInfoUI reads the row back under its own class name.
			Bundle bundle = new Bundle();
			bundle.putSerializable(OrderInfoUI.class.getCanonicalName(), orderItemList.get(position));
			skipActivity(OrderInfoUI.class, bundle);
		}
	}

	@Override
	public void reload() {
		currentPage = 1;
		mStateView.setViewState(MultiStateView.ViewState.LOADING);
		httpRequest(currentPage, true, false);
	}
}
