/*
 * Runs a one-to-one chat with the peer held in mWhoJID, with the buyer and seller sides of a timed
 * order. initData picks the peer and order from whichever intent extras are present. initAdapter
 * then loads the newest messages from MessageProvider, a ContentObserver appends later rows, and
 * sends go out through XmppManager. Images are inserted locally with status "request", uploaded,
 * then marked by their tags. Order signals arrive through MyReceiver or checkOrder and switch the
 * top bars and countdowns, which share static counters and one TimeUtils timer. onDestroy saves
 * the input mode and unregisters the observer and receivers.
 */
package com.fenmevio.qh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.adapter.ChatExpressionGridAdapter;
import com.fenmevio.qh.adapter.ChatExpressionPageAdapter;
import com.fenmevio.qh.adapter.ChatListAdapter;
import com.fenmevio.qh.base.BaseApplication;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Cards;
import com.fenmevio.qh.bean.ChatImage;
import com.fenmevio.qh.bean.ChatInputStatus;
import com.fenmevio.qh.bean.CheckOrder;
import com.fenmevio.qh.bean.Expression;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.MPushModel;
import com.fenmevio.qh.bean.Msg;
import com.fenmevio.qh.bean.OrderAccept;
import com.fenmevio.qh.bean.OrderOver;
import com.fenmevio.qh.bean.OrderSend;
import com.fenmevio.qh.bean.SellCards;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.fragment.MessageFragment;
import com.fenmevio.qh.http.HttpCloud;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.receiver.SellReceiver;
import com.fenmevio.qh.utils.BmpUtils;
import com.fenmevio.qh.utils.JsonValidator;
import com.fenmevio.qh.utils.SellDialog;
import com.fenmevio.qh.utils.TaskUtils;
import com.fenmevio.qh.utils.UriUtils;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.MyEditText;
import com.fenmevio.qh.view.PopCameraView1;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppJID;
import com.fenmevio.qh.xmpp.XmppManager;
import com.fenmevio.qh.xmpp.XmppManager.SendMessageState;
import com.fenmevio.qh.xmpp.voice.AudioRecorderButton;
import com.fenmevio.qh.xmpp.voice.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.SystemUtils;
import com.lanlavia.lib.utils.TimeUtils;
import com.lanlavia.lib.utils.TimeUtils.TimerRunListener;
import com.lanlavia.lib.utils.UI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity state shared by the inner classes: mWhoJID is the lower-cased peer id used by every
 * query and send, mMsgs is the loaded conversation oldest first and backs the adapter, and
 * mSellerUserId and mOrderId identify the current order. The static fields belong to the class
 * rather than to one screen, so every open chat screen reads and writes the same counters and
 * delete flags.
 */
@SuppressLint("DefaultLocale")
public class ChatUI extends BaseUI {

	@ViewInject(R.id.chat_top_layout_stop_finish)
	private RelativeLayout mLayoutFinish;
	@ViewInject(R.id.chat_swipe_refresh)
	private SwipeRefreshLayout mSwipeRefresh;
	@ViewInject(R.id.chat_list)
	private ListView mListView;
	@ViewInject(R.id.chat_edit_content)
	private MyEditText mEditContent;
	@ViewInject(R.id.chat_pager)
	private ViewPager mViewPager;
	@ViewInject(R.id.chat_layout_dot)
	private LinearLayout mLayoutDot;
	@ViewInject(R.id.chat_btn_expression)
	private ImageView mBtnExpression;
	@ViewInject(R.id.chat_layout_more)
	private LinearLayout mLayoutMore;
	@ViewInject(R.id.chat_layout_expression)
	private LinearLayout mLayoutExpression;
	@ViewInject(R.id.chat_btn_send)
	private Button mBtnSend;
	@ViewInject(R.id.chat_btn_more)
	private ImageView mBtnMore;
	@ViewInject(R.id.chat_btn_voice)
	private ImageView mBtnVoice;
	@ViewInject(R.id.chat_btn_audio)
	private AudioRecorderButton mBtnAudio;
	@ViewInject(R.id.chat_btn_keyboard)
	private ImageView mBtnKeyboard;
	@ViewInject(R.id.chat_top_layout_receiving)
	private LinearLayout mLayoutReceiving;
	/**
	 * Not injected: initView looks these two up in the layouts it inflates by hand, so they stay
	 * null until initView has run.
	 */
	private LinearLayout mLayoutStart;
	private LinearLayout mLayoutConsentReject;
	@ViewInject(R.id.chat_top_layout_cancel)
	private LinearLayout mLayoutCancel;
	@ViewInject(R.id.chat_top_layout_stop)
	private LinearLayout mLayoutStop;
	@ViewInject(R.id.chat_top_text_stop_time)
	private TextView mTextStopTime;
	@ViewInject(R.id.chat_top_text_stop_info)
	private TextView mTextStopInfo;
	@ViewInject(R.id.chat_top_text_receiving_time)
	private TextView mTextReceivingTime;
	@ViewInject(R.id.chat_top_text_receiving_nickname)
	private TextView mTextReceivingNickname;
	@ViewInject(R.id.chat_top_text_stop_downtime)
	private TextView mTextDowntime;
	@ViewInject(R.id.chat_top_text_cancel_content)
	private TextView mTextCancelContent;
	@ViewInject(R.id.chat_top_img_stop_info)
	private ImageView mStopIcon;

	@ViewInject(R.id.chat_top_text_cancel_time)
	private TextView mTextCancelTime; // 倒计时

	public static final String WHO_JID = "who_jid";
	public static final String VIDEO_TYPE = "type";

	/**
	 * Request code for the card picker opened from the more panel; onActivityResult acts on it
	 * only when the result code is RESULT_CARD, not RESULT_OK.
	 */
	public static final int REQUEST_CARD = 0x99;
	public static final int RESULT_CARD = 0x98;

	/**
	 * Voice icons currently animating for incoming (left) and outgoing (right) messages; plays
	 * swaps them back to the still frame when playback stops or another message starts.
	 */
	private View mAnimLeftView;
	private View mAnimRightView;

	private ChatListAdapter mAdapter;
	private ContentObserver mObserver;

	private String mAvatar;
	private String mNickname;
	private PopCameraView1 mCameraView;

	/**
	 * Mirrors mMsgs.size() after each load or append.
	 */
	private int mCount;
	public String mWhoJID;
	User mUser;
	private StartTime mStartTime;
	private ContentResolver mContentResolver;
	private CancelTime mCancelTime;
	private ReceivingTime mReceivingTime;
	private MyReceiver mReceiver;
	private FinishReceiver mFinishReceiver;
	/**
	 * stopOrder compares this with the current user's member_id to choose the seller path (ask the
	 * buyer) or the buyer path (end the order on the server); buyerStop sends both ids.
	 */
	private int mSellerUserId;
	private int mOrderId;
	/**
	 * Shared second counters for the order bars: StartTime counts mLayoutStartTime up while an
	 * order runs, CancelTime reuses the same field to count the buyer's wait down, and
	 * ReceivingTime counts mLayoutReceivingTime down for the seller.
	 */
	public static int mLayoutStartTime;
	public static int mLayoutCancelTime;
	public static int mLayoutReceivingTime;
	private TimerTaskCount mTaskCount;
	private TimerTaskBuyerCount mTaskBuyerCount;
	/**
	 * Seconds left in the 30 second answer window for an end-order request; every path that leaves
	 * the window sets it back to 30.
	 */
	private int mLayoutStopTime = 30;
	private Timer mTimerCount;
	private TranspondReceiver mTranspondReceiver;
	/**
	 * Set true only by clickCancelTrade and false by the buyer-cancel broadcast; delJid is set by
	 * clickCancelTrade and by buyerStop.
	 */
	public static Boolean isDelete = false; // 是否加入删除订单
	public static String delJid; // 订单中对方jid

	/**
	 * Oldest message first, matching the adapter's rows; onDestroy sets it to null, which is how
	 * showStatics notices a closed screen.
	 */
	private List<Msg> mMsgs = new ArrayList<Msg>();

	@Override
	protected void initView() {
		// Kept for httpImage, which opens picked image files through it.
		mContentResolver = getContentResolver();
		// The layout must be set before inject binds the ViewInject fields, and every listener set
		// below needs those fields bound.
		setContentView(R.layout.ui_chat);
		ViewUtils.inject(this);
		initExpressionView();
		mSwipeRefresh.setOnRefreshListener(new OnRefresh());
		mBtnAudio.setOnAudioFinishRecorderListener(new OnAudioFinishRecorder());
		mEditContent.addTextChangedListener(new Watcher());
		mViewPager.setOnPageChangeListener(new OnPageChange());
		mListView.setOnTouchListener(new OnTouch());
		mEditContent.setOnClickListener(new EditClick());
		mEditContent.setOnPasteListener(new OnPaste());
		// Pauses image loading while the list scrolls and while it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		// Built by hand: the buttons in both layouts are wired to this activity's onClick, and
		// bottomView becomes the list footer so the agree and refuse buttons appear after the last
		// message.
		View topView = UI.inflate(mContext, R.layout.chat_top_start); // 开始游戏布局
		View bottomView = UI.inflate(mContext,
				R.layout.chat_bottom_seller_stop); // 买家结束游戏界面

		mLayoutStart = (LinearLayout) topView
				.findViewById(R.id.chat_top_layout_start);
		topView.findViewById(R.id.chat_top_layout_video).setOnClickListener(
				this);
		topView.findViewById(R.id.chat_top_layout_voice).setOnClickListener(
				this);

		bottomView.findViewById(R.id.chat_bottom_agreed).setOnClickListener(
				this);
		bottomView.findViewById(R.id.chat_bottom_refused).setOnClickListener(
				this);
		mLayoutConsentReject = (LinearLayout) bottomView
				.findViewById(R.id.chat_bottom_consent_reject);

		mListView.addFooterView(bottomView);

		// Restores the input mode and draft saved by onDestroy: status 1 means the keyboard was
		// showing, and any other value, such as the 2 written when the record button was visible,
		// reopens voice mode. A missing or unparsable record leaves the layout as inflated.
		ChatInputStatus inputStatus = new ChatInputStatus();
		String json = FileUtils.getUserInfo("is");
		if (!StringUtils.isEmpty(json)) {
			inputStatus = GsonUtil.jsonToBean(json, ChatInputStatus.class);
			if (inputStatus != null) {
				if (inputStatus.status == 1) {
					clickKeyboard();
				} else {
					clickVoice();
				}
				mEditContent.setText(inputStatus.string);
			}
		}
	}

	@Override
	protected void initData() {
		// Three receivers, each at the highest priority. The first and third actions are built
		// from SellReceiver's canonical name, a separator and a suffix, for example
		// com.fenmevio.qh.receiver.SellReceiver/sell when File.separator is a slash; MyReceiver
		// takes order signals, TranspondReceiver takes forwarded images and FinishReceiver closes
		// this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SellReceiver.class.getCanonicalName() + File.separator
				+ "sell");
		filter.setPriority(Integer.MAX_VALUE);
		mReceiver = new MyReceiver();
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.transpond");
		filter1.setPriority(Integer.MAX_VALUE);
		mTranspondReceiver = new TranspondReceiver();
		registerReceiver(mTranspondReceiver, filter1);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(SellReceiver.class.getCanonicalName()
				+ File.separator + "current_chat");
		filter2.setPriority(Integer.MAX_VALUE);
		mFinishReceiver = new FinishReceiver();
		registerReceiver(mFinishReceiver, filter2);

