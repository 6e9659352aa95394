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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenmevio.qh.AddFriendUI;
import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.FriendSearchByInviteUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.adapter.FriendSwipAdapter;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.utils.PinYin;
import com.fenmevio.qh.utils.TaskUtils;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.MultiStateView.OnErrorReloadListener;
import com.lanlavia.lib.view.MultiStateView.ViewState;
import com.lanlavia.lib.view.slide.SwipeMenuItem;
import com.zy.zlistview.view.ZListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class FriendFrag extends BaseFragment implements OnErrorReloadListener,
		OnItemClickListener {
	public static final String FRIEND_RECEIVER = "FRIEND_RECEIVER";
	public static final String FRIEND_SUBSCRIBE = "FRIEND_SUBSCRIBE";
	public static final String FRIEND_REMOVE = "FRIEND_REMOVE";
	public static final String FRIEND_UNSUBSCRIBE = "FRIEND_UNSUBSCRIBE";
	public static final String FRIEND_UNREAD = "FRIEND_UNREAD";
	public static final String FRIEND_LLIST = "firend_list";
	public static boolean mIsHttp = false;

	@ViewInject(R.id.frag_friend_state_view)
	private MultiStateView mStateView;

	@ViewInject(R.id.friend_swip_list)
	private ZListView mFriendListView;

	@ViewInject(R.id.friend_txt_count)
	private TextView mTextCount;

	@ViewInject(R.id.frag_friend_editbar)
	private EditText mEditSearch;

	@ViewInject(R.id.frag_friend_Layout_editbar_bg)
	private LinearLayout mLayuotEditSearchBg;

	@ViewInject(R.id.id_frag_friend_layout_empy)
	private LinearLayout mLayoutEmpy;

	@ViewInject(R.id.friend_pull_scrollview)
	private PullToRefreshScrollView mPullToRefreshScrollView;

	public static Context FriendContext;
	public static List<Friend> mOriginalFriendList = new ArrayList<Friend>();
	public static List<Friend> mFriendList = new ArrayList<Friend>();
	public static List<Friend> mSearchFriendList = new ArrayList<Friend>();
	public static boolean mUnreadCound = false;
	public static int frien_unread = 0;
	public static int friendNumber = 0;
	private MyReceiver mReceiver;
	public static boolean isRequest = false;
	private FriendSwipAdapter mAdapter;
	private boolean mBroadcastRegistered = false;

	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_friend, null);
		ViewUtils.inject(this, view);
		initTitle(view, "好友", true);
		FriendContext = mContext;
		mStateView.setOnErrorReloadListener(this);
		mEditSearch.setOnEditorActionListener(new searchEditorActionListener());
		mEditSearch.addTextChangedListener(new Watcher());
		mFriendListView.setOnItemClickListener(this);
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListenerInviteList());
		return view;

	}

	protected void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FriendFrag.class.getCanonicalName());
		filter.setPriority(Integer.MAX_VALUE);
		mReceiver = new MyReceiver();
		mContext.registerReceiver(mReceiver, filter);
		if (frien_unread > 0) {
			mTextCount.setVisibility(View.VISIBLE);
		} else {
			mTextCount.setVisibility(View.GONE);
		}
		setUnread(frien_unread);
		httpRequest(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		registerBoradcastReceiver();
		setUnread(frien_unread);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mIsHttp) {
			httpRequest(true);
			mIsHttp = false;
		}
		if (mUnreadCound) {

			mUnreadCound = false;
		}
		setUnread(frien_unread);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {

			} else {
				throw e;
			}
		}
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void setUnread(int unread) {

		if (unread > 0) {
			mTextCount.setVisibility(View.VISIBLE);
		} else {
			mTextCount.setVisibility(View.GONE);
		}

	}

	@OnClick({ R.id.friend_layout_invite, R.id.titlebar_imgbtn_addfriend })
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.friend_layout_invite:
			frien_unread = 0;
			mTextCount.setText("");
			mTextCount.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putSerializable(FRIEND_LLIST, (Serializable) mFriendList);
			skipActivity(FriendSearchByInviteUI.class, b);
			Intent intent2 = new Intent("UnreadAddFriendReceiver");
			intent2.putExtra("type", "clearMainTabUnread");
			if (MainUI.mainContext != null) {
				MainUI.mainContext.sendBroadcast(intent2);
			}
			break;
		case R.id.titlebar_imgbtn_addfriend:
			bundle.putSerializable(FRIEND_LLIST, (Serializable) mFriendList);
			skipActivity(AddFriendUI.class, bundle);
			break;
		default:
			break;
		}

	}

	/**
	 * 请求接口
	 * 
	 * @Title: httpRequest
	 * @return void
	 */
	private void httpRequest(final boolean isShowDilog) {
		if (!isRequest) {
			isRequest = true;
			if (isShowDilog) {
				UI.showDialog(mContext, "正在加载数据");
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "getfriends");
			params.addBodyParameter("username", User.getInstance().account);
			params.addBodyParameter("timestamp",
					String.valueOf(System.currentTimeMillis()));
			params.addBodyParameter("pass", User.getInstance().password);
			HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true,
					new MyRequestCallBack<Friend>() {
						@Override
						public void onSuccess(final Friend obj) {
							isRequest = false;
							if (isShowDilog) {
								UI.closeDialog();
							}
							mOriginalFriendList.clear();
							if (obj.data != null && obj.data.size() > 0) {
								parserData(obj);
								mLayoutEmpy.setVisibility(View.GONE);
								friendNumber = obj.data.size();
								// 小于10获取一次
								if (friendNumber > 0 && friendNumber < 10) {
									String is_判断添加1个好友任务是否第一次加载大余10个 = UI
											.getString(User.getInstance().jid
													.toLowerCase() + 7, "");
									// 判断这个key存在不存在，不存在则激活这个任务
									if (is_判断添加1个好友任务是否第一次加载大余10个.length() == 0) {
										// 激活任务
										TaskUtils
												.isHttpTaskAddFriend_1(mContext);
										// 记录结果，防止二次请求
										UI.saveString(
												User.getInstance().jid
														.toLowerCase() + 7,
												"count");
									}
								} else if (friendNumber >= 10) {
									String is_判断添加1个好友任务是否第一次加载大余10个 = UI
											.getString(User.getInstance().jid
													.toLowerCase() + 7, "");
									// 判断这个key存在不存在，不存在则激活这个任务
									if (is_判断添加1个好友任务是否第一次加载大余10个.length() == 0) {
										// 激活任务
										TaskUtils
												.isHttpTaskAddFriend_1(mContext);
										// 记录结果，防止二次请求
										UI.saveString(
												User.getInstance().jid
														.toLowerCase() + 7,
												"count");
									}
									String is_判断添加10个好友任务是否第一次大余10个 = UI
											.getString(User.getInstance().jid
													.toLowerCase() + 8, "");
									// 判断这个key存在不存在，不存在则激活这个任务
									if (is_判断添加10个好友任务是否第一次大余10个.length() == 0) {
										// 激活任务
										TaskUtils
												.isHttpTaskAddFriend_10(mContext);
										// 记录结果，防止二次请求
										UI.saveString(
												User.getInstance().jid
														.toLowerCase() + 8,
												"count");
									}
								}
							} else {
								parserData(obj);
								mLayoutEmpy.setVisibility(View.VISIBLE);
							}
							mPullToRefreshScrollView
									.setMode(Mode.PULL_FROM_START);
							mPullToRefreshScrollView.onRefreshComplete();
						}

						@Override
						public void onFailure(int error, String msg) {
							isRequest = false;
							UI.showToastSafe(msg);
							if (isShowDilog) {
								UI.closeDialog();
							}
							if (mSearchFriendList == null
									|| mSearchFriendList.size() <= 0) {
								mStateView.setViewState(ViewState.ERROR);
								mLayoutEmpy.setVisibility(View.GONE);
							} else {
								mStateView.setViewState(ViewState.CONTENT);
								mLayoutEmpy.setVisibility(View.GONE);
							}
							mPullToRefreshScrollView
									.setMode(Mode.PULL_FROM_START);
							mPullToRefreshScrollView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * 获取asmack
	 * 
	 * @Title: parserData
	 * @param obj
	 * @return void
	 */
	protected void parserData(final Friend obj) {
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				final List<Friend> list = new ArrayList<Friend>();
				if (obj.data != null) {
					for (Friend.FriendItem item : obj.data) {
						Friend friend = new Friend();
						VCard vCard = new VCard();
						try {
							// 重连接
							if (XmppManager.getInstance().connect()) {
								if (!XmppManager.getInstance().login()) {
									UI.runInMainThread(new Runnable() {
										public void run() {
											UI.closeDialog();
											mStateView.setViewState(ViewState.ERROR);
										}
									});
									return;
								}
							}
							int index_account = item.jid.toLowerCase()
									.indexOf("@");
							int httpjidlength = item.jid.toLowerCase().length();
							if (index_account != -1) {

								String valide = item.jid.toLowerCase()
										.substring(index_account + 1,
												httpjidlength);
								if (valide != null
										&& valide.equals(User.getInstance().xp_server)) {
									if (XmppManager.getInstance()
											.getConnection().isConnected()) {
										vCard.load(XmppManager
												.getInstance()
												.getConnection(),
												item.jid.toLowerCase());
									}
									friend.nickname = vCard.getNickName();
									friend.icon = vCard.getField("ICON");
									friend.sex = vCard.getField("SEX");
									friend.friend_jid = item.jid
											.toLowerCase();
									String sortStr = PinYin
											.getPinYin(vCard.getNickName());
									friend.initial = StringUtils
											.isEmpty(sortStr) ? "#"
											: sortStr
													.substring(0, 1)
													.toUpperCase(
															Locale.ENGLISH)
													.matches("([A-Z])") ? sortStr
													.substring(0, 1)
													.toUpperCase(
															Locale.ENGLISH)
													: "#";
									list.add(friend);
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (SmackException.NoResponseException e) {
							e.printStackTrace();
						} catch (XMPPException.XMPPErrorException e) {
							e.printStackTrace();
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}
					}
				}
				UI.runInMainThread(new Runnable() {
					@Override
					public void run() {
						mOriginalFriendList.clear();
						mOriginalFriendList.addAll(list);
						initialFriendList(mOriginalFriendList);
					}
				});
			}
		});

	}

	/**
	 * 数据处理，排序并初始化列表
	 * 
	 * @param friendList
	 * @Title: initialFriendList
	 * @return void
	 */
	private void initialFriendList(final List<Friend> friendList) {
		Collections.sort(friendList);
		String temp = "";
		mFriendList.clear();
		for (Friend item : friendList) {
			String sortStr = PinYin.getPinYin(StringUtils
					.isEmpty(item.nickname) ? "" : item.nickname);
			item.initial = StringUtils.isEmpty(sortStr) ? "#" : sortStr
					.substring(0, 1).toUpperCase(Locale.ENGLISH)
					.matches("([A-Z])") ? sortStr.substring(0, 1).toUpperCase(
					Locale.ENGLISH) : "#";
			if (!temp.equals(item.initial)) {
				temp = item.initial;
				Friend friend = new Friend();
				friend.initial = item.initial;
				mFriendList.add(friend);
				item.initial = "";
				mFriendList.add(item);
			} else {
				item.initial = "";
				mFriendList.add(item);
			}
		}
		UI.runInMainThread(new Runnable() {
			@Override
			public void run() {
				Collections.sort(friendList);
				String temp = "";
				mFriendList.clear();
				for (Friend item : friendList) {
					String sortStr = PinYin.getPinYin(StringUtils
							.isEmpty(item.nickname) ? "" : item.nickname);
					item.initial = StringUtils.isEmpty(sortStr) ? "#" : sortStr
							.substring(0, 1).toUpperCase(Locale.ENGLISH)
							.matches("([A-Z])") ? sortStr.substring(0, 1)
							.toUpperCase(Locale.ENGLISH) : "#";
					if (!temp.equals(item.initial)) {
						temp = item.initial;
						Friend friend = new Friend();
						friend.initial = item.initial;
						mFriendList.add(friend);
						item.initial = "";
						mFriendList.add(item);
					} else {
						item.initial = "";
						mFriendList.add(item);
					}
				}
				mSearchFriendList.clear();
				mSearchFriendList.addAll(mFriendList);
				mAdapter = new FriendSwipAdapter(mContext, mSearchFriendList,
						FriendFrag.this);
				mFriendListView.setAdapter(mAdapter);
				UI.runInMainThread(new Runnable() {
					public void run() {
						mStateView.setViewState(ViewState.CONTENT);
					}
				});
				UI.closeDialog();
			}
		});

	}

	/**
	 * 创建菜单item
	 * 
	 * @Title: getSwipeMenuItem
	 * @return SwipeMenuItem
	 */
	public SwipeMenuItem getSwipeMenuItem(String text, ColorDrawable background) {
		SwipeMenuItem item = new SwipeMenuItem(mContext);
		item.setBackground(background);
		item.setWidth(UI.dip2px(100));
		item.setTitle(text);
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		return item;
	}

	@Override
	public void reload() {
		httpRequest(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Friend friend = mSearchFriendList.get(position);
		if (friend != null && friend.friend_jid != null
				&& !friend.friend_jid.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend", friend);
			skipActivity(ChatUI.class, bundle);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String friend_jid = (String) intent.getExtras().get("friend_jid");
			Friend removFriend = null;
			String type = (String) intent.getExtras().get("type");
			if (type.equals(FRIEND_SUBSCRIBE)) {
				httpRequest(true);
			} else if (type.equals(FRIEND_REMOVE)) {
				for (Friend f : mOriginalFriendList) {
					if (f.friend_jid == null || friend_jid == null) {
						continue;
					}
					if (f.friend_jid.toLowerCase().equals(friend_jid.toLowerCase())) {
						removFriend = f;
						break;
					}
				}
				if (removFriend != null) {
					mOriginalFriendList.remove(removFriend);
				}
				initialFriendList(mOriginalFriendList);
				if (mOriginalFriendList.size() <= 0) {
					mLayoutEmpy.setVisibility(View.VISIBLE);
				}
			} else if (type.equals(FRIEND_UNSUBSCRIBE)) {
				httpRequest(true);
			} else if (type.equals(FRIEND_UNREAD)) {
				frien_unread = intent.getExtras().getInt("Friend_Unread");
				if (frien_unread > 0) {
					mTextCount.setVisibility(View.VISIBLE);
				} else {
					mTextCount.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		if (mBroadcastRegistered) {
			return;
		}
		mBroadcastRegistered = true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(FRIEND_RECEIVER);
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	class searchEditorActionListener implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String searchContent = mEditSearch.getText().toString();
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchContent == null || searchContent.equals("")) {
					return true;
				}
				mSearchFriendList.clear();
				for (Friend friend : mFriendList) {
					String nickName = friend.nickname;
					if (nickName != null
							&& PinYin.isChenk(searchContent, nickName)) {
						mSearchFriendList.add(friend);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new FriendSwipAdapter(mContext,
							mSearchFriendList, FriendFrag.this);
					mFriendListView.setAdapter(mAdapter);
				}
				return false;
			}
			return true;
		}
	}

	public class Watcher implements TextWatcher {
		public void afterTextChanged(Editable s) {

			if (mFriendList == null || mFriendList.size() <= 0)
				return;
			if (s.toString().length() <= 0) {
				mSearchFriendList.clear();
				mSearchFriendList.addAll(mFriendList);
				mLayuotEditSearchBg.setVisibility(View.VISIBLE);
			} else {
				mLayuotEditSearchBg.setVisibility(View.GONE);
				mSearchFriendList.clear();
				for (Friend friend : mFriendList) {
					String nickName = friend.nickname;

					if (nickName != null
							&& PinYin.isChenk(s.toString(), nickName)) {
						mSearchFriendList.add(friend);
					}
				}
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new FriendSwipAdapter(mContext, mSearchFriendList,
						FriendFrag.this);
				mFriendListView.setAdapter(mAdapter);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private class OnRefreshListenerInviteList implements
			OnRefreshListener2<ScrollView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			httpRequest(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}

	/**
	 * 解析广播接受消息
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int type = intent.getIntExtra("type", 0);
				switch (type) {
				case 1:
					boolean isInviteUi = AppManager.getAppManager()
							.currentActivity() instanceof FriendSearchByInviteUI;
					break;
				case 2:
					httpRequest(true);
					break;
				case 3:
					for (int i = 0; i < mFriendList.size(); i++) {
						Friend friend = mFriendList.get(i);
						if (friend.friend_jid != null
								&& friend.friend_jid.toLowerCase() != null
								&& friend.friend_jid.toLowerCase().equals(
										intent.getStringExtra("from")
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
								mAdapter = new FriendSwipAdapter(mContext,
										mSearchFriendList, FriendFrag.this);
								mFriendListView.setAdapter(mAdapter);
							}
							break;
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {

			}

		}
	}

}
