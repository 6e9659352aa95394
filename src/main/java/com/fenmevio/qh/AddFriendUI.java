/*
 * Shows three ways to find new friends and opens the chosen search screen with a bundle carrying
 * the friend list. The keyword search also carries the trimmed text, and an empty keyword stops
 * with a toast instead of opening anything.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：关键字搜索、附近的人、手机联系人。extra "firend_list" (the friend list) is passed on
 * to each search screen, which marks the people who are already friends.
 */
public class AddFriendUI extends BaseUI {

	/**
	 * Intent and bundle key of the friend list, read in initData and written again in onClick, so
	 * both ends use this spelling.
	 */
	private static final String FRIEND_LIST = "firend_list";

	@ViewInject(R.id.add_friend_edt_search)
	private EditText mEdtSearch;

	private List<Friend> mFriendList;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_add_friend);
		ViewUtils.inject(this);
		initTitle("添加好友", true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// The list is kept as given, and a missing extra becomes an empty list, so the bundle
		// never carries null.
		mFriendList = (List<Friend>) getIntent().getSerializableExtra(FRIEND_LIST);
		if (mFriendList == null) {
			// The search screens walk this list.
			mFriendList = new ArrayList<Friend>();
		}
	}

	@Override
	@OnClick({ R.id.add_friend_btn_search, R.id.add_friend_layout_nearby, R.id.add_friend_layout_contacts })
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		// The cast holds because the list came from a Serializable extra or is the ArrayList made
		// in initData.
		bundle.putSerializable(FRIEND_LIST, (Serializable) mFriendList);
		switch (v.getId()) {
		case R.id.add_friend_btn_search:
			String content = mEdtSearch.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				UI.showToastSafe("请输入昵称或手机号");
				return;
			}
			bundle.putString(FriendSearchUI.SEARCH_CONTENT, content);
			skipActivity(FriendSearchUI.class, bundle);
			break;
		case R.id.add_friend_layout_nearby:
			skipActivity(AddFriendNearbyUI.class, bundle);
			break;
		case R.id.add_friend_layout_contacts:
			skipActivity(FrienSearchByContactsUI.class, bundle);
			break;
		default:
			break;
		}
	}
}