		// Each extra that is present overwrites mWhoJID, so when several are supplied the last one
		// handled below wins; nickname and avatar are overwritten the same way. checkOrder may be
		// started more than once, and its answer arrives later, after mWhoJID has been
		// lower-cased.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Friend friend = (Friend) bundle.getSerializable(FRIEND);
			if (friend != null) {
				mWhoJID = friend.friend_jid;
				mAvatar = friend.icon;
				mNickname = friend.nickname;
				checkOrder();
			}

			Body message = (Body) bundle.getSerializable(MESSAGE);
			if (message != null) {
				mWhoJID = message.who_jid;
				mAvatar = message.icon;
				mNickname = message.nickname;
				checkOrder();
			}

			OrderSend order = (OrderSend) bundle.getSerializable(SEND_ORDER);
			String sellerNickname = (String) bundle.getSerializable("SellerNickname");

			// A freshly created order seen from the buyer: the peer is the seller, and the cancel
			// bar counts down expired.time seconds measured from the order's begin.
			if (order != null) {
				mWhoJID = XmppJID.convert(order.data.seller_username);
				mSellerUserId = order.data.seller_user_id;
				mOrderId = order.data.order_id;
				mNickname = sellerNickname;
				cancelLayout(order.data.seller_username,
						order.data.rule.init_coin, order.data.rule.init_time,
						order.data.rule.out_coin, order.data.expired.time,
						Integer.valueOf(order.data.begin));
			}

			Body body = (Body) bundle.getSerializable(Body.class
					.getSimpleName());

			// An order request seen from the seller: the peer is the requesting buyer and the
			// receiving bar counts down sell_timeout seconds from sell_begin.
			if (body != null) {
				mWhoJID = body.who_jid;
				mSellerUserId = body.sell_memberid;
				mNickname = body.nickname;
				receivingLayout(body.nickname, body.sell_timeout,
						Long.valueOf(body.sell_begin));
			}

			// An order the caller already looked up: its state is applied directly, without
			// waiting for checkOrder.
			CheckOrder checkOrder = (CheckOrder) bundle
					.getSerializable(CheckOrder.class.getSimpleName());

			if (checkOrder != null) {
				mSellerUserId = checkOrder.data.order.seller_member_id;
				mOrderId = checkOrder.data.order.order_id;
				mNickname = checkOrder.data.seller.nickname;
				parserOrderState(checkOrder);
			}

			// A push supplies the peer jid with its nickname and avatar as plain strings.
			String to_user_jid = bundle.getString(PUSH);
			System.out.println("ChatUI:" + to_user_jid);
			if (!StringUtils.isEmpty(to_user_jid)) {
				mWhoJID = to_user_jid;
				mNickname = bundle.getString("nickname");
				mAvatar = bundle.getString("avatar");
				checkOrder();
			}

			String jid = bundle.getString("jid");

			if (!StringUtils.isEmpty(jid)) {
				mWhoJID = jid;
				checkOrder();
			}

			MPushModel model = (MPushModel) bundle.getSerializable("MPushModel");

			if (model != null) {
				mWhoJID = model.seller_jid;
				checkOrder();
			}

