/*
 * Finds app users among the phone's contacts. initData reads the friend list from the
 * "firend_list" extra and starts a worker thread. That thread collects every contact number
 * through getContact, then messages the handler, which sends the first page of the search on the
 * main thread. Results gather in friendInfoList. A pull down reloads page 1, and a pull up asks
 * for the next page while pageCount exceeds currentPage. currentPage and pageCount are shared
 * between the pull listener and the request callbacks.
 */
package com.fenmevio.qh;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.ContactsFriendAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.FriendSearch;
import com.fenmevio.qh.bean.FriendSearch.FriendSearchItem;
import com.fenmevio.qh.bean.FriendSearchUitl;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.MultiStateView.ViewState;

import java.util.ArrayList;
import java.util.List;

public class FrienSearchByContactsUI extends BaseUI {

	@ViewInject(R.id.add_friend_search_pullrefresh_list)
	private PullToRefreshGridView mPullSearchFriendList;// 手机联系人搜索列表
	private ContactsFriendAdapter friendSearchAdapter;
	private List<FriendSearchItem> friendInfoList = new ArrayList<FriendSearchItem>();
	private List<Friend> mFriendList;
	/**
	 * Last page asked for. It is incremented before a pull-up request, set to that page on success
	 * and decremented when a pull-up request fails.
	 */
	private int currentPage = 1;
	/**
	 * Page total from the server's pager; it stays 1 until a non-empty page arrives.
	 */
	private int pageCount = 1;

	/**
	 * Comma-joined numbers from getContact. The worker thread assigns this before it sends the
	 * message the handler reads.
	 */
	private String phones = "";
	private String userId = "";
	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	/**
	 * A Handler made without a Looper binds to the creating thread's Looper, here the main thread,
	 * so handleMessage may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// With no numbers no request is sent, yet the state view still switches to
				// CONTENT.
				if (phones != null && !phones.equals("")) {
					// The first load is a refresh and not a pull, so an empty or failed reply
					// shows the EMPTY or ERROR state.
					httpRequest(phones, userId, currentPage, true, false);
				}
				mStateView.setViewState(ViewState.CONTENT);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.ui_add_friend_earby);
		ViewUtils.inject(this);
		initTitle("手机联系人", true);
		mPullSearchFriendList.setOnRefreshListener(new OnPullRefershSearchFriendListener());// 刷新监听器
	}

	@Override
	protected void initData() {

		mFriendList = (List<Friend>) getIntent().getSerializableExtra("firend_list");
		userId = User.getInstance().user_id;
		// The contact query runs off the main thread, and its result returns by message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				phones = getContact();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		}).start();

	}

	// 读取联系人的电话号码，以逗号分隔
	public String getContact() {
		String resultPhones = "";
		StringBuffer sb = new StringBuffer();
		// Null projection and selection return every column of every contact.
		Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// 循环遍历
		if (cur.moveToFirst()) {

			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			do {
				// 获得联系人的ID号
				String contactId = cur.getString(idColumn);
				// 获得联系人姓名
				cur.getString(displayNameColumn);
				// 查看该联系人有多少个电话号码。如果没有这返回值为0
				int hasPhoneNumber = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// A second query for numbers is made only for contacts flagged as having one.
				if (hasPhoneNumber > 0) {
					// 获得联系人的电话号码
					Cursor phoneCursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
							CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phoneCursor.moveToFirst()) {
						do {
							// 遍历所有的电话号码
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
							// Example: numbers 123 and 456 build "123,456,", and the trailing
							// comma is removed below to give "123,456"; no numbers give "".
							sb.append(phoneNumber + ",");
						} while (phoneCursor.moveToNext());
					}
					phoneCursor.close();
				}
			} while (cur.moveToNext());
		}
		cur.close();
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			resultPhones = sb.toString();
		}
		return resultPhones;

	}

	// 搜索请求
	private void httpRequest(final String phones, final String userId, int page, final boolean isRefersh,
			final boolean isPullLoad) {

		String url = "http://api.service.example/api/search/contacts";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("phones", phones);
		params.addBodyParameter("page", String.valueOf(page));
		HttpManager.getInstance().send(url, params, isRefersh, new MyRequestCallBack<FriendSearch>() {

			@Override
			public void onSuccess(FriendSearch obj) {
				// A pull-down success resets this to 1.
				currentPage = page;
				// An empty page keeps the list and pageCount. A pull just ends its spinner, while
				// the first load shows EMPTY.
				if (obj.data.lists.size() > 0) {
					pageCount = obj.data.pager.page_count;
					parserData(obj, isRefersh);
					mStateView.setViewState(ViewState.CONTENT);
				} else {
					if (isPullLoad) {
						mPullSearchFriendList.onRefreshComplete();
						mStateView.setViewState(ViewState.CONTENT);
					} else {
						mStateView.setViewState(ViewState.EMPTY);
					}
				}
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				// Undoes the pull-up increment so the same page is asked again. For example, 2
				// goes to 3, the request fails, and it returns to 2.
				if (!isRefersh) {
					currentPage--;
				}
				if (isPullLoad) {
					mPullSearchFriendList.onRefreshComplete();
					mStateView.setViewState(ViewState.CONTENT);
				} else {
					mStateView.setViewState(ViewState.ERROR);
				}
			}
		});
	}

	// 解析联系人搜索结果
	protected void parserData(FriendSearch friendSearch, boolean isRefersh) {

		// A refresh replaces the list; a page load appends to it.
		if (isRefersh) {
			friendInfoList.clear();
			friendInfoList.addAll(friendSearch.data.lists);
		} else {
			friendInfoList.addAll(friendSearch.data.lists);
		}
		if (friendSearchAdapter != null) {
			friendSearchAdapter.notifyDataSetChanged();
		} else {
			// The adapter was never made, so no result showed: make it, marking the friends as added.
			List<FriendSearchUitl> friendSearchUitls = new ArrayList<FriendSearchUitl>();
			for (Friend friend : mFriendList) {
				if (friend.friend_jid != null && !friend.friend_jid.equals("")) {
					FriendSearchUitl friendSearchUitl = new FriendSearchUitl();
					// Only friends with a non-empty jid are passed, lowercased and with isFriend
					// "1".
					friendSearchUitl.jid = friend.friend_jid.toLowerCase();
					friendSearchUitl.isFriend = "1";
					friendSearchUitls.add(friendSearchUitl);
				}
			}
			friendSearchAdapter = new ContactsFriendAdapter(mContext, friendInfoList, friendSearchUitls);
			mPullSearchFriendList.setAdapter(friendSearchAdapter);
		}
		// Restores pull-up after onPullUpToRefresh limited the mode to PULL_FROM_START at the last
		// page.
		mPullSearchFriendList.setMode(Mode.BOTH);
		mPullSearchFriendList.onRefreshComplete();
	}

	/**
	 * 下拉刷新与上拉加载
	 */
	private class OnPullRefershSearchFriendListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			httpRequest(phones, userId, 1, true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Example: with pageCount 3 and currentPage 3 no request is made, and pull-up stays
			// off until the next parse.
			if (pageCount > currentPage) {
				currentPage++;
				httpRequest(phones, userId, currentPage, false, true);
			} else {
				UI.showToastSafe("没有更多数据了");
				mPullSearchFriendList.setMode(Mode.PULL_FROM_START);
				mPullSearchFriendList.onRefreshComplete();
			}
		}
	}

}
