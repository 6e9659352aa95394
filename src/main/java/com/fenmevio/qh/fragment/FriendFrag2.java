package com.fenmevio.qh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.AddFriendUI;
import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.FriendSearchByInviteUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.adapter.FriendAdapter;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.FriendUnreadCound;
import com.fenmevio.qh.bean.SetLostTime;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.utils.PinYin;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.slide.SwipeMenu;
import com.lanlavia.lib.view.slide.SwipeMenuCreator;
import com.lanlavia.lib.view.slide.SwipeMenuItem;
import com.lanlavia.lib.view.slide.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * 好友fragment
 * 
 */
public class FriendFrag2 extends BaseFragment implements
		SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.OnItemListener,
		MultiStateView.OnErrorReloadListener {
	/** 用户好友列表 */
	public static List<Friend> mFriendList = new ArrayList<Friend>();
	public static final String FRIEND_LLIST = "firend_list";

	/** 筛选好友列表(用户展示) */
	public static List<Friend> mSearchFriendList = new ArrayList<Friend>();

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;
	@ViewInject(R.id.friend_list)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.frag_friend_editbar)
	private EditText mEditSearch;

	private FriendAdapter mAdapter;

	/** 未读数量 */
	@ViewInject(R.id.friend_txt_count)
	private TextView mTextCount;
	/** 是否http 请求 */
	public static boolean mIsHttp;
	/**好友请求未读count**/
	public static boolean mUnreadCound;
	
	/** EditText edit搜索框的背景Layout */
	@ViewInject(R.id.frag_friend_Layout_editbar_bg)
	private LinearLayout mLayuotEditSearchBg;
	/******************************** 生命周期 start **************************************/
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_friend, null);
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, mStateView);
		initTitle(view, "好友", true);
		mListView.setMenuCreator(new OnSwipeMenuCreatorListener());
		mStateView.setOnErrorReloadListener(this);
		mListView.setOnItemListener(this);
		mListView.setOnMenuItemClickListener(this);
		
		mStateView.setEmptyText("您还没有好友，点击右上角可以添加");
		
		mEditSearch.setOnEditorActionListener(new searchEditorActionListener());//点击软件盘的搜索按钮
		mEditSearch.addTextChangedListener(new Watcher());//当输入框内容变化时
		return view;
	}

	@Override
	protected void initData() {
		// 动态注册
		IntentFilter filter = new IntentFilter();
		filter.addAction(FriendFrag2.class.getCanonicalName());
		filter.setPriority(Integer.MAX_VALUE);
		mReceiver = new MyReceiver();
		mContext.registerReceiver(mReceiver, filter);
		
		httpRequest();//请求数据
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsHttp) {
			httpRequest();
			mIsHttp = false;
		}
		if(mUnreadCound){
			httpRequestUnread();
			mUnreadCound = false;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}

	/******************************** 点击事件 start **************************************/
	@OnClick({ R.id.titlebar_imgbtn_addfriend, R.id.friend_layout_invite })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.titlebar_imgbtn_addfriend:// 添加好友
			bundle.putSerializable(FRIEND_LLIST, (Serializable) mFriendList);
			skipActivity(AddFriendUI.class, bundle);
			break;
		case R.id.friend_layout_invite:// 邀请通讯进联系人
			httpClearNumber();
			bundle.putSerializable(FRIEND_LLIST, (Serializable) mFriendList);
			skipActivity(FriendSearchByInviteUI.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除未读数量
	 */
	private void httpClearNumber() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "setLostTime");
		params.addBodyParameter("username", User.getInstance().account);
		params.addBodyParameter("timestamp",
				String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("pass", User.getInstance().password);
		HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true,
				new MyRequestCallBack<SetLostTime>() {
					@Override
					public void onSuccess(SetLostTime obj) {
						// 设置未读数量
						mTextCount.setText("");
						mTextCount.setVisibility(View.GONE);

					}

					@Override
					public void onFailure(int error, String msg) {
					}
				});
	}

	private void httpRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "getfriends");
		params.addBodyParameter("username", User.getInstance().account);
		params.addBodyParameter("timestamp",
				String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("pass", User.getInstance().password);
		HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true,
				new MyRequestCallBack<Friend>() {
					@Override
					public void onSuccess(Friend obj) {
						if (obj.data != null && obj.data.size() > 0) {
							parserData(obj);
						}else{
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
	 * 解析数据
	 * 
	 * @param obj
	 */
	protected void parserData(final Friend obj) {
		// 设置未读数量
		if (obj.unread <= 0) {
			mTextCount.setVisibility(View.GONE);
		} else if (obj.unread > 0) {
			mTextCount.setVisibility(View.VISIBLE);
			mTextCount.setText(obj.unread + "");
		} else {
			mTextCount.setVisibility(View.GONE);
		}

		// 解析好友列表
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Friend> list = new ArrayList<Friend>();
					for (Friend.FriendItem item : obj.data) {
						Friend friend = new Friend();
						VCard vCard = new VCard();
						try {
							if (XmppManager.getInstance().connect()) {
								if (!XmppManager.getInstance().login()) {
									UI.runInMainThread(new Runnable() {
										@Override
										public void run() {
											mStateView.setViewState(MultiStateView.ViewState.EMPTY);
										}
									});
									return;
								}
							}
							int index = item.jid.toLowerCase().indexOf("@");
							int length = item.jid.toLowerCase().length();
							if (index != -1) {
								String valide = item.jid.toLowerCase()
										.substring(index + 1, length);
								if (valide != null
										&& valide.equals(User.getInstance().xp_server)) {
									vCard.load(
											XmppManager.getInstance()
													.getConnection(),
											item.jid.toLowerCase());
									friend.nickname = vCard.getNickName();
									friend.icon = vCard
											.getField("ICON");
									friend.sex = vCard.getField("SEX");
									friend.friend_jid = item.jid.toLowerCase();

									String sortStr = PinYin.getPinYin(vCard
											.getNickName());
									friend.initial = StringUtils
											.isEmpty(sortStr) ? "#"
											: sortStr
													.substring(0, 1)
													.toUpperCase(Locale.ENGLISH)
													.matches("([A-Z])") ? sortStr
													.substring(0, 1)
													.toUpperCase(Locale.ENGLISH)
													: "#";

									list.add(friend);
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// 排序(A-Z)
					Collections.sort(list);

					String temp = "";
					mFriendList.clear();
					for (Friend item : list) {
						if (temp.equals(item.initial)) {
							item.initial = "";
							mFriendList.add(item);
						} else {
							temp = item.initial;
							Friend friend = new Friend();
							friend.initial = item.initial;
							mFriendList.add(friend);
							item.initial = "";
							mFriendList.add(item);
						}
					}

					// 主线程操作
					UI.runInMainThread(new Runnable() {
						@Override
						public void run() {
							// 设置好友源
							mSearchFriendList.clear();
							mSearchFriendList.addAll(mFriendList);

							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter = new FriendAdapter(mContext,	mSearchFriendList);
								mListView.setAdapter(mAdapter);
							}
							UI.runInMainThread(new Runnable() {
								@Override
								public void run() {
									mStateView.setViewState(MultiStateView.ViewState.CONTENT);
								}
							});
							UI.closeDialog();
						}
					});
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				} catch (XMPPException.XMPPErrorException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} 
			}
		});
	}

	/******************************** ListView item 方法 start **************************************/
	public SwipeMenuItem getSwipeMenuItem(String title, ColorDrawable Background) {
		SwipeMenuItem item = new SwipeMenuItem(mContext);
		item.setBackground(Background);
		item.setWidth(UI.dip2px(100));
		item.setTitle(title);
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		return item;
	}

	@Override
	public void reload() {
		httpRequest();
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		try {
			Friend friend = mSearchFriendList.get(position);
			UI.showDialog(mContext, "正在删除..");
			boolean result = XmppManager.removeUser(friend.friend_jid
					.toLowerCase());// 删除
			UI.closeDialog();
			if (result) {
				Friend removFriend = null;
				for (Friend f : mFriendList) {
					if (f.friend_jid != null
							&& friend.friend_jid != null
							&& f.friend_jid.toLowerCase().equals(
									friend.friend_jid.toLowerCase())) {
						removFriend = f;
						break;
					}
				}
				if (removFriend != null) {
					mFriendList.remove(removFriend);
				}

				mSearchFriendList.remove(friend);
				mAdapter.notifyDataSetChanged();
			}else{
				UI.showToastSafe("删除失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void click(int mTouchPosition) {
		Friend friend = mAdapter.getItem(mTouchPosition);
		if (friend != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend", friend);
			skipActivity(ChatUI.class, bundle);
		} else {
			return;
		}
	}

	/******************************** BroadcastReceiver start **************************************/
	private MyReceiver mReceiver;

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int type = intent.getIntExtra("type", 0);
				switch (type) {
				case 1:
					if (AppManager.getAppManager().currentActivity() instanceof FriendSearchByInviteUI) {
						httpClearNumber();
					} else {
						/* 设置未读数量 */
						httpRequestUnread();
					}
					break;
				case 2:
					/* 更新列表 */
					httpRequest();
					break;
				case 3:
					/* 删除好友 */
					for (int i = 0; i < mFriendList.size(); i++) {
						Friend friend = mFriendList.get(i);
						if (friend.friend_jid != null
								&& friend.friend_jid.toLowerCase() != null
								&& friend.friend_jid
										.toLowerCase()
										.equals(intent.getStringExtra("from")
												.toLowerCase())) {
							Friend removeFriend = null;
							for (Friend f : mSearchFriendList) {
								if (f.friend_jid != null
										&& f.friend_jid.toLowerCase().equals(
												friend.friend_jid.toLowerCase())) {
									removeFriend = f;
									break;
								}
							}
							if (removeFriend != null) {
								mSearchFriendList.remove(removeFriend);
							}
							mFriendList.remove(friend);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter = new FriendAdapter(mContext,mSearchFriendList);
								mListView.setAdapter(mAdapter);
							}
							break;
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 网络请求未读数
	 */
	public void httpRequestUnread() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "getUnreadCount");
		params.addBodyParameter("username", User.getInstance().account);
		params.addBodyParameter("timestamp",
				String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("pass", User.getInstance().password);
		HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true,
				new MyRequestCallBack<FriendUnreadCound>() {
					@Override
					public void onSuccess(FriendUnreadCound obj) {
						int cound = obj.count;
						if (cound > 0) {
							mTextCount.setVisibility(View.VISIBLE);
							mTextCount.setText(String.valueOf(cound));
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
						mStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}
	
	/*********************** 菜单点击监听事件 start***************************/
	class OnSwipeMenuCreatorListener implements SwipeMenuCreator {
		@Override
		public void create(SwipeMenu menu) {
			// 删除
			SwipeMenuItem deleteItem = getSwipeMenuItem("删除",
					new ColorDrawable(Color.rgb(0xda, 0x1d, 0x1d)));
			menu.addMenuItem(deleteItem);
		}
	}

	/***************** 搜索点击监听与当输入框内容变化时监听 事件start*****************/
	/**
	 * 点击软件盘的搜索按钮的监听
	 */
	class searchEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String searchContent = mEditSearch.getText().toString();
			
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索键
				mSearchFriendList.clear();
				if(searchContent != null && !searchContent.equals("")){
					for (Friend fri : mFriendList) {
						String nickName = fri.nickname;
						if (nickName != null) {
							if (PinYin.isChenk(searchContent, nickName)) {
								mSearchFriendList.add(fri);
							} 
						}
					}
					// 设置数据源
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new FriendAdapter(mContext, mSearchFriendList);
						mListView.setAdapter(mAdapter);
					}
					return false;
				}
				
				
			}
			return true;
		}
	}
	/**
	 * 输入框中数据变化时的监听
	 */
	public class Watcher implements TextWatcher {  //筛选匹配
		
		@Override
	    public void beforeTextChanged(CharSequence charSequence, int start,int count, int after) {
	    }
	    @Override
	    public void onTextChanged(CharSequence charSequence, int start,int before, int count) {
	    }
	 
	    @Override
	    public void afterTextChanged(Editable editable) {
	    	if(mFriendList != null && mFriendList.size() > 0){
	    		if(editable.toString().length() > 0){//输入框中有内容时
		    		// 隐藏搜索框背景
		    		mLayuotEditSearchBg.setVisibility(View.GONE);
		    		// 筛选匹配用户
					mSearchFriendList.clear();
					for (Friend fri : mFriendList) {
						String nickName = fri.nickname;
						if (nickName != null) {
							if (PinYin.isChenk(editable.toString(), nickName)) {
								mSearchFriendList.add(fri);
							} 
						}
					}
				}else{
					// 显示可见
					mSearchFriendList.clear();
					mSearchFriendList.addAll(mFriendList);
					mLayuotEditSearchBg.setVisibility(View.VISIBLE);
				}
				// 设置数据源
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new FriendAdapter(mContext, mSearchFriendList);
					mListView.setAdapter(mAdapter);
				}
	    	}
	    }
	}
	
	
	/********************************** 菜单点击监听 end **********************************/
}