			// When connect() returns true, the nickname and avatar become the values
			// MessageFragment.getCardMessage returns for this peer, overriding the extras above; a
			// RemoteException leaves them as they were.
			try {
				if (XmppManager.getInstance().connect()) {
					Body message_new = new Body();
					message_new.who_jid = mWhoJID;
					message_new = MessageFragment.getCardMessage(message_new);
					mNickname = message_new.nickname;
					mAvatar = message_new.icon;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Needs one of the extras above to have set mWhoJID. Lower-casing makes it match the
		// lower-cased jids that the queries and order checks compare against.
		mWhoJID = mWhoJID.toLowerCase();

		// Unread bookkeeping: the total stored under the user's jid plus totalCount is rewritten
		// as itself minus the count stored for this peer, both defaulting to 0, so a total of 7
		// with 3 from this peer becomes 4; the peer's entry is then removed.
		UI.saveInt(User.getInstance().jid + "totalCount", UI.getInt(User.getInstance().jid + "totalCount", 0) - UI.getInt(User.getInstance().jid + mWhoJID, 0));
		UI.remove(User.getInstance().jid + mWhoJID);

		Intent intent = new Intent();
		intent.setAction("UnreadMessage");
		intent.putExtra("flag", true);
		MessageFragment.mIsQuit = true;
		UI.getContext().sendBroadcast(intent);

		// Runs last because the title and the message queries need the final mWhoJID and
		// mNickname.
		initAdapter();
	}

	private void initAdapter() {
		initTitle(mNickname, true, true);
		// Loads the newest 20 rows for this peer, already ordered oldest first, then scrolls to
		// the newest.
		mMsgs.addAll(questMessage(20, 0));
		mCount = mMsgs.size();
		mAdapter = new ChatListAdapter(ChatUI.this, mMsgs, mAvatar);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);
		// Fires for any change under MESSAGE_URI, status updates included. It asks for at most one
		// row newer than the last loaded id and appends it only if it belongs to this
		// conversation, so an update with no new row changes nothing.
		mObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				final List<Msg> mes = questMessageLost(1, 0);

				if (mes != null && mes.size() != 0
						&& (mes.get(0).receive_jid.equals(mWhoJID) || mes.get(0).send_jid.equals(mWhoJID))) {
					mMsgs.addAll(mes);
					mCount = mMsgs.size();
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mMsgs.size() - 1);
				}
			}
		};
		getContentResolver().registerContentObserver(MessageProvider.MESSAGE_URI, true, mObserver);
		mAdapter.setOnVoiceClickListener(new OnVoiceClick());
		mAdapter.setOnChatLongClickListener(new OnChatLongClick());
		// These three adapter callbacks lead to plays, ChatMenu and the image re-upload.
		mAdapter.setOnResendListener(new ResendListener());
	}

	@Override
	@OnClick({ R.id.chat_bottom_agreed, R.id.chat_bottom_refused,
			R.id.chat_top_btn_cancel, R.id.chat_top_btn_receiving,
			R.id.chat_top_layout_video, R.id.chat_top_layout_voice,
			R.id.chat_top_layout_stop_finish_ll, R.id.titlebar_imgbtn_more,
			R.id.chat_btn_voice, R.id.chat_btn_keyboard,
			R.id.chat_btn_expression, R.id.chat_btn_more, R.id.chat_btn_send,
			R.id.chat_layout_start_video, R.id.chat_layout_start_voice,
			R.id.chat_layout_select_img, R.id.chat_layout_card })
	public void onClick(View v) {
		// The base class handles the click first, then the id picks the action; the top-bar and
		// more-panel start buttons share requestVideo and requestVoice.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_bottom_agreed:
			buyerAgreed();// 买家同意结束订单
			break;
		case R.id.chat_bottom_refused:
			buyerRefused();// 买家拒绝
			break;
		case R.id.chat_top_btn_cancel:
			clickCancelTrade();
			break;

		case R.id.chat_top_btn_receiving:
			clickReceivingOrder();
			break;

		case R.id.chat_top_layout_video:
			requestVideo();
			break;

		case R.id.chat_top_layout_voice:
			requestVoice();
			break;

		// Ending an order asks for confirmation first; stopOrder then splits on whether the
		// current user is the seller.
		case R.id.chat_top_layout_stop_finish_ll:
			final MyDialogView isStopDialog = new MyDialogView(this);
			isStopDialog.setTitle("温馨提示");
			isStopDialog.setMessageCenter("您确定要结束订单？");
			isStopDialog.setOnPositiveListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					isStopDialog.dismiss();
					stopOrder();

				}
			});
			isStopDialog.setOnNegativeListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					isStopDialog.dismiss();

				}
			});
			isStopDialog.show();
			break;

		case R.id.titlebar_imgbtn_more:
			showMore(v);
			break;

		case R.id.chat_btn_voice:
			clickVoice();
			break;

		case R.id.chat_btn_keyboard:
			clickKeyboard();
			mEditContent.requestFocus();
			SystemUtils.openKeyBoard();
			break;

		case R.id.chat_btn_expression:
			clickExpression();
			break;

		case R.id.chat_btn_more:
			clickMore();
			break;

		case R.id.chat_btn_send:
			send();
			break;

		case R.id.chat_layout_start_video:
			requestVideo();
			break;

		case R.id.chat_layout_start_voice:
			requestVoice();
			break;

		case R.id.chat_layout_select_img:
			selectImage();
			break;

		case R.id.chat_layout_card:
			skipForResult(ChatCardUI.class, REQUEST_CARD);
			break;
		}
	}

	private void showMore(View v) {
		new ChatMore(v).show();
	}

	/**
	 * Sends the voice-chat request signal to the peer before opening VideoRequestUI with the peer
	 * and the "voice" type; requestVideo below does the same with "videoChat" and "video".
	 */
	public void requestVoice() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "voiceChat");
		map.put("value", XmppBase64.encodeBody("request"));
		XmppManager.getInstance().sendMessage(mWhoJID, map, false);
		Bundle bundle = new Bundle();
		bundle.putString(WHO_JID, mWhoJID);
		bundle.putString(VIDEO_TYPE, "voice");
		skipActivity(VideoRequestUI.class, bundle);
	}

	public void requestVideo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "videoChat");
		map.put("value", XmppBase64.encodeBody("request"));
		XmppManager.getInstance().sendMessage(mWhoJID, map, false);
		Bundle bundle = new Bundle();
		bundle.putString(WHO_JID, mWhoJID);
		bundle.putString(VIDEO_TYPE, "video");
		skipActivity(VideoRequestUI.class, bundle);
	}

	/**
	 * RESULT_OK results come from the camera or album; the card picker answers with RESULT_CARD
	 * instead. The camera branch reads the path from PopCameraView1.imageUri rather than the
	 * intent, while the album branch needs data and resolves its Uri through UriUtils.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PopCameraView1.START_CAMERA_CODE:
				httpImage(PopCameraView1.imageUri.getPath());
				break;

			case PopCameraView1.START_ALBUM_CODE:
				if (data != null) {
					String path = UriUtils.getPath(data.getData());
					httpImage(path);
				}
				break;
			}
		} else if (resultCode == RESULT_CARD) {
			if (data != null) {
				switch (requestCode) {
				case REQUEST_CARD:
					sendCard(data);
					break;
				}
			}
		}
	}

	/**
	 * Popup under the title bar's more button with two actions: invite the peer as a friend unless
	 * they already are one, and open the peer's seller page.
	 */
	class ChatMore extends PopupWindow implements OnClickListener {
		private View v;

		public ChatMore(View v) {
			this.v = v;
			View view = UI.inflate(mContext, R.layout.layout_chat_more);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setContentView(view);
			mUser = User.getInstance();
			view.findViewById(R.id.chat_add_layout_friend).setOnClickListener(
					this);
			view.findViewById(R.id.chat_seller_layout_detail)
					.setOnClickListener(this);
		}

		public void show() {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int x = location[0];
			System.out.println("x:" + x);
			int y = location[1];
			// Placed 200 px left of and 60 px below the anchor's top-left corner on screen.
			showAtLocation(v, Gravity.NO_GRAVITY, x - 200, y + 60);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_add_layout_friend:
				// With a cached friend list the check is by nickname: any friend whose nickname
				// equals mNickname blocks the invite. With an empty list and a logged-in user the
				// list is fetched and checked by jid instead; when not logged in nothing is sent,
				// but the popup still closes.
				if (FriendFrag.mFriendList.size() > 0) {
					Log.i("One", FriendFrag.mFriendList.toString());
					Boolean isAdd = true;
					for (int i = 0; i < FriendFrag.mFriendList.size(); i++) {
						if (!StringUtils
								.isEmpty(FriendFrag.mFriendList.get(i).nickname)) {
							if (FriendFrag.mFriendList.get(i).nickname
									.equals(mNickname)) {
								Toast.makeText(mContext, "已经是你的好友",
										Toast.LENGTH_SHORT).show();
								isAdd = false;
							}
						}
					}
					if (isAdd) {
						XmppManager.getInstance().addInvite(mWhoJID);
						Toast.makeText(mContext, "好友请求已发送",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (UI.getBoolean("is_login", false)) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("type", "getfriends");
					params.addBodyParameter("username", User.getInstance().account);
					params.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
					params.addBodyParameter("pass", User.getInstance().password);
					HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true,
							new MyRequestCallBack<Friend>() {

								@Override
								public void onSuccess(Friend obj) {
									Boolean isAdd = true;
									for (int i = 0; i < obj.data.size(); i++) {
										if (mWhoJID.equals(obj.data.get(i).jid)) {
											Log.i("One", "jid:"
													+ obj.data.get(i).jid);
											isAdd = false;
										}
									}
									if (isAdd) {
										XmppManager.getInstance().addInvite(
												mWhoJID);
										Toast.makeText(mContext, "好友请求已发送",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "已经是你的好友",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(int error, String msg) {
									UI.showToastSafe("网络链接错误");
								}
							});
						}
				}
				dismiss();
				break;

			case R.id.chat_seller_layout_detail:
				Bundle bundle = new Bundle();
				// Passes member_id 0 together with the peer's jid, so SellerInfoUI gets no member
				// id to use.
				bundle.putInt("member_id", 0);
				bundle.putString("jid", mWhoJID);
				skipActivity(SellerInfoUI.class, bundle);
				dismiss();
				break;
			}
		}
	}

	/**
	 * Toggles voice playback. When a message is already playing, any tap only stops the animation
	 * and clears curMessage; it does not start the tapped message. Otherwise the body is rewritten
	 * with voiceRead "yes" in the list and in the row matched by timestamp, the audio is decoded
	 * to a file, the icon animates and MediaManager plays it. flag true marks an incoming message
	 * shown on the left.
	 */
	public void plays(final Body body, final Msg msg, final int position,
			final View icon, final boolean flag) {
		if (ChatListAdapter.curMessage != null) {
			// If the tapped row is the one playing, its icon becomes the view to reset, since it
			// may differ from the view recorded when playback began.
			if (ChatListAdapter.curMessage.id == msg.id) {
				if (flag) {
					mAnimLeftView = icon;
				} else {
					mAnimRightView = icon;
				}
			}
			// stops the animation of the voice that was playing, on whichever side it is
			if (mAnimLeftView != null) {
				mAnimLeftView
						.setBackgroundResource(R.drawable.ic_chat_left_v_anim3);
			}
			if (mAnimRightView != null) {
				mAnimRightView
						.setBackgroundResource(R.drawable.ic_chat_right_v_anim3);
			}
			ChatListAdapter.curMessage = null;
		} else {
			ChatListAdapter.curMessage = msg;
			// The re-encoded body keeps key, time, timestamp, type and value and sets voiceRead to
			// "yes"; other Body fields are not carried over.
			Map<String, String> map = new HashMap<>();
			map.put("key", body.key);
			map.put("time", String.valueOf(body.time));
			map.put("timestamp", body.timestamp);
			map.put("type", body.type);
			map.put("value", body.value);
			map.put("voiceRead", "yes");
			try {
				String json = GsonUtil.mapToJson(map);
				String encodeBody = XmppBase64.encodeBody(json);
				mMsgs.get(position).body = encodeBody;
				mAdapter.notifyDataSetChanged();

				ContentValues values = new ContentValues();
				values.put("body", encodeBody);
				mContext.getContentResolver().update(
						MessageProvider.MESSAGE_URI, values, "timestamp=?", new String[] { msg.timestamp });
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// getName() keeps only the last path part of the timestamp, so timestamp 12345 gives
			// the chat directory plus 12345.amr. A failed decode is logged and playback is still
			// attempted.
			final String path = FileUtils.getChatDir()
					+ new File(String.valueOf(msg.timestamp)).getName() + ".amr";
			try {
				XmppBase64.decoderBase64File(body.value, path);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A null icon, which the auto-continue passes when the next row is not among the
			// adapter's views, plays sound without animation.
			if (icon != null) {
				if (flag) {
					if (mAnimLeftView != null) {
						mAnimLeftView
								.setBackgroundResource(R.drawable.ic_chat_left_v_anim3);
						mAnimLeftView = null;
					}
					mAnimLeftView = icon;
					mAnimLeftView
							.setBackgroundResource(R.drawable.draw_anim_chat_left_voice);
					AnimationDrawable anim = (AnimationDrawable) mAnimLeftView
							.getBackground();
					anim.start();
				} else {
					if (mAnimRightView != null) {
						mAnimRightView
								.setBackgroundResource(R.drawable.ic_chat_right_v_anim3);
						mAnimRightView = null;
					}
					mAnimRightView = icon;
					mAnimRightView
							.setBackgroundResource(R.drawable.draw_anim_chat_right_voice);
					AnimationDrawable anim = (AnimationDrawable) mAnimRightView
							.getBackground();
					anim.start();
				}
			}

			MediaManager.playSound(path,
					new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							ChatListAdapter.curMessage = null;
							if (icon != null) {
								// Outgoing voices stop here; only an incoming voice goes on to
								// look for the next unread one.
								if (!flag) {
									mAnimRightView
											.setBackgroundResource(R.drawable.ic_chat_right_v_anim3);
									return;
								} else {
									mAnimLeftView
											.setBackgroundResource(R.drawable.ic_chat_left_v_anim3);
								}
							}

							// play the next unread incoming voice message
							if (mMsgs != null && mMsgs.size() >= 0) {
								// index starts at position and is replaced by the finished
								// message's current index, found by id. The first scan moves index
								// to the next unread voice sent by the peer. Playback continues
								// when such a voice was found or when the newest message comes
								// from the peer; with the finished voice at 3 and an unread peer
								// voice at 5, the second scan starts at 5 and plays it.
								int index = position;
								int value = 0;
								for (int val = 0; val < mMsgs.size(); val++) {
									if (mMsgs.get(val).id == msg.id) {
										index = val;
										value = val;
									}
								}

								for (int i = index + 1; i < mMsgs.size(); i++) {
									String json = XmppBase64
											.dencodeBody(mMsgs.get(i).body);
									Body body = GsonUtil.jsonToBean(json,
											Body.class);
									if ("voice".equals(body.type) && "no".equals(body.voiceRead)) {
										if (mMsgs.get(i).send_jid.equals(mWhoJID)) {
											index = i;
											break;
										}
									}
								}
								if (index != value || mMsgs.get(mMsgs.size() - 1).send_jid.equals(mWhoJID)) {
									// Scans from index for the first voice still marked "no", then
									// searches the adapter's views for the row whose tagged Msg
									// has the same id to get its icon.
									if (mMsgs.size() > index) {
										for (int x = index; x < mMsgs.size(); x++) {
											String json = XmppBase64.dencodeBody(mMsgs.get(x).body);
											Body body = GsonUtil.jsonToBean(json, Body.class);
											if ("voice".equals(body.type) && "no".equals(body.voiceRead)) {
												View view = null;
												for (int z = 0; z < mAdapter.views.size(); z++) {
													Msg s = (Msg) mAdapter.views.get(z).getTag();
													if (s.id == mMsgs.get(x).id) {
														view = mAdapter.views.get(z).getView(R.id.chat_voice_view_icon);
														break;
													}
												}
												// Recurses into plays; curMessage was cleared above,
												// so this call starts playback. flag is true when
												// the current user's jid equals the row's
												// receive_jid, ignoring case.
												plays(body, mMsgs.get(x), x, view, User.getInstance().jid.toLowerCase()
																		.equals(mMsgs.get(x).receive_jid.toLowerCase()));
												return;
											}
										}
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Tapping the input closes the more and expression panels so the keyboard takes their place.
	 */
	class EditClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mLayoutMore.getVisibility() == View.VISIBLE
					|| mLayoutExpression.getVisibility() == View.VISIBLE) {
				mLayoutMore.setVisibility(View.GONE);
				mLayoutExpression.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Stops any current sound before plays toggles, so a tap on a playing voice ends it at once.
	 */
	class OnVoiceClick implements ChatListAdapter.OnVoiceClickListener {

		@Override
		public void play(Body body, Msg msg, int position, View icon,
				boolean flag) {
			MediaManager.stop();
			plays(body, msg, position, icon, flag);
		}

	}

	/**
	 * The copy entry is made visible only for text ("chat") messages; forward and delete are
	 * offered for every type.
	 */
	class OnChatLongClick implements ChatListAdapter.OnChatLongClickListener {
		@Override
		public void click(View view, int position) {
			Body body = GsonUtil.jsonToBean(
					XmppBase64.dencodeBody(mMsgs.get(position).body),
					Body.class);
			Log.i("One", body.toString());
			if (body.type.equals("chat")) {
				new ChatMenu(view, position, "chat").show();
			} else {
				new ChatMenu(view, position, null).show();
			}
		}
	}

	/**
	 * Long-press menu for one row, 160 px high and placed 220 px above the row; position indexes
	 * mMsgs as it was when the menu opened.
	 */
	class ChatMenu extends PopupWindow implements OnClickListener {
		private View mRootView;
		private View view;
		private int position;

		public ChatMenu(View rootView, int position, String type) {
			this.position = position;
			this.mRootView = rootView;
			view = UI.inflate(mContext, R.layout.layout_chat_menu);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(160);
			setFocusable(true);
			setOutsideTouchable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setContentView(view);
			view.findViewById(R.id.chat_copy).setOnClickListener(this);
			view.findViewById(R.id.chat_transpond).setOnClickListener(this);
			view.findViewById(R.id.chat_delete).setOnClickListener(this);

			if (type != null && type.equals("chat")) {
				view.findViewById(R.id.chat_copy).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_copy_xian).setVisibility(
						View.VISIBLE);
			}

		}

		public void show() {
			int[] location = new int[2];
			mRootView.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			// A menu already showing is dismissed and shown again at the new place.
			if (isShowing()) {
				dismiss();
				showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y - 220);
				update();
			} else {
				showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y - 220);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// On devices whose Build.MANUFACTURER equals the literal, the decoded message text is
			// copied; elsewhere the whole decoded JSON body is copied, which OnPaste recognises
			// and turns back into text or an image.
			case R.id.chat_copy:
				Msg msg = mMsgs.get(position);
				Body body = GsonUtil.jsonToBean(
						XmppBase64.dencodeBody(msg.body), Body.class);
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(XmppBase64
						.dencodeBody(Build.MANUFACTURER
								.equals("Xiaomi") ? body.value
								: mMsgs.get(position).body));
				dismiss();
				break;

			// Forwards text as type 2 and images as type 3, each with the decoded JSON body; any
			// other type opens FriendSelectUI with no type or body.
			case R.id.chat_transpond:

				Bundle bundle = new Bundle();
				msg = mMsgs.get(position);
				body = GsonUtil.jsonToBean(
						XmppBase64.dencodeBody(msg.body), Body.class);
				if (body.type.equals("chat")) {
					bundle.putInt("type", 2);
					bundle.putString("body", XmppBase64.dencodeBody(msg.body));
				} else if (body.type.equals("img")) {
					bundle.putInt("type", 3);
					bundle.putString("body", XmppBase64.dencodeBody(msg.body));
				}
				skipActivity(FriendSelectUI.class, bundle);
				dismiss();
				break;

			// The delete matches the current user's jid and the timestamp string, not the peer,
			// then the entry leaves mMsgs and the list redraws.
			case R.id.chat_delete:
				mContext.getContentResolver()
						.delete(MessageProvider.MESSAGE_URI,
								"(receive_jid = ? OR send_jid = ?) And current_jid = ? And timestamp = ?",
								new String[] {
										User.getInstance().jid.toLowerCase(),
										User.getInstance().jid.toLowerCase(),
										User.getInstance().jid.toLowerCase(),
										mMsgs.get(position).timestamp });
				mMsgs.remove(position);
				mAdapter.notifyDataSetChanged();
				MessageFragment.mIsQuit = true;
				dismiss();
				break;
			}
		}
	}

	// 初始化表情

	private ArrayList<GridView> mGrids = new ArrayList<GridView>();

	/**
	 * Builds one six-column GridView and one page dot for each non-empty expression page; empty
	 * pages are skipped for both, so dot i always belongs to page i. The first dot starts focused
	 * and OnPageChange moves the focus.
	 */
	private void initExpressionView() {
		List<List<Expression>> expressionList = BaseApplication
				.getExpressions();

		for (int i = 0; i < expressionList.size(); i++) {
			List<Expression> expressions = expressionList.get(i);
			if (expressions != null && expressions.size() > 0) {
				GridView grid = new GridView(this);
				grid.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				grid.setNumColumns(6);
				grid.setGravity(Gravity.CENTER);
				grid.setPadding(5, 10, 5, 0);
				grid.setSelected(false);
				grid.setSelector(android.R.color.transparent);
				grid.setHorizontalSpacing(10);
				grid.setVerticalSpacing(10);
				ChatExpressionGridAdapter expressionImageAdapter = new ChatExpressionGridAdapter(
						mContext, expressions);
				grid.setAdapter(expressionImageAdapter);
				grid.setOnItemClickListener(new ExpressionItemClick(grid));
				mGrids.add(grid);

				ImageView img = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						UI.dip2px(6), UI.dip2px(6));
				params.leftMargin = UI.dip2px(5);
				params.rightMargin = UI.dip2px(5);
				img.setLayoutParams(params);
				if (i == 0) {
					img.setBackgroundResource(R.drawable.ic_chat_page_focused);
				} else {
					img.setBackgroundResource(R.drawable.ic_chat_page_unfocused);
				}
				mLayoutDot.addView(img);
			}
		}
		ChatExpressionPageAdapter adapter = new ChatExpressionPageAdapter(mGrids);
		mViewPager.setAdapter(adapter);
	}

	class ExpressionItemClick implements OnItemClickListener {
		private GridView grid;

		public ExpressionItemClick(GridView grid) {
			this.grid = grid;
		}

		/**
		 * A negative drawable id marks the delete key: a whole code matching the pattern ([#1] to
		 * [#99]) right before the cursor is removed in one step, otherwise one character. Any
		 * other expression is inserted as its code text covered by an ImageSpan, so the text keeps
		 * the code while the picture shows.
		 */
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Expression expression = (Expression) grid
					.getItemAtPosition(position);
			int index = mEditContent.getSelectionStart();
			Editable edit = mEditContent.getEditableText();
			String text = edit.toString().substring(0, index);
			String reg = "\\[#[1-9][0-9]?\\]"; 
			if (expression.getDrableId() < 0) {
				if (index > 0) {
					boolean delExpression = false;
					Pattern p = Pattern.compile(reg);
					Matcher matcher = p.matcher(text);

					// Codes are four characters ([#5]) or five ([#12]), so the search starts four
					// or five characters back. With "ab[#12]" and the cursor at the end, the
					// search from 2 finds "[#12]", which ends the text, and five characters go;
					// with "[#12]x" the search from 1 finds nothing and only x goes.
					if (text.length() >= 4) {
						boolean found = false;
						if (text.length() == 4) {
							found = matcher.find(text.length() - 4);
						} else {
							found = matcher.find(text.length() - 5);
						}
						if (found) {
							String flag = matcher.group();
							if (text.substring(text.length() - flag.length(),
									text.length()).equals(flag)) {
								delExpression = true;
								edit.delete(index - flag.length(), index);
							}
						}
					}
					if (!delExpression) {
						edit.delete(index - 1, index);
					}
				}
			} else {

				ImageSpan imageSpan = new ImageSpan(BitmapFactory
						.decodeResource(getResources(), expression
								.getDrableId()));
				SpannableString spannableString = new SpannableString(
						expression.getCode());
				spannableString.setSpan(imageSpan, 0, expression.getCode()
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// No cursor, or a cursor at the end, appends; otherwise the code goes in at the
				// cursor.
				if (index < 0 || index >= edit.length()) {
					edit.append(spannableString);
				} else {
					edit.insert(index, spannableString);
				}
			}
		}
	}

	class Watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Non-empty text swaps the more button for send; clearing the text swaps them back.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			if (!StringUtils.isEmpty(content)) {
				mBtnMore.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
			} else {
				mBtnMore.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.GONE);
			}
		}
	}

	class OnPageChange implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at position as focused and every other dot as unfocused.
		 */
		@Override
		public void onPageSelected(int position) {
			int childCount = mLayoutDot.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (position == i) {
					mLayoutDot.getChildAt(i).setBackgroundResource(
							R.drawable.ic_chat_page_focused);
				} else {
					mLayoutDot.getChildAt(i).setBackgroundResource(
							R.drawable.ic_chat_page_unfocused);
				}
			}
		}
	}

	class OnRefresh implements OnRefreshListener {
		@Override
		public void onRefresh() {
			// The offset is the number of this conversation's rows with _id at or above the oldest
			// loaded id, including the state rows questMessage hides, so the descending page
			// starts right below what is loaded; with 25 such rows the next 20 start at offset 25.
			// Selecting lis.size() keeps the previously first message in view.
			List<Msg> lis = questMessage(20, mMsgs.isEmpty() ? 0 : countRowsFrom(mMsgs.get(0).id));
			if (!lis.isEmpty()) {
				mMsgs.addAll(0, lis);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(lis.size());
				mCount = mMsgs.size();
			} else {
				// An empty page leaves the list at its top and shows a no-more-data toast.
				mListView.setSelection(0);
				UI.showToastSafe("没有更多数据");
			}
			mSwipeRefresh.setRefreshing(false);
		}
	}

	class OnTouch implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the list still scroll after the keyboard and panels close.
			SystemUtils.hideKeyBoard(ChatUI.this);
			mLayoutExpression.setVisibility(View.GONE);
			mLayoutMore.setVisibility(View.GONE);
			return false;
		}
	}

	// 录音监听
	class OnAudioFinishRecorder implements
			AudioRecorderButton.OnAudioFinishRecorderListener {
		/**
		 * The recorded file goes out base64-encoded with its length in seconds and voiceRead "no",
		 * the marker plays looks for when it auto-continues through unread voices.
		 */
		@Override
		public void onFinish(float seconds, String filePath) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "voice");
				map.put("value", XmppBase64.encodeBase64File(filePath));
				map.put("time", String.valueOf(seconds));
				map.put("voiceRead", "no");
				XmppManager.getInstance().sendMessage(mWhoJID, map);
				mListView.setSelection(mAdapter.getCount() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OnPaste implements MyEditText.OnPasteListener {

		/**
		 * Text that passes the JSON check is read as a Body: a "chat" body puts its decoded text
		 * in the box, replacing what was there, and an "img" body asks in a dialog before sending
		 * its url again with the stored width and height, which makes httpImage skip decoding.
		 * Other text replaces the box content as is; JSON of any other type does nothing.
		 */
		@Override
		public void paste(String text) {
			Log.i("One", "粘贴text:" + text);
			boolean result = validator.validate(text);
			if (result) {
				final Body body = GsonUtil.jsonToBean(text, Body.class);
				if ("chat".equals(body.type)) {
					mEditContent.setText(XmppBase64.dencodeBody(body.value));
				} else if ("img".equals(body.type)) {
					final Dialog dialog = new Dialog(mContext, R.style.style_my_dialog);
					View view = UI.inflate(mContext, R.layout.layout_dialog_paste);
					ImageView img = (ImageView) view.findViewById(R.id.paste_img);
					Button cancel = (Button) view.findViewById(R.id.paste_cancel);
					Button confirm = (Button) view.findViewById(R.id.paste_confirm);
					dialog.setContentView(view);
					UI.getImageLoader().displayImage(body.url, img, ImageLoaderConfig.optionsDefault());

					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							httpImage(body.url, body.width, body.height);
							dialog.dismiss();
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				}
			} else {
				mEditContent.setText(text);
			}
		}
	}

	/** 开始游戏 显示时间 */
	class StartTime implements Runnable {
		private long begin;

		public StartTime(long begin) {
			this.begin = begin;
		}

		/**
		 * Counts the running order's elapsed time up. The start is computed once as
		 * httpTime()/1000 minus begin, so with begin 1000 and httpTime 1,060,000 the bar starts at
		 * 60 and shows one more second on each tick.
		 */
		@Override
		public void run() {
			mLayoutStartTime = (int) ((TimeUtils.httpTime() / 1000) - begin);

			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					// The earlier timer is cancelled first, since the bars share the one TimeUtils
					// timer.
					TimeUtils.cancel();
					TimeUtils.timer(1000, new TimerRunListener() {
						@Override
						public void run() {
									mTextStopTime.setText("计时 " + TimeUtils.formatDuring(mLayoutStartTime++ * 1000) + " ");
						}
						});
				}
			});
		}
	}

	/** 等待接单显示时间 */
	class ReceivingTime implements Runnable {
		private int outTime;
		private long begin;

		public ReceivingTime(int outTime, long begin) {
			this.outTime = outTime;
			this.begin = begin;
		}

		/**
		 * Counts the seller's time left to accept down: outTime minus the elapsed seconds, so 180
		 * with 50 elapsed starts at 130. At 0 the timer stops, the receiving bar hides and the
		 * accept dialog closes.
		 */
		@Override
		public void run() {
			mLayoutReceivingTime = (int) (outTime - ((TimeUtils.httpTime() / 1000) - begin));

			UI.runInMainThread(new Runnable() {

				@Override
				public void run() {
					TimeUtils.cancel();
					TimeUtils.timer(1000, new TimerRunListener() {

						@Override
						public void run() {
							if (mLayoutReceivingTime > 0) {
								String formatDuring = TimeUtils
										.formatDuring(mLayoutReceivingTime-- * 1000);
								mTextReceivingTime.setText(formatDuring);
								System.out.println(formatDuring);
							} else {
								TimeUtils.cancel();
								mLayoutReceiving.setVisibility(View.GONE);// 关闭接单界面
								UI.showToastSafe("订单时间超时");
								SellDialog.getInstance().closeDialogMsg(
										mContext);
							}
						}

					});
				}
			});
		}
	}

	/**
	 * Order signals from the peer, told apart by body.value; an intent without a Body is ignored.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Body body = (Body) intent.getSerializableExtra(Body.class
					.getSimpleName());
			if (body == null) {
				return;
			} else if (body.value.equals("notallow")) { // 买家取消
				isDelete = false;
				UI.showToastSafe("买家取消交易");
				closeTopState();
				SellDialog.getInstance().closeDialogMsg(mContext);

				if (mReceivingTime != null && mReceivingTime != null) {
					TimeUtils.cancel();
					ThreadManager.getLongPool().cancel(mReceivingTime);
				}
				AppManager.getAppManager().finishActivity();
				return;
			} else if (body.value.equals("allow")) { // 卖家接单成功
				// 开始游戏布局
				closeTopState();
				if (mReceivingTime != null && mReceivingTime != null) {
					TimeUtils.cancel();
					ThreadManager.getLongPool().cancel(mReceivingTime);
				}

				// begin comes from the seller's "allow" message, which carries the server's begin,
				// so both sides count from the same start.
				mStartTime = new StartTime(Long.valueOf(body.sell_begin));
				ThreadManager.getLongPool().cancel(mStartTime);
				ThreadManager.getLongPool().execute(mStartTime);
				mLayoutStop.setVisibility(View.VISIBLE);
				mLayoutStart.setVisibility(View.VISIBLE);
				return;
			} else if (body.value.equals("endorder")) {
				if (mStartTime != null && mStartTime != null) {
					TimeUtils.cancel();
					ThreadManager.getLongPool().cancel(mStartTime);
					mLayoutStop.setVisibility(View.GONE); // 结束
				}
				return;
			} else if (body.value.equals("sellerOrderEnd")) { // 卖家请求结束订单
				mLayoutConsentReject.setVisibility(View.VISIBLE);
				mListView.setSelection(mMsgs.size() - 1);

				mTextDowntime.setVisibility(View.VISIBLE);
				mTextStopTime.setVisibility(View.GONE);
				mLayoutFinish.setEnabled(false);

				mTimerCount = new Timer();
				mTaskBuyerCount = new TimerTaskBuyerCount();
				mTimerCount.schedule(mTaskBuyerCount, 0, 1000);

				final SellDialog instance = SellDialog.getInstance();
				instance.showDialog(ChatUI.this);
				instance.isShowNickname(false);
				instance.setTextContent("卖家请求结束");
				instance.isShowJuJue(true);
				instance.setJuJue(new OnClickListener() {

					@Override
					public void onClick(View view) {
						UI.remove("sellerOrderEnd");
						buyerRefused();
						instance.closeDialogMsg(mContext);
					}
				});

				instance.setTongYi(new OnClickListener() {

					@Override
					public void onClick(View view) {
						UI.remove("sellerOrderEnd");
						buyerAgreed();
						instance.closeDialogMsg(mContext);
					}
				});
			} else if (body.value.equals("reject")) { // 买家拒绝结束邀请
				UI.showToastSafe("对方拒绝结束邀请");

				mLayoutStopTime = 30;
				mLayoutFinish.setEnabled(true);
				mTextDowntime.setVisibility(View.GONE);
				mTextStopTime.setVisibility(View.VISIBLE);
				mLayoutFinish.setPadding(UI.dip2px(10), 0, UI.dip2px(10), 0);
				mTextStopInfo.setText("结束游戏");
				mTextStopTime.setText("计时 "
						+ TimeUtils.formatDuring(mLayoutStartTime++ * 1000)
						+ " ");

				if (mTimerCount != null) {
					mTaskCount.cancel();
					mTimerCount.cancel();
					mTaskCount = null;
					mTimerCount = null;

					mLayoutStopTime = 30;
				}
			}
		}
	}

	// 买家同意结束订单
	private void buyerAgreed() {
		// Agreeing hides the footer and ends the order through buyerStop, which calls the server.
		mLayoutConsentReject.setVisibility(View.GONE);
		buyerStop();
	}

	// 买家拒绝结束订单
	private void buyerRefused() {
		// Refusing restores the elapsed display, stops the buyer countdown and sends the reject
		// signal; the order keeps running.
		mLayoutConsentReject.setVisibility(View.GONE);
		mLayoutStopTime = 30;
		mLayoutFinish.setEnabled(true);
		mTextDowntime.setVisibility(View.GONE);
		mTextStopTime.setVisibility(View.VISIBLE);
		mLayoutFinish.setPadding(UI.dip2px(10), 0, UI.dip2px(10), 0);
		mTextStopInfo.setText("结束游戏");
		mTextStopTime.setText("计时 "
				+ TimeUtils.formatDuring(mLayoutStartTime++ * 1000) + " ");

		if (mTimerCount != null) {
			mTaskBuyerCount.cancel();
			mTimerCount.cancel();
			mTaskBuyerCount = null;
			mTimerCount = null;

			mLayoutStopTime = 30;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "sell");
		map.put("value", "reject");
		map.put("no", "no");
		XmppManager.getInstance().sendMessage(mWhoJID, map, false,
				new SendMessageState() {

					@Override
					public void success() {

					}

					@Override
					public void error() {
						UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
					}
				});
		mLayoutConsentReject.setVisibility(View.GONE);
	}

	/**
	 * The seller only asks the buyer (sellerStop); the buyer ends the order on the server directly
	 * (buyerStop).
	 */
	private void stopOrder() {
		if (mSellerUserId == User.getInstance().member_id) {
			sellerStop();
		} else {
			buyerStop();
		}
	}

	// 买家结束订单
	private void buyerStop() {
		// Ends the order on the server as the buyer. On success it reports the payment to
		// analytics, restores the bar, tells the seller twice (buyerOrderEnd, then endorder with a
		// summary), stops the running count, records delJid and opens OrderInfoUI for the order.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("order_id", String.valueOf(mOrderId));
		params.addBodyParameter("seller_user_id", String.valueOf(mSellerUserId));
		HttpManager.getInstance().send("http://api.app.example/api/order/over", params,
				new MyRequestCallBack<OrderOver>() {
					@Override
					public void onSuccess(OrderOver obj) {

						TalkingDataAppCpa.onCustEvent2();

						// The price may carry a currency suffix and spaces: "12 优币" becomes 12,
						// reported as 1200 in hundredths; a value that still fails to parse
						// reports 0.
						int prices = 0;
						if (obj.data.price.contains("优币")) {
							try {
								prices = Integer.parseInt(obj.data.price
										.replace("优币", "").replace(" ", ""));
							} catch (Exception e) {

							}
						} else {
							try {
								prices = Integer.parseInt(obj.data.price
										.replace(" ", ""));
							} catch (Exception e) {

							}
						}

						TalkingDataAppCpa.onOrderPaySucc(
								User.getInstance().account, obj.data.order_id
										+ "", prices * 100,
								"CNY", "积分");

						mLayoutConsentReject.setVisibility(View.GONE);
						mLayoutStopTime = 30;
						mLayoutFinish.setEnabled(true);
						mTextDowntime.setVisibility(View.GONE);
						mTextStopTime.setVisibility(View.VISIBLE);
						mLayoutFinish.setPadding(UI.dip2px(10), 0,
								UI.dip2px(10), 0);
						mTextStopInfo.setText("结束游戏");
						mTextStopTime.setText("计时 "
								+ TimeUtils.formatDuring(mLayoutStartTime++ * 1000)
								+ " ");

						if (mTimerCount != null) {
							mTaskBuyerCount.cancel();
							mTimerCount.cancel();
							mTaskBuyerCount = null;
							mTimerCount = null;

							mLayoutStopTime = 30;
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "sell");
						map.put("value", "buyerOrderEnd");
						map.put("sell_price", obj.data.price);
						map.put("sell_end", obj.data.end);
						map.put("sell_begin", obj.data.begin);
						XmppManager.getInstance().sendMessage(mWhoJID, map,
								false, new SendMessageState() {

									@Override
									public void success() {

									}

									@Override
									public void error() {

									}
								});

						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("type", "sell");
						map1.put("value", "endorder");
						map1.put("sell_price", obj.data.price);
						map1.put("sell_end", obj.data.end);
						map1.put("sell_begin", obj.data.begin);
						// The summary's duration is end minus begin in seconds times 1000, so 5400
						// seconds becomes 5,400,000 ms before formatting, followed by the price.
						map1.put("info",
								XmppBase64.encodeBody("时长 : "
										+ TimeUtils.formatText((Long
												.valueOf(obj.data.end) - Long
												.valueOf(obj.data.begin)) * 1000)
										+ " 花费 : " + obj.data.price));
						XmppManager.getInstance().sendMessage(mWhoJID, map1,
								true, new SendMessageState() {

									@Override
									public void success() {

									}

									@Override
									public void error() {
										UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
									}
								});

						if (mStartTime != null && mStartTime != null) {
							TimeUtils.cancel();
							ThreadManager.getLongPool().cancel(mStartTime);
						}
						mLayoutStop.setVisibility(View.GONE);// 结束
						delJid = mWhoJID;

						SellerInfoUI.getOrderByJid(mWhoJID, true);

						Bundle bundle = new Bundle();
						bundle.putInt("orderInfoId", obj.data.order_id);
						bundle.putBoolean("buyer", true);
						skipActivity(OrderInfoUI.class, bundle);
						
						TCAgent.onEvent(ChatUI.this, "sell_stop");
						MobclickAgent.onEvent(ChatUI.this, "sell_stop");
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	// 卖家请求结束订单
	private void sellerStop() {
		// Asks the buyer to end the order, then disables the finish button and shows a countdown
		// that TimerTaskCount drives once a second, starting at once.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "sell");
		map.put("value", "sellerOrderEnd");
		map.put("no", "no");
		XmppManager.getInstance().sendMessage(mWhoJID, map, false,
				new SendMessageState() {

					@Override
					public void success() {

					}

					@Override
					public void error() {
						UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
					}
				});
		mTextDowntime.setVisibility(View.VISIBLE);
		mTextStopTime.setVisibility(View.GONE);
		mLayoutFinish.setEnabled(false);

		mTimerCount = new Timer();
		mTaskCount = new TimerTaskCount();
		mTimerCount.schedule(mTaskCount, 0, 1000);
	}

	/**
	 * Each tick wraps its view work in a Runnable handed to runInMainThread. mLayoutStopTime is
	 * shown and then lowered, so the seller sees 30 down to 1; on the next tick, at 0, the bar
	 * returns to the elapsed time in its normal colours and the timer is cancelled.
	 */
	class TimerTaskCount extends TimerTask {
		@Override
		public void run() {
			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					if (mLayoutStopTime > 0) {
						mTextDowntime
								.setText(String.valueOf(mLayoutStopTime--) + "秒");
						mTextStopInfo.setText("等待买家同意...");
						mLayoutFinish.setPadding(UI.dip2px(10), 0,
								UI.dip2px(10), 0);
						mStopIcon.setVisibility(View.GONE);
					} else {
						mStopIcon.setVisibility(View.VISIBLE);
						mLayoutStopTime = 30;
						mLayoutFinish.setEnabled(true);
						mTextDowntime.setVisibility(View.GONE);
						mTextStopTime.setVisibility(View.VISIBLE);
						mLayoutFinish.setPadding(UI.dip2px(10), 0,
								UI.dip2px(10), 0);
						mTextStopInfo.setText("结束游戏");
						mTextStopInfo.setTextColor(Color.parseColor("#fe4c76"));
						mTextStopTime.setText("计时 "
								+ TimeUtils.formatDuring(mLayoutStartTime++ * 1000)
								+ " ");
						mTextStopTime.setTextColor(Color.parseColor("#a2a2a2"));
						if (mTimerCount != null) {
							mTaskCount.cancel();
							mTimerCount.cancel();
							mTaskCount = null;
							mTimerCount = null;

							mLayoutStopTime = 30;
						}
					}
				}
			});
		}
	};

	/**
	 * The buyer's side of the same 30 second window. If it runs out, the dialog and footer close
	 * and the elapsed time returns; no reply is sent to the seller, and the stored sellerOrderEnd
	 * flag is removed.
	 */
	class TimerTaskBuyerCount extends TimerTask {

		@Override
		public void run() {
			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					if (mLayoutStopTime > 0) {
						mStopIcon.setVisibility(View.GONE);
						mTextDowntime
								.setText(String.valueOf(mLayoutStopTime--) + "秒");
						mTextStopInfo.setText("是否同意结束");
						mLayoutFinish.setPadding(UI.dip2px(10), 0,
								UI.dip2px(10), 0);
					} else {
						SellDialog.getInstance().closeDialogMsg(mContext);

						mStopIcon.setVisibility(View.VISIBLE);

						mLayoutConsentReject.setVisibility(View.GONE);
						mLayoutStopTime = 30;
						mLayoutFinish.setEnabled(true);
						mTextDowntime.setVisibility(View.GONE);
						mTextStopTime.setVisibility(View.VISIBLE);
						mLayoutFinish.setPadding(UI.dip2px(10), 0,
								UI.dip2px(10), 0);
						mTextStopInfo.setText("结束游戏");
						mTextStopTime.setText("计时 "
								+ TimeUtils.formatDuring(mLayoutStartTime++ * 1000)
								+ " ");

						if (mTimerCount != null) {
							mTaskBuyerCount.cancel();
							mTimerCount.cancel();
							mTaskBuyerCount = null;
							mTimerCount = null;

							mLayoutStopTime = 30;
						}

						UI.remove("sellerOrderEnd");
					}
				}
			});
		}
	};

	/** 取消订单取消时间 */
	class CancelTime implements Runnable {
		private long begin;
		private int outTime;

		public CancelTime(int outTime, long begin) {
			this.outTime = outTime;
			this.begin = begin;
		}

		/**
		 * Counts the buyer's wait for the seller down in mLayoutStartTime: outTime minus elapsed
		 * seconds, so 180 with 30 elapsed starts at 150. At 0 the cancel bar hides and the
		 * "timeout" signal goes out through two sendMessage overloads.
		 */
		@Override
		public void run() {
			mLayoutStartTime = (int) (outTime - ((TimeUtils.httpTime() / 1000) - begin));

			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					TimeUtils.cancel();
					TimeUtils.timer(1000, new TimerRunListener() {

						@Override
						public void run() {
							if (mLayoutStartTime > 0) {
								mTextCancelTime
										.setText(TimeUtils
												.formatDuring(mLayoutStartTime--* 1000)
												+ " 交易连接中等待对方确认...");
							} else {
								TimeUtils.cancel();
								mLayoutCancel.setVisibility(View.GONE);
								UI.showToastSafe("卖家未接收订单");

								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "sell");
								map.put("value", "timeout");
								XmppManager.getInstance().sendMessage(mWhoJID,
										map, false, new SendMessageState() {
											@Override
											public void success() {
											}

											@Override
											public void error() {
												UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
											}
										});
								XmppManager.getInstance().sendMessage(mWhoJID,
										map, true, null, false);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Re-uploads a failed image; other types are ignored. It keeps the row's tags when present, so
	 * the callbacks update the same row, and uploads from body.url, which httpImage stored as the
	 * file path.
	 */
	class ResendListener implements ChatListAdapter.OnResendListener {
		@Override
		public void send(Msg msg, final Body body) {
			if (body.type.equals("img")) {
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				Random random = new Random();
				// nextInt(1000000000) % 1000000000 + 1 lies in 1..1000000000, and the tag joins it
				// to the seconds timestamp as text, so 1234 and 56 give 123456.
				int s = random.nextInt(1000000000) % (1000000000) + 1;
				final String tags = msg.tags != null ? msg.tags : timestamp + s;
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", User.getInstance().user_id);
				params.addBodyParameter("mimetype", "image/jpeg");
				MyRequestCallBack<ChatImage> uploadCallBack = new MyRequestCallBack<ChatImage>() {

					@Override
					public void onSuccess(ChatImage obj) {
						sendImage(obj, body.url, this.getTag() + "");
					}

					@Override
					public void onFailure(int error, String msg) {

						ContentValues values = new ContentValues();
						values.put("statics", "failure");
						mContext.getContentResolver().update(MessageProvider.MESSAGE_URI, values, "tags=?",
								new String[] { this.getTag() + "" });

						if (showStatics(this.getTag() + "", "failure")) {
							UI.showToastSafe(msg);
						}
					}
				};
				uploadCallBack.setTag(tags);
				HttpManager.getInstance().send("http://api.app.example/api/images/chat", params, uploadCallBack);
			}
		}
	}

	/**
	 * A forwarded image: the screen's peer is switched to the intent's jid before the image is
	 * sent with its known size, so later sends on this screen also go to that jid.
	 */
	class TranspondReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Body body = (Body) intent.getSerializableExtra("body");
			mWhoJID = intent.getStringExtra("jid");
			httpImage(body.url, body.width, body.height);
		}
	}

	/**
	 * Sends the chosen card as a "card" message with every field turned into a string; the extra
	 * is read under the CardsData simple name and cast to SellCardsData.
	 */
	private void sendCard(Intent data) {
		SellCards.SellCardsData item = (SellCards.SellCardsData) data.getExtras().get(
				Cards.CardsData.class.getSimpleName());

		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "card");
		map.put("card_game_name", item.game_name);
		map.put("card_img", item.game_icon);
		map.put("card_district_name", item.district_name);
		map.put("card_level", String.valueOf(item.level));
		map.put("card_id", String.valueOf(item.game_user_id));
		map.put("card_record_icon", String.valueOf(item.record_icon));
		map.put("card_record_name", String.valueOf(item.record_name));
		map.put("card_service_name", String.valueOf(item.service_name));
		XmppManager.getInstance().sendMessage(mWhoJID, map);
		TaskUtils.isHttpTaskChat_1(mContext);
	}

	JsonValidator validator = new JsonValidator();

	private void httpImage(String path) {
		httpImage(path, 0, 0);
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; any other orientation, or a file
	 * that cannot be read, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new, filtered bitmap rotated by angle; the input bitmap is left as it was.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Longest edge allowed before httpImage subsamples a picked image.
	 */
	final int IMAGE_MAX_SIZE = 1024;

	/**
	 * A positive w or h means the image already has a url and size, from a paste or forward, so
	 * decoding is skipped and path itself becomes the url. Otherwise the file is measured,
	 * subsampled by a power of two, rotated by its EXIF angle, written as a quality 100 JPEG into
	 * the icon directory, and its scaled size recorded. Either way a local row with status
	 * "request" is inserted before the upload starts.
	 */
	private void httpImage(String path, int w, int h) {
		try {
			if (!StringUtils.isEmpty(path)) {
				Bitmap b = null;
				String newpth = path;
				try {
					Map<String, String> map = new HashMap<String, String>();
					if (w > 0 || h > 0) {
						map.put("width", String.valueOf(w));
						map.put("height", String.valueOf(h));
					} else {
						Uri uri = Uri.fromFile(new File(path));
						InputStream in = mContentResolver.openInputStream(uri);
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in, null, o);
						in.close();

						// scale is 2 raised to round(log2(longest edge / 1024)): a 4000 px edge
						// gives log(0.256)/log(0.5) ≈ 1.97, rounded to 2, so scale 4 and about
						// 1000 px. Images up to 1024 px keep scale 1.
						int scale = 1;
						if (o.outHeight > IMAGE_MAX_SIZE
								|| o.outWidth > IMAGE_MAX_SIZE) {
							scale = (int) Math
									.pow(2,
											(int) Math
													.round(Math
															.log(IMAGE_MAX_SIZE
																	/ (double) Math
																			.max(o.outHeight,
																					o.outWidth))
															/ Math.log(0.5)));
						}

						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = scale;
						in = mContentResolver.openInputStream(uri);
						b = BitmapFactory.decodeStream(in, null, o2);
						in.close();
						// The width and height sent with the message are the rotated bitmap's size
						// times BmpUtils.getScale.
						b = BmpUtils.rotaingImageView(BmpUtils.readPictureDegree(path), b);
						int height = b.getHeight();
						int width = b.getWidth();
						float factor = BmpUtils.getScale(width, height);
						width = (int) (width * factor);// 缩放后的宽度 
						height = (int) (height * factor);// 缩放后的高度
						FileOutputStream fos = null;
						try {
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String name = dateFormat.format(new Date());
							newpth = FileUtils.getIconDir() + name + ".jpg";
							fos = new FileOutputStream(new File(newpth));
							factor = BmpUtils.getScale(b.getWidth(), b.getHeight());
							Log.i("One", "factor:" + factor + ";宽度：" + b.getWidth() + ";高度：" + b.getHeight());
							b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						map.put("width", String.valueOf(width));
						map.put("height", String.valueOf(height));
					}
					// timestamp is in seconds; key is the literal prefix plus that timestamp,
					// base64-encoded inside the body.
					String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
					String key = "gamedashi" + timestamp;
					map.put("type", "img");
					map.put("url", newpth);
					map.put("img_type", "0");
					map.put("timestamp", timestamp);
					map.put("key", XmppBase64.encodeBody(key));

					String json = GsonUtil.mapToJson(map);
					String encodeJson = XmppBase64.encodeBody(json);
					ContentValues values = new ContentValues();

					// tags ties this row to the upload: the callback carries it as its tag, and
					// onFailure here or sendImage on success updates the row whose tags match.
					Random random = new Random();
					int s = random.nextInt(1000000000)% (1000000000) + 1;
					String tags = timestamp + s;
					values.put("body", encodeJson);
					values.put("receive_jid", mWhoJID);
					values.put("who_jid", mWhoJID);
					values.put("current_jid", User.getInstance().jid.toLowerCase());
					values.put("send_jid", User.getInstance().jid.toLowerCase());
					values.put("timestamp", timestamp);
					values.put("statics", "request");
					values.put("tags", tags);
					values.put("is_delete", "false");
					getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", User.getInstance().user_id);
					params.addBodyParameter("mimetype", "image/jpeg");

					final String uploadPath = newpth;
					MyRequestCallBack<ChatImage> uploadCallBack = new MyRequestCallBack<ChatImage>() {

						@Override
						public void onSuccess(ChatImage obj) {
							sendImage(obj, uploadPath, this.getTag() + "");
						}

						@Override
						public void onFailure(int error, String msg) {

							ContentValues values = new ContentValues();
							values.put("statics", "failure");
							mContext.getContentResolver().update(MessageProvider.MESSAGE_URI, values, "tags=?", new String[] { this.getTag() + "" });

							if (showStatics(this.getTag() + "", "failure")) {
								UI.showToastSafe(msg);
							}
						}
					};
					uploadCallBack.setTag(tags);
					HttpManager.getInstance().send("http://api.app.example/api/images/chat", params, uploadCallBack);
				} catch (Exception e1) {
					e1.printStackTrace();
					UI.showToastSafe("图片解析错误");
				}
			} else {
				UI.showToastSafe("图片解析错误");
			}
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Reads only the saved file's bounds to compute the scaled size, then uploads on the pool
	 * thread. On success it sends an "img" message with the full url and a thumbnail url and marks
	 * the row "success"; otherwise "failure". The list follows through showStatics in a runnable
	 * handed to runInMainThread.
	 */
	private void sendImage(final ChatImage obj, final String path,
			final String tags) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int width = options.outWidth;
		int height = options.outHeight;

		float factor = BmpUtils.getScale(width, height);
		final int widthOptions = (int) (width * factor);// 缩放后的宽度 
		final int heightOptions = (int) (height * factor);// 缩放后的高度
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				boolean result = HttpCloud.uploadFile(obj, path);
				if (result) {
					// Both urls join the upload's get domain and FileName; the thumbnail adds the
					// query iopcmd=thumbnail&type=1&scale=60.
					String hdurl = "http://" + obj.data.domain.get + File.separator + obj.data.param.FileName;
					String url = "http://" + obj.data.domain.get + File.separator + obj.data.param.FileName
									+ "?iopcmd=thumbnail&type=1&scale=60";
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "img");
					map.put("hdurl", hdurl);
					map.put("url", url);
					map.put("width", String.valueOf(widthOptions));
					map.put("height", String.valueOf(heightOptions));
					map.put("img_type", "1");
					XmppManager.getInstance().sendMessage(mWhoJID, map, false);

					ContentValues values = new ContentValues();
					values.put("statics", "success");
					mContext.getContentResolver().update(MessageProvider.MESSAGE_URI, values, "tags=?", new String[] { tags + "" });
					UI.runInMainThread(new Runnable() {
						@Override
						public void run() {
							showStatics(tags, "success");
						}
					});
				} else {
					ContentValues values = new ContentValues();
					values.put("statics", "failure");
					mContext.getContentResolver().update(MessageProvider.MESSAGE_URI, values, "tags=?", new String[] { tags + "" });

					UI.runInMainThread(new Runnable() {
						@Override
						public void run() {
							showStatics(tags, "failure");
						}
					});
					UI.showToastSafe("发送失败");
				}
			}
		});
	}

	/**
	 * Empty input sends nothing; the text is base64-encoded into value of a "chat" message.
	 */
	private void send() {
		String content = mEditContent.getText().toString();
		if (!StringUtils.isEmpty(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", XmppBase64.encodeBody(content));
			map.put("type", "chat");
			// a failed send (sendMessage says 发送失败) keeps the text for another try
			XmppManager.getInstance().sendMessage(mWhoJID, map, true, new XmppManager.SendMessageState() {
				@Override
				public void success() {
					mEditContent.setText("");
				}

				@Override
				public void error() {
				}
			});
			mListView.setSelection(mAdapter.getCount() - 1);

			TaskUtils.isHttpTaskChat_1(mContext);
		}
	}

	/**
	 * The photo popup is created once, anchored to the chat layout, and reused.
	 */
	private void selectImage() {
		if (mCameraView == null) {
			mCameraView = new PopCameraView1(mContext, findViewById(R.id.chat_layout));
			mCameraView.start();
		} else {
			mCameraView.start();
		}
	}

	/**
	 * Opening the more panel closes the expression panel, switches from voice to keyboard mode and
	 * hides the soft keyboard; clickExpression mirrors this for the expression panel.
	 */
	private void clickMore() {
		boolean isOpen = mLayoutMore.getVisibility() == View.GONE;
		if (isOpen) {
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutExpression.setVisibility(View.GONE);
			clickKeyboard();
			SystemUtils.hideKeyBoard(this);
		} else {
			mLayoutMore.setVisibility(View.GONE);
		}
	}

	private void clickExpression() {
		boolean isOpen = mLayoutExpression.getVisibility() == View.GONE;
		if (isOpen) {
			mLayoutExpression.setVisibility(View.VISIBLE);
			mLayoutMore.setVisibility(View.GONE);
			clickKeyboard();
			SystemUtils.hideKeyBoard(this);
		} else {
			mLayoutExpression.setVisibility(View.GONE);
		}
	}

	/**
	 * Keyboard mode shows the input and voice button; clickVoice shows the record button instead
	 * and also closes both panels and the soft keyboard.
	 */
	private void clickKeyboard() {
		mBtnVoice.setVisibility(View.VISIBLE);
		mEditContent.setVisibility(View.VISIBLE);
		mBtnKeyboard.setVisibility(View.GONE);
		mBtnAudio.setVisibility(View.GONE);
	}

	private void clickVoice() {
		mBtnVoice.setVisibility(View.GONE);
		mEditContent.setVisibility(View.GONE);
		mBtnKeyboard.setVisibility(View.VISIBLE);
		mBtnAudio.setVisibility(View.VISIBLE);
		mLayoutExpression.setVisibility(View.GONE);
		mLayoutMore.setVisibility(View.GONE);
		SystemUtils.hideKeyBoard(this);
	}

	/**
	 * Hides all four top bars so the caller can show only the one for the new order state.
	 */
	private void closeTopState() {
		mLayoutReceiving.setVisibility(View.GONE);
		mLayoutCancel.setVisibility(View.GONE);
		mLayoutStop.setVisibility(View.GONE);
		mLayoutStart.setVisibility(View.GONE);
	}

	/**
	 * Shows the running bar and starts StartTime on the long pool.
	 */
	private void startLayout(long begin) {
		closeTopState();
		mLayoutStop.setVisibility(View.VISIBLE);
		mLayoutStart.setVisibility(View.VISIBLE);
		mStartTime = new StartTime(begin);
		ThreadManager.getLongPool().cancel(mStartTime);
		ThreadManager.getLongPool().execute(mStartTime);
	}

	/**
	 * The seller accepts: after the server agrees, the buyer gets "allow" with the server's begin
	 * time, and the running count starts here from the same begin.
	 */
	private void clickReceivingOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("http://api.app.example/api/order/accept", params, false,
				new MyRequestCallBack<OrderAccept>() {
					@Override
					public void onSuccess(OrderAccept obj) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "sell");
						map.put("value", "allow");
						map.put("sell_begin", String.valueOf(obj.data.begin));
						XmppManager.getInstance().sendMessage(mWhoJID, map, false,
								new SendMessageState() {
									@Override
									public void success() {
									}

									@Override
									public void error() {
										UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
									}
								});
						startLayout(Long.valueOf(obj.data.begin));
						TCAgent.onEvent(ChatUI.this, "点击接单", "接单");
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	/**
	 * Shows the seller the accept dialog without a refuse button, plus the receiving bar and its
	 * countdown.
	 */
	private void receivingLayout(final String nickname, final int outTime,
			long begin) {

		final SellDialog instance = SellDialog.getInstance();
		instance.showDialog(this);
		instance.isShowJuJue(false);
		instance.isShowNickname(true);
		instance.setTextNickname(nickname);
		instance.setTongYi(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickReceivingOrder();
				instance.closeDialogMsg(mContext);
			}
		});
		mLayoutReceiving.setVisibility(View.VISIBLE);
		mTextReceivingNickname.setText(nickname + " 正在请求");

		mReceivingTime = new ReceivingTime(outTime, begin);
		ThreadManager.getLongPool().cancel(mReceivingTime);
		ThreadManager.getLongPool().execute(mReceivingTime);
	}

	/**
	 * The buyer cancels: after the server agrees, the seller gets "notallow" and two system texts,
	 * the countdown stops, isDelete and delJid are set and the screen finishes.
	 */
	private void clickCancelTrade() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("seller_user_id", String.valueOf(mSellerUserId));
		HttpManager.getInstance().send("http://api.app.example/api/order/cancel", params,
				new MyRequestCallBack<Success>() {

					@Override
					public void onSuccess(Success obj) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "sell");
						map.put("value", "notallow");
						XmppManager.getInstance().sendMessage(mWhoJID, map,
								false, new SendMessageState() {

									@Override
									public void success() {

									}

									@Override
									public void error() {
										UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
									}
								});
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("type", "chat");
						map1.put("value", XmppBase64.encodeBody("系统提示:此买家已主动取消购买申请"));
						XmppManager.getInstance().sendMessage(mWhoJID, map1,
								false, new SendMessageState() {

									@Override
									public void success() {

									}

									@Override
									public void error() {
										UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
									}
								});
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("type", "chat");
						map2.put("value", XmppBase64.encodeBody("系统提示:订单已经取消"));
						XmppManager.getInstance().sendMessage(mWhoJID, map2,
								true, new SendMessageState() {

									@Override
									public void success() {

									}

									@Override
									public void error() {

									}
								}, false);

						mListView.setSelection(mAdapter.getCount() - 1);
						mLayoutCancel.setVisibility(View.GONE);
						UI.showToastSafe("取消交易");

						if (mCancelTime != null && mCancelTime != null) {
							TimeUtils.cancel();
							ThreadManager.getLongPool().cancel(mCancelTime);
						}
						isDelete = true;
						delJid = mWhoJID;
						AppManager.getAppManager().finishActivity();
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	/**
	 * Shows the buyer's cancel bar with the prices in red and starts CancelTime. initCoin is a
	 * double, so 5 prints as "5.0" in the text.
	 */
	private void cancelLayout(String nickname, double initCoin, int initTime,
			int outCoin, int outTime, long begin) {
		mLayoutCancel.setVisibility(View.VISIBLE);
		String content = nickname + " - " + "<font color=\"red\">"
				+ String.valueOf(initCoin) + "优币</font>" + "起步,"
				+ String.valueOf(initTime) + "小时后每小时" + "<font color=\"red\">"
				+ String.valueOf(outCoin) + "优币</font>";
		mTextCancelContent.setText(Html.fromHtml(content));
		mCancelTime = new CancelTime(outTime, begin);
		ThreadManager.getLongPool().cancel(mCancelTime);
		ThreadManager.getLongPool().execute(mCancelTime);
	}

	/**
	 * A non-empty msg in the answer means there is no order to show, and an order between other
	 * users is ignored; only then are the ids taken and the state applied. The jids are compared
	 * with mWhoJID as it is when the answer arrives.
	 */
	private void checkOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("http://api.app.example/api/order/checkorder", params,
				new MyRequestCallBack<CheckOrder>() {
					@Override
					public void onSuccess(CheckOrder obj) {
						if (!StringUtils.isEmpty(obj.msg)) {
							return;
						}
						if (!(mWhoJID.equals(obj.data.seller.jid.toLowerCase()) || mWhoJID
								.equals(obj.data.buyer.jid.toLowerCase()))) {
							return;
						}
						mSellerUserId = obj.data.order.seller_member_id;
						mOrderId = obj.data.order.order_id;
						parserOrderState(obj);
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe("检查订单失败");
					}
				});
	}

	/**
	 * Status 0 shows the pending bars with a fixed 180 second limit and status 1 the running bar;
	 * other statuses change nothing. When the order's member_id is the current user, the peer is
	 * the seller and the cancel bar shows; otherwise the peer is the buyer and the receiving bar
	 * shows.
	 */
	@SuppressWarnings("incomplete-switch")
	protected void parserOrderState(CheckOrder obj) {
		switch (obj.data.order.status) {
		case 0:
			if (obj.data.order.member_id == User.getInstance().member_id) {
				mWhoJID = obj.data.seller.jid.toLowerCase();
				cancelLayout(obj.data.seller.nickname, obj.data.rule.init_coin,
						obj.data.rule.init_time, obj.data.rule.out_coin, 180,
						obj.data.order.begin);
			} else {
				mWhoJID = obj.data.buyer.jid.toLowerCase();
				Log.i("One", "receivingLayout1");
				receivingLayout(obj.data.buyer.nickname, 180,
						obj.data.order.begin);
			}
			break;

		case 1:
			if (obj.data.order.member_id == User.getInstance().member_id) {
				mWhoJID = obj.data.seller.jid.toLowerCase();
				startLayout(obj.data.order.begin);
			} else {
				mWhoJID = obj.data.buyer.jid.toLowerCase();
				startLayout(obj.data.order.begin);
			}
			break;
		}

	}

	/* ****************************************内容提供者******************************************** */

	public List<Msg> questMessageLost(int count, int index) {
		// Rows newer than the last loaded id, or from id 0 when nothing is loaded.
		List<Msg> list = new LinkedList<Msg>();
		int ids = 0;
		if (mMsgs == null || mMsgs.size() == 0) {
			ids = 0;
		} else {
			ids = mMsgs.get(mMsgs.size() - 1).id;
		}
		list = queryWithTime(ids, count, index);
		return list;
	}

	/**
	 * SQL binds AND tighter than OR, so the selection is _id > ids with either direction between
	 * the user and the peer. A state row ends this cursor and the search restarts after its id;
	 * rows already gathered in this call are not carried over, which loses nothing at the
	 * observer's count of 1. addFirst would put several rows newest first.
	 */
	public List<Msg> queryWithTime(int ids, int count, int index) {
		LinkedList<Msg> list = new LinkedList<Msg>();
		Cursor cursor = getContentResolver().query(MessageProvider.MESSAGE_URI, null, "_id>" + ids
								+ " and (receive_jid = ? AND send_jid = ? or send_jid = ? AND receive_jid = ? )",
						new String[] { User.getInstance().jid.toLowerCase(), mWhoJID,
								User.getInstance().jid.toLowerCase(), mWhoJID },
						"_id ASC limit " + count + " offset " + index);
		Log.i("tags", ids + "");
		while (cursor.moveToNext()) {
			Msg msg = new Msg();
			msg.id = cursor.getInt(cursor.getColumnIndex("_id"));
			msg.receive_jid = (cursor.getString(cursor
					.getColumnIndex("receive_jid")));
			msg.send_jid = (cursor.getString(cursor.getColumnIndex("send_jid")));
			msg.body = (cursor.getString(cursor.getColumnIndex("body")));
			msg.timestamp = (cursor.getString(cursor.getColumnIndex("timestamp")));
			msg.tags = cursor.getString(cursor.getColumnIndex("tags"));
			msg.statics = cursor.getString(cursor.getColumnIndex("statics"));
			msg.body = (cursor.getString(cursor.getColumnIndex("body")));
			String json = XmppBase64.dencodeBody(msg.body);
			Body body = GsonUtil.jsonToBean(json, Body.class);

			// order state messages are skipped and the query continues after them
			if (!StringUtils.isEmpty(body.value)
					&& (body.value.equals("request")
							|| body.value.equals("allow")
							|| body.value.equals("timeout") || body.value
								.equals("notallow"))) {
				cursor.close();
				return queryWithTime(msg.id, count, index);
			} else {
				list.addFirst(msg);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open more or expression panel and is consumed; otherwise the base
		// class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mLayoutMore.getVisibility() == View.VISIBLE || mLayoutExpression
						.getVisibility() == View.VISIBLE)) {
			mLayoutMore.setVisibility(View.GONE);
			mLayoutExpression.setVisibility(View.GONE);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Intent extra keys read in initData.
	 */
	public static final String FRIEND = "friend";
	public static final String MESSAGE = "message";
	public static final String PUSH = "push";
	public static final String SEND_ORDER = "sendOrder";

	/**
	 * Closes this chat when the current_chat broadcast arrives.
	 */
	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Pages through this conversation newest first with limit and offset, drops the order state
	 * rows and uses addFirst so the page comes back oldest first. A page can hold fewer than count
	 * rows: 20 rows with 3 state rows give 17.
	 */
	public List<Msg> questMessage(int count, int index) {
		LinkedList<Msg> list = new LinkedList<Msg>();
		Cursor cursor = getContentResolver().query(
				MessageProvider.MESSAGE_URI,
				null,
				"receive_jid = ? AND send_jid = ? or send_jid = ? AND receive_jid = ?",
				new String[] { User.getInstance().jid.toLowerCase(), mWhoJID,
						User.getInstance().jid.toLowerCase(), mWhoJID },
				"_id desc limit " + count + " offset " + index);
		while (cursor.moveToNext()) {
			Msg msg = new Msg();
			msg.id = cursor.getInt(cursor.getColumnIndex("_id"));
			msg.receive_jid = (cursor.getString(cursor
					.getColumnIndex("receive_jid")));
			msg.send_jid = (cursor.getString(cursor.getColumnIndex("send_jid")));

			msg.timestamp = (cursor.getString(cursor
					.getColumnIndex("timestamp")));
			msg.tags = cursor.getString(cursor.getColumnIndex("tags"));
			msg.statics = cursor.getString(cursor.getColumnIndex("statics"));
			msg.body = (cursor.getString(cursor.getColumnIndex("body")));
			String json = XmppBase64.dencodeBody(msg.body);
			Body body = GsonUtil.jsonToBean(json, Body.class);
			if (StringUtils.isEmpty(body.value)
					|| (!body.value.equals("request")
							&& !body.value.equals("allow")
							&& !body.value.equals("timeout") && !body.value
								.equals("notallow"))) {
				list.addFirst(msg);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Sets the status of the listed messages with these tags and redraws the list; false, doing
	 * nothing, once the screen is destroyed.
	 */
	private boolean showStatics(String tags, String statics) {
		if (mMsgs == null) {
			return false;
		}
		for (int x = 0; x < mMsgs.size(); x++) {
			if (tags.equals(mMsgs.get(x).tags)) {
				mMsgs.get(x).statics = statics;
			}
		}
		mAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Counts this conversation's rows from id upward, that row included, with no state filter,
	 * matching what questMessage's offset has to skip.
	 */
	private int countRowsFrom(int id) {
		Cursor cursor = getContentResolver().query(MessageProvider.MESSAGE_URI, new String[] { "_id" },
				"_id >= ? and (receive_jid = ? AND send_jid = ? or send_jid = ? AND receive_jid = ?)",
				new String[] { String.valueOf(id), User.getInstance().jid.toLowerCase(), mWhoJID,
						User.getInstance().jid.toLowerCase(), mWhoJID }, null);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The stored whojid and sellerOrderEnd entries are cleared only when they belong to this
		// peer.
		if (UI.getString("whojid", "").equals(mWhoJID)) {
			UI.remove("sellerOrderEnd");
			UI.remove("whojid");
		}

		// Saves 2 when the record button shows and 1 otherwise, with the draft, for initView to
		// restore.
		ChatInputStatus inputStatus = new ChatInputStatus();
		if (mBtnAudio.getVisibility() == View.VISIBLE) {
			inputStatus.status = 2;
			inputStatus.string = mEditContent.getText().toString();
		} else {
			inputStatus.status = 1;
			inputStatus.string = mEditContent.getText().toString();
		}
		FileUtils.saveUserInfo("is", GsonUtil.beanToJson(inputStatus));

		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
		}

		if (mTranspondReceiver != null) {
			unregisterReceiver(mTranspondReceiver);
		}

		ChatListAdapter.curMessage = null;
		// From here showStatics returns false, so upload callbacks that finish later no longer
		// touch the list.
		mMsgs = null;

		if (mTimerCount != null) {
			mTimerCount.cancel();
			mTimerCount = null;
		}

		if (mTaskCount != null) {
			mTaskCount.cancel();
			mTaskCount = null;
		}

		// stops the order count that this chat started: TimeUtils keeps its timer, which sets this
		// screen's views, in a static field
		if (mStartTime != null || mReceivingTime != null || mCancelTime != null) {
			TimeUtils.cancel();
		}

		mLayoutStopTime = 30;
	}
}
