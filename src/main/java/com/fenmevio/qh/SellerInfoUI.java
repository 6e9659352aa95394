/*
 * Shows one seller's profile and runs each way of buying their time from it: an instant order,
 * reserved time slots, and auction bids or fixed-price auction buys. initData reads member_id and
 * jid from the launching intent and posts them to sell_info. That response fills the profile, game
 * cards and thumbnail pager, and for a logged-in user it chains a request for reservation slots
 * and auctions, after which initPopupWindow builds the bottom sheet. The buy button reads a local
 * rules-seen list, then fetches the wallet balance, then either starts an instant order or opens
 * the sheet. A background thread counts auction deadlines down once a second and posts to the
 * handler field to redraw; onDestroy stops that thread, both handlers, the video timer and the
 * broadcast receiver.
 */
package com.fenmevio.qh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenmevio.qh.adapter.AdapterSellAuction;
import com.fenmevio.qh.adapter.ReseveAdapter;
import com.fenmevio.qh.adapter.SellerDetailsAdapter;
import com.fenmevio.qh.adapter.SellthumbnailAdapter;
import com.fenmevio.qh.base.BaseApplication;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.AuctionBidBean;
import com.fenmevio.qh.bean.AuctionBidFixedBean;
import com.fenmevio.qh.bean.AuctionReadyBean;
import com.fenmevio.qh.bean.Doing;
import com.fenmevio.qh.bean.OrderSend;
import com.fenmevio.qh.bean.ReserveBuySuccess;
import com.fenmevio.qh.bean.ReseveForBuyer;
import com.fenmevio.qh.bean.SellAuctionBaenShow;
import com.fenmevio.qh.bean.SellInfo;
import com.fenmevio.qh.bean.SellInfo.GameInfo;
import com.fenmevio.qh.bean.Thumbnail;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.Wallet;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.fragment.ThumbnailFragment;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.utils.DialogUtils;
import com.fenmevio.qh.utils.TimeStr;
import com.fenmevio.qh.utils.TimeUtil;
import com.fenmevio.qh.utils.UriUtils;
import com.fenmevio.qh.view.GameIconView;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.MyGridView;
import com.fenmevio.qh.view.MyListView;
import com.fenmevio.qh.view.MyWhiteDialogView;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppJID;
import com.fenmevio.qh.xmpp.XmppManager;
import com.fenmevio.qh.xmpp.XmppManager.SendMessageState;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.lanlavia.lib.animator.AnimatorUtils;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.ScreenUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.MultiStateView.OnErrorReloadListener;
import com.lanlavia.lib.view.MultiStateView.ViewState;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnErrorReloadListener so the MultiStateView error page can call reload(), which
 * repeats the profile request.
 */
@SuppressLint("HandlerLeak")
public class SellerInfoUI extends BaseUI implements OnErrorReloadListener {

    /**
     * Card list adapter for the currently chosen game. parserData creates it from the first game's
     * cards, and onGameIconCkick swaps in another game's cards. It stays null while the profile
     * has no games.
     */
    public SellerDetailsAdapter mCardsAdapter;
    /**
     * Root content view, used as the parent when the reservation PopupWindow is shown at the
     * bottom of the screen.
     */
    @ViewInject(R.id.layout_content)
    private View mView;
    @ViewInject(R.id.seller_info_btn_goback)
    private ImageView goback;
    @ViewInject(R.id.seller_info_list)
    private MyListView mListView;
    @ViewInject(R.id.seller_info_text_nickname)
    private TextView mTextNickname;
    @ViewInject(R.id.seller_info_text_money)
    private TextView mTextMoney;
    @ViewInject(R.id.seller_info_text_introduction)
    private TextView mTextIntroduction;
    @ViewInject(R.id.seller_info_text_info)
    private TextView mTextInfo;
    /**
     * Holds one GameIconView per game. parserData clears and rebuilds it, so its child order
     * matches mGamelist indexes.
     */
    @ViewInject(R.id.id_layout_game_icon)
    private LinearLayout scrollLayout;
    @ViewInject(R.id.id_layout_game_sell_list)
    private RelativeLayout mLayoutGameList;

    /**
     * Text and colour follow sellStatus and whether the seller is the logged-in user. httpRequest
     * hides it when the profile status is 0.
     */
    @ViewInject(R.id.seller_info_btn_purchase)
    private Button mBtnBuy;
    @ViewInject(R.id.ic_validate)
    private ImageView imgValidate;
    @ViewInject(R.id.seller_info_img_sex)
    private ImageView mImgSex;
    @ViewInject(R.id.ic_guan)
    private ImageView imgGuan;
    @ViewInject(R.id.ic_video)
    private ImageView imgVideo;
    @ViewInject(R.id.ic_voice)
    private ImageView imgVoice;
    @ViewInject(R.id.ic_auction)
    private ImageView imgAuction;
    /**
     * Hidden when the profile price is exactly 0.
     */
    @ViewInject(R.id.id_seller_info_layout_money)
    private LinearLayout mLayoutMoney;
    /**
     * Shown instead of mLayoutGameList when the seller lists no games.
     */
    @ViewInject(R.id.id_sell_infor_layout_haolan)
    private LinearLayout mLayoutNoCards;
    // 星级
    @ViewInject(R.id.layout_star)
    private LinearLayout layoutStar;

    // 全屏播放视频
    @ViewInject(R.id.layout_except_video)
    private FrameLayout mExceptVideo;
    /**
     * Full-screen video overlay. fullScreen shows it, and completion, the in-player back button or
     * the Back key hide it again.
     */
    @ViewInject(R.id.layout_video_full)
    private FrameLayout layoutVideo;
    @ViewInject(R.id.video_full_screen)
    private VideoView mVideo;
    @ViewInject(R.id.progress_video)
    private ProgressBar proVideo;

    @ViewInject(R.id.id_vpager_thumbnail)
    private ViewPager mViewPager;
    @ViewInject(R.id.layout_video)
    private RelativeLayout mLayoutVideo;
    @ViewInject(R.id.dot_ll)
    private LinearLayout dot_ll;
    /**
     * Playback position as a percentage from 0 to 100 of the video duration, not in milliseconds.
     * The mHandler tick and the seek listener both convert with that scale.
     */
    @ViewInject(R.id.seekbar)
    private SeekBar mSeekBar;
    @ViewInject(R.id.play_time)
    private TextView mPlayTimeH;
    @ViewInject(R.id.total_time)
    private TextView mDurationTime;
    @ViewInject(R.id.id_seller_video_stope)
    private ImageView mVideoStope;
    /**
     * Volume as a percentage of the music stream's maximum. VolumeSeekBarChangeListener converts
     * it back to a stream index.
     */
    @ViewInject(R.id.volume_seekbar)
    private SeekBar mVolumeSeekbar;
    @ViewInject(R.id.id_seller_layout_video_top)
    private LinearLayout mlayoutVideoTop;
    @ViewInject(R.id.id_seller_layout_video_buttom)
    private LinearLayout mlayoutVideoButtom;
    /**
     * One-time hint shown over the video thumbnail. While it is visible, the seller guide stays
     * hidden.
     */
    @ViewInject(R.id.videotips_re)
    private RelativeLayout videotips_re;
    @ViewInject(R.id.video_btn_goback)
    private ImageView video_btn_goback;

    @ViewInject(R.id.id_state_view)
    private MultiStateView mStateView;
    /**
     * Dimmed backdrop behind the reservation sheet and its guides. showPopupWindow fades it in,
     * the sheet's dismiss listener fades it out, and tapping it advances the guide.
     */
    @ViewInject(R.id.view_alpha)
    private View alpha;//引导背景
    @ViewInject(R.id.view_black_bg)
    private View viewBlackBg;
    /**
     * Action the receiver registered in initView listens for. The intent carries an auction row
     * index under the extra key "postion" and a type string.
     */
    public static final String ACTION_RECEIVER_SELL_AUCTION = "sellAuctionInfoClickReceiver";
    /**
     * Instant purchase is allowed only when sellStatus equals this value. parserData uses it for
     * the button label and buyPlayNow uses it as a gate.
     */
    public static final int SELL_STATUS_SELLABLE = 1;// 可以拍卖
    /**
     * parserDataReady compares the receiver's type with this value: a match opens the bid-entry
     * dialog, and any other type opens the fixed-price dialog.
     */
    public static final String SELL_AUCTION_TYPE_BID = "auction";// 拍卖出价
    public static final String SELL_AUCTION_TYPE_BUY = "auction_buy";// 拍卖固定价格购买
    /**
     * These guide views live inside the popup layout. initGuide assigns them, so they are null
     * until initPopupWindow has run at least once.
     */
    private RelativeLayout startGuide;//出价引导
    private RelativeLayout appointmentGuide;//预约引导
    private ImageView buttom_bg;
    private ImageView startHigh;//出价
    private ImageView pop_word;//引导1的文字
    private ImageView appoin_word;//引导2的文字
    private ImageView appointment_bum_view;//引导的补位
    private ImageView appointmentHigh;//预约
    private AudioManager mAudioManager;
    @ViewInject(R.id.seller_guide_re)
    private RelativeLayout sellerGuide;
    /**
     * True from fullScreen until the video completes or is closed. onKeyDown reads it so that Back
     * closes the player instead of the activity.
     */
    private boolean mIsPlaying;
    /**
     * Loop flag for ChangerTimeThread. onDestroy clears it, and handler case 2 clears it and sets
     * it again around its row update.
     */
    private boolean isRunThread = true;
    /**
     * buyPlayNow sets SELLER_INFO_RESULT_CODE as the activity result when no cached user_info
     * exists, before finishing.
     */
    public static int SELLER_INFO_REQUEST_CODE = 1;
    public static int SELLER_INFO_RESULT_CODE = 2;
    /**
     * Set to the stream's volume index in initVideo. After the volume bar moves, it holds the
     * bar's percentage instead, so the unit depends on which code wrote it last.
     */
    private int currentVolume = 0;
    int maxVolume = 0;
    /**
     * Screen width in pixels, set in initVideo from the display metrics.
     */
    private float width;
    /**
     * The reservation and auction bottom sheet. Each call to initPopupWindow builds a new one.
     */
    private PopupWindow mPopWin;
    private MyGridView mGridReseve;
    private MyListView mListAuction;
    private ImageView change_img;
    private TextView change_text;
    private RelativeLayout change_re;
    /**
     * Last bid_ready response. showPriceDialog and showFixedPriceDialog read the reserve id and
     * prices from it.
     */
    private AuctionReadyBean mAuctionReadyBean;
    private MyWhiteDialogView mDialog;
    /**
     * Reservation slots appended by initReseve. requestMonery uses its size, together with
     * mAuctionList, to choose between instant buy and the sheet; initGuide uses it for the guide
     * height.
     */
    private List<ReseveForBuyer.TimeData.ReseveItem> mReseveList = new ArrayList<ReseveForBuyer.TimeData.ReseveItem>();
    private List<ReseveForBuyer.TimeData.AuctionItem> mAuctionList = new ArrayList<ReseveForBuyer.TimeData.AuctionItem>();
    /**
     * Display rows built from mAuctionList by addAuctionShow. ChangerTimeThread changes their
     * countdown fields off the main thread, and the adapter reads them on the main thread.
     */
    private List<SellAuctionBaenShow> mSellAuctionBaenShowList = new ArrayList<SellAuctionBaenShow>();
    /**
     * Shared by several flows: the profile price, the instant order's initial coin, the
     * reservation total in buyReserve, and the bid or fixed amount. Handler case 2 reads it as the
     * user's last bid.
     */
    private double price;
    /**
     * Profile price. buyPlayNow compares it with balance; for example, balance 50 and price 60
     * opens the recharge dialog.
     */
    private double sellerPrice;
    /**
     * Wallet total, 0 until requestMonery succeeds. buyPlayNow and buyReserve compare against it.
     */
    private double balance;
    /**
     * Created lazily and reused by showBalanceDialog only. buyPlayNow and requestMonery build
     * their own local dialogs with the same name.
     */
    private Dialog mDialogRecharge;
    /**
     * Starts as the intent's member_id; the seller_user_id from the sell_info response then
     * replaces it. Order, reservation and purchase requests send this value.
     */
    private int mMemberId;
    private String mJid;
    private String mSellerNickname;
    private int sellStatus;
    /**
     * Set in parserData when the seller's jid equals the user's jid, ignoring case. While it is
     * true, the purchase click does nothing.
     */
    private boolean isBuyOneSelf = false;
    public List<GameInfo> mGamelist;
    private List<GameIconView> mGameViewList;
    SellthumbnailAdapter mVPAdapter;
    private List<ImageView> mDotList;
    /**
     * "sbJidList" preferences. Key usersStr holds a comma-separated list of ids that have already
     * seen the purchase rules.
     */
    private SharedPreferences sp = null;
    /**
     * Static so the static getOrderByJid can reach it. It is first opened from the app context
     * when the class loads, then reopened in initView.
     */
    public static SharedPreferences sp2 = UI.getContext().getSharedPreferences("orderJid", Context.MODE_PRIVATE);
    /**
     * getOrderByJid sets this to 1 whenever it appends a jid.
     */
    public static int addIndex = 0;
    private SellAuctionInfoClickReceiver sellAuctionInfoClickReceiver;
    private ChangerTimeThread changerTimeThread;
    private ReseveAdapter mReseveAdapter;
    private AdapterSellAuction mAuctionAdapter;
    /**
     * Type extra from the last auction broadcast. parserDataReady compares it with
     * SELL_AUCTION_TYPE_BID.
     */
    private String type;
    /**
     * Server time in seconds from the reservation response. addAuctionShow parses it, so it must
     * be set before auction rows are built; initReseve assigns it before calling initPopupWindow.
     */
    private String systemTime;
    /**
     * Posts a progress tick to mHandler every second while a video plays. It is recreated on each
     * prepare and cancelled in onDestroy.
     */
    private Timer timerVideo;
    /**
     * 当前播放位置
     */
    int lastPostition = 0;
    private EditText edtPrice;
    /**
     * True while the auction list in the sheet is expanded. The change_re click flips it.
     */
    private Boolean isStop = true;


    /**
     * Views must be injected before initVideo, because initVideo configures the injected VideoView
     * and seek bars.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.ui_seller_info);
        ViewUtils.inject(this);
        initVideo();
        // An empty listener makes the overlay consume taps, so they do not reach the profile
        // underneath.
        layoutVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        videotips_re.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                videotips_re.setVisibility(View.GONE);
                // Closing the video hint reveals the seller guide, unless that guide has already
                // been saved as seen.
                sellerGuide.setVisibility(isSaveUser("SellerGuide") ? View.GONE : View.VISIBLE);
            }
        });
        sp = getSharedPreferences("sbJidList", Context.MODE_PRIVATE);
        // Reassigns the static preferences through this activity; the name matches the class-load
        // initialiser.
        sp2 = getSharedPreferences("orderJid", Context.MODE_PRIVATE);
        // 快进和快退
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // 音量
        mVolumeSeekbar.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
        // Alpha 200 out of 255 leaves the video control bars slightly see-through.
        mlayoutVideoTop.getBackground().setAlpha(200);
        mlayoutVideoButtom.getBackground().setAlpha(200);
        mStateView.setOnErrorReloadListener(this);
        registerReceiver();
    }

    /**
     * Assumes the launching intent has extras. A missing member_id reads as 0, and httpRequest
     * then leaves that parameter out.
     */
    @Override
    protected void initData() {
        mMemberId = getIntent().getExtras().getInt("member_id");
        mJid = getIntent().getExtras().getString("jid");
        mGameViewList = new ArrayList<GameIconView>();
        httpRequest();
        // The loading state is set right after the request is sent. The success and failure
        // callbacks replace it with CONTENT or ERROR.
        mStateView.setViewState(ViewState.LOADING);
    }

    /**
     * Stops the countdown loop before interrupting the thread, so it exits whether it is sleeping
     * or between ticks. It then drops queued messages so neither handler touches views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunThread = false;
        if (changerTimeThread != null) {
            changerTimeThread.interrupt();
            changerTimeThread = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (timerVideo != null) {
            timerVideo.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (sellAuctionInfoClickReceiver != null) {
            unregisterReceiver(sellAuctionInfoClickReceiver);
            sellAuctionInfoClickReceiver = null;
        }
    }

    /**
     * While a video plays, Back only stops it and resets the time labels and seek bar; otherwise
     * the default Back behaviour runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsPlaying) {
                mPlayTimeH.setText("00:00");
                mDurationTime.setText("00:00");
                mSeekBar.setProgress(0);
                if (mVideo != null) {
                    mVideo.stopPlayback();
                }
                layoutVideo.setVisibility(View.GONE);
                viewBlackBg.setVisibility(View.GONE);
                mIsPlaying = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One handler for the views listed in the annotation, which xUtils wires up during
     * ViewUtils.inject.
     */
    @Override
    @OnClick({R.id.seller_info_btn_purchase, R.id.seller_info_btn_goback, R.id.seller_guide_re,
            R.id.id_seller_video_backward, R.id.id_seller_video_stope, R.id.id_seller_video_forward, R.id.img_mark})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mark://对话框
                DialogUtils.showDialogMsg(this,
                        "购买即时服务后，您的账户会自动支付1小时费用。\n超出1小时部分将以半小时为单位进行计费并由账户扣除。\n如账户余额不足则服务自动中止。",
                        R.drawable.ic_dialog_i);
                DialogUtils.onCancelListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DialogUtils.dismiss();
                    }
                });
                break;
            case R.id.seller_info_btn_goback:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.seller_info_btn_purchase:
                // Purchase flow: buying from yourself does nothing, a logged-out user goes to
                // LoginUI, and anyone else goes through the rules check and then the balance
                // request.
                if (!isBuyOneSelf) {
                    if (!StringUtils.isEmpty(User.getInstance().user_id)) {
                        isShowBuyRegulation(User.getInstance().user_id);
                    } else {
                        skipActivity(LoginUI.class);
                    }
                }
                break;
            case R.id.seller_guide_re:// 开启宝玩引导界面
                sellerGuide.setVisibility(View.GONE);
                saveUserGuide("SellerGuide");
                break;
            case R.id.id_seller_video_backward:// 倒退键
                // Steps back by 10% of the duration; see backward for the arithmetic.
                backward(0.1f);
                break;
            case R.id.id_seller_video_stope:// 暂停
                // The button image shows the action the next tap will take: the start icon while
                // paused and the stop icon while playing.
                if (mVideo.isPlaying()) {
                    stopPlayer();
                    mVideoStope.setBackgroundResource(R.drawable.selector_video_start);
                } else {
                    startPlayer();
                    mVideoStope.setBackgroundResource(R.drawable.selector_video_stope);
                }
                break;
            case R.id.id_seller_video_forward:// 快进
                forward(0.1f);
                break;
        }
    }

    // 暂停
    private void stopPlayer() {
        if (mVideo != null) {
            mVideo.pause();
        }
    }

    // 开始
    private void startPlayer() {
        if (mVideo != null) {
            mVideo.start();
        }
    }

    /**
     * Modal confirmation that cannot be cancelled. Only the positive button sends the instant
     * order through sendPurchase.
     */
    private void showBuyDialog() {
        final MyDialogView dialog = new MyDialogView(this);
        dialog.setTitle("您确定要购买么?", true);
        dialog.setOnPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendPurchase();
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    // 室内购买
    private void buyPlayNow(boolean isReverse) {
        if (sellStatus == SELL_STATUS_SELLABLE) {
            if (UI.getObj("user_info") == null) {
                setResult(SELLER_INFO_RESULT_CODE);
                AppManager.getAppManager().finishActivity();
            } else {
                if (balance >= sellerPrice) {// 余额满足条件
                    showBuyDialog();
                } else {
                    final Dialog mDialogRecharge = new Dialog(this, R.style.style_my_dialog);
                    View view = UI.inflate(this, R.layout.layout_dialog_recharge);
                    view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialogRecharge.dismiss();
                        }
                    });
                    view.findViewById(R.id.dialog_btn_recharge).setOnClickListener(new OnClickListener() {// 确定

                        @Override
                        public void onClick(View v) {
                            skipActivity(RechargeMoneyUI.class);// 进入充值界面
                            mDialogRecharge.dismiss();
                        }
                    });

                    final Window win = mDialogRecharge.getWindow();
                    // A 20dp horizontal padding on the decor view, together with MATCH_PARENT
                    // width, gives a full-width dialog with side margins.
                    win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);

                    WindowManager.LayoutParams lp = win.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    win.setAttributes(lp);
                    mDialogRecharge.getWindow().setAttributes(lp);

                    mDialogRecharge.setContentView(view);
                    mDialogRecharge.setCancelable(true);
                    mDialogRecharge.setCanceledOnTouchOutside(false);

                    mDialogRecharge.show();
                }
            }
        } else {
            UI.showToastSafe("卖家正在陪玩中，不能购买马上陪玩");
        }
    }

    /**
     * 网络请求@陪玩
     */
    private void sendPurchase() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("seller_user_id", String.valueOf(mMemberId));
        HttpManager.getInstance().send("http://api.playmate.example/api/order/send", params, false, new MyRequestCallBack<OrderSend>() {

            @Override
            public void onSuccess(OrderSend obj) {
                // The order's initial coin replaces price.
                price = obj.data.rule.init_coin;
                // Analytics amounts are whole cents: an init_coin of 12.5 becomes 1250.
                Order order = Order.createOrder(String.valueOf(obj.data.order_id), (int) (price * 100), "CNY");
                order.addItem("预约订单", "预约订单", (int) (price * 100), 1);
                TalkingDataAppCpa.onPlaceOrder(User.getInstance().account, order);
                TalkingDataAppCpa.onCustEvent1();
                TCAgent.onEvent(SellerInfoUI.this, "sell_start");
                MobclickAgent.onEvent(SellerInfoUI.this, "sell_start");
                // Message fields the seller side reads: type and value identify an instant-sell
                // request, and the rest carry the buyer's name, timeout, seller id and start time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "sell");
                map.put("value", "request");
                map.put("username", User.getInstance().account);
                // Falls back to the account name when the user has no nickname.
                map.put("nickname",
                        StringUtils.isEmpty(User.getInstance().nickname) ? User.getInstance().account
                                : User.getInstance().nickname);
                map.put("sell_timeout", String.valueOf(obj.data.expired.time));
                map.put("sell_memberid", String.valueOf(mMemberId));
                map.put("sell_begin", obj.data.begin);

                // A failed send only shows a toast. The order already exists on the server, and
                // navigation to ChatUI still happens.
                XmppManager.getInstance().sendMessage(XmppJID.convert(obj.data.seller_username), map, true,
                        new SendMessageState() {

                            @Override
                            public void success() {
                            }

                            @Override
                            public void error() {
                                UI.showToastSafe("交易状态异常,请与对方联系确认交易状态");
                            }
                        });
                UI.showToastSafe("开始购买");
                Bundle bundle = new Bundle();
                bundle.putString("SellerNickname", mSellerNickname);
                bundle.putSerializable("sendOrder", obj);
                skipActivity(ChatUI.class, bundle);
            }

            @Override
            public void onFailure(int error, String msg) {
                // Code 200002 marks the seller as busy. A sellStatus of 2 is not
                // SELL_STATUS_SELLABLE, so later instant-buy attempts stop in buyPlayNow.
                if (error == 200002) {
                    sellStatus = 2;
                    mBtnBuy.setText("正在售卖");
                    mBtnBuy.setBackgroundColor(Color.parseColor("#A0A0A0"));
                } else {
                    UI.showToastSafe(msg);
                }
            }
        });
    }

    /**
     * Reports the buy task's send step at most once per logged-in jid. The key "jid"+jid in
     * TASK_STEP_SEND stores the jid after the first report, and an empty jid returns at once.
     */
    private void isHttpTaskSTEP_SEND() {
        SharedPreferences sp = getSharedPreferences("TASK_STEP_SEND", Context.MODE_PRIVATE);
        String jid = User.getInstance().jid;
        String key = "jid" + jid;
        String login_account = sp.getString(key, "");
        if (StringUtils.isEmpty(jid) || (!StringUtils.isEmpty(login_account) && login_account.equals(jid))) {
            return;
        }
        sp.edit().putString(key, jid).commit();
        UI.showToastSafe("TASK_STEP_SEND");
        MyFragment.taskFinish = true;
        BaseApplication.httpTask(Doing.TASK_ID_BUY, Doing.TASK_STEP_SEND, null);
    }

    /**
     * 网络请求
     */
    private void httpRequest() {
        RequestParams params = new RequestParams();
        if (mMemberId != 0)
            params.addBodyParameter("member_id", String.valueOf(mMemberId));
        if (User.getInstance().user_id != null) {
            params.addBodyParameter("user_id", String.valueOf(User.getInstance().user_id));
        }
        if (!StringUtils.isEmpty(mJid)) {
            params.addBodyParameter("jid", String.valueOf(mJid).toLowerCase());
        }

        HttpManager.getInstance().send("http://api.playmate.example/api/seller/sell_info", params, true, new MyRequestCallBack<SellInfo>() {

            @Override
            public void onSuccess(SellInfo obj) {
                System.out.println(obj.toString());
                // Status 0 hides the purchase button entirely. parserData still updates its text
                // and colour.
                if (obj.data.status == 0) {
                    mBtnBuy.setVisibility(View.GONE);
                }
                parserData(obj);
                // parserData runs before this line, so the ids it uses come from the response
                // itself, not from mMemberId.
                mMemberId = obj.data.seller_user_id;
                price = obj.data.price;
                sellerPrice = obj.data.price;

                // Logged-out users skip the reservation request. The sheet is built from empty
                // lists so the popup exists if it is needed later.
                if (User.getInstance().user_id == null || User.getInstance().user_id.length() == 0) {
                    mStateView.setViewState(ViewState.CONTENT);
                    mReseveList = new ArrayList<ReseveForBuyer.TimeData.ReseveItem>();
                    mAuctionList = new ArrayList<ReseveForBuyer.TimeData.AuctionItem>();
                    initPopupWindow();
                } else {
                    // Logged-in users fetch reservation slots and auctions first; initReseve
                    // builds the sheet from its callback.
                    initReseve(obj.data.price);
                }

                // The video hint appears once per account: if the account is not yet in
                // videoJidList and any thumbnail is a video, the account is saved and the hint is
                // shown.
                if (!getVideoShowByJid(User.getInstance().account)) {
                    for (int i = 0; i < obj.data.thumbnail.size(); i++) {
                        if (obj.data.thumbnail.get(i).type == ThumbnailFragment.TYPE_VIDEO) {
                            saveVideoUser(User.getInstance().account);
                            videotips_re.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The seller guide and the video hint are never shown together, and the guide
                // stays hidden once it has been saved as seen.
                if (videotips_re.getVisibility() == View.VISIBLE) {
                    sellerGuide.setVisibility(View.GONE);
                } else {
                    sellerGuide.setVisibility(isSaveUser("SellerGuide") ? View.GONE : View.VISIBLE);
                }

                if (obj.data.price == 0) {
                    mLayoutMoney.setVisibility(View.GONE);
                }
                // is_reality 1 shows the validated badge and 2 shows the crown badge; any other
                // value shows neither.
                if (obj.data.is_reality == 1) {
                    imgValidate.setVisibility(View.VISIBLE);
                }
                if (obj.data.is_reality == 2) {
                    imgGuan.setVisibility(View.VISIBLE);
                }
                if (obj.data.is_video == 1) {
                    imgVideo.setVisibility(View.VISIBLE);
                }
                if (obj.data.is_sound == 1) {
                    imgVoice.setVisibility(View.VISIBLE);
                }
                if (obj.data.is_auction == 1) {
                    imgAuction.setVisibility(View.VISIBLE);
                }
                // 星级
                for (int i = 0; i < obj.data.star; i++) {
                    ImageView img = new ImageView(mContext);
                    img.setImageResource(R.drawable.ic_star);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dip2px(14), UI.dip2px(14));
                    img.setLayoutParams(params);
                    layoutStar.addView(img);
                }

            }

            @Override
            public void onFailure(int error, String msg) {
                mStateView.setViewState(ViewState.ERROR);
                UI.showToastSafe(msg);
            }
        });
    }

    /**
     * 解析数据
     *
     * @param obj
     */
    protected void parserData(SellInfo obj) {

        // 昵称
        mSellerNickname = obj.data.nickname;
        // Falls back to the seller's jid when the nickname is empty.
        mTextNickname.setText((StringUtils.isEmpty(mSellerNickname) ? obj.data.jid : mSellerNickname));

        // 性别
        if (obj.data.gender != 2) {
            int sex = obj.data.gender == 0 ? R.drawable.ic_woman : R.drawable.ic_man;
            mImgSex.setImageResource(sex);
            mImgSex.setVisibility(View.VISIBLE);
        }

        // 价格
        mTextMoney.setText(String.valueOf(obj.data.price));

        // 签名
        if (!StringUtils.isEmpty(obj.data.autograph)) {
            // Newlines are stripped so the signature stays on one line.
            mTextIntroduction.setText(obj.data.autograph.replaceAll("\n", ""));
        }

        // 个人简介
        mTextInfo.setText(StringUtils.isEmpty(obj.data.Profile) ? "" : "个人简介:" + obj.data.Profile);
        sellStatus = obj.data.status;
        // When the user has no jid, the button keeps its layout text and colour.
        if (User.getInstance().jid != null) {
            if (obj.data.jid.toLowerCase().equals(User.getInstance().jid.toLowerCase())) {
                isBuyOneSelf = true;
                mBtnBuy.setText("不能购买自己");
                mBtnBuy.setBackgroundColor(Color.parseColor("#A0A0A0"));
            } else {
                if (sellStatus == SELL_STATUS_SELLABLE) {
                    mBtnBuy.setText("购买");
                    mBtnBuy.setBackgroundColor(Color.parseColor("#FF346F"));
                } else {
                    mBtnBuy.setText("正在售卖");
                    mBtnBuy.setBackgroundColor(Color.parseColor("#A0A0A0"));
                }
            }
        }

        // 游戏列表
        mGamelist = obj.data.iconlist;
        mGameViewList.clear();
        scrollLayout.removeAllViews();
        if (mGamelist != null && mGamelist.size() > 0) {
            for (int i = 0; i < mGamelist.size(); i++) {
                SellInfo.GameInfo item = mGamelist.get(i);
                String url = item.icon;
                String url2 = item.nos_icon;
                // The loop index, as a string, is the icon id. onGameIconCkick parses it back to
                // index mGamelist, so icon order must match list order.
                GameIconView view = new GameIconView(this, url, url2, item.game_name, i + "");
                if (i == 0) {
                    view.select();
                } else {
                    view.unSelect();
                }
                scrollLayout.addView(view);
                mGameViewList.add(view);
            }

            // The first game starts selected, so its cards are the ones listed first.
            mCardsAdapter = new SellerDetailsAdapter(mContext, mGamelist.get(0).cards);
            mListView.setAdapter(mCardsAdapter);
            mLayoutNoCards.setVisibility(View.GONE);
            mLayoutGameList.setVisibility(View.VISIBLE);
        } else {
            mLayoutNoCards.setVisibility(View.VISIBLE);
            mLayoutGameList.setVisibility(View.GONE);
        }

        List<Thumbnail> thumbnails = obj.data.thumbnail;
        // With no thumbnails, a single TYPE_NULL placeholder keeps the pager at one page and the
        // dots are hidden. This also keeps mDotList non-empty for the get(0) below.
        if (thumbnails == null || thumbnails.size() <= 0) {
            thumbnails = new ArrayList<Thumbnail>();
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.type = ThumbnailFragment.TYPE_NULL;// 标志位，代表没有图片/视频
            thumbnails.add(thumbnail);
            dot_ll.setVisibility(View.GONE);
        }

        mDotList = new ArrayList<ImageView>();
        mVPAdapter = new SellthumbnailAdapter(getSupportFragmentManager(), thumbnails);
        mViewPager.setAdapter(mVPAdapter);
        for (int i = 0; i < thumbnails.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.dot_normal);
            // Each dot is 6dp square; the 25 right margin is in raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dip2px(6), UI.dip2px(6));
            params.rightMargin = 25;
            imageView.setLayoutParams(params);
            mDotList.add(imageView);
            dot_ll.addView(imageView);
        }
        mDotList.get(0).setBackgroundResource(R.drawable.dot_focused);

        // 接口回掉
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Uses the position modulo the dot count, so with 3 dots position 4 focuses dot 1. The
            // previously focused dot is then set back to normal.
            public void onPageSelected(int position) {

                if (mDotList.size() > 0 && mDotList != null) {
                    mDotList.get(position % mDotList.size()).setBackgroundResource(R.drawable.dot_focused);
                    // 把上一个置为灰色
                    mDotList.get(lastPostition).setBackgroundResource(R.drawable.dot_normal);
                    // 保存改变后的位置
                    lastPostition = position % mDotList.size();
                }
            }

        });
    }

    /**
     * 预约时间表请求
     */
    private void initReseve(double price) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("seller_user_id", String.valueOf(mMemberId));
        params.addBodyParameter("price", String.valueOf(price));

        HttpManager.getInstance().send("http://api.playmate.example/api/auction/listsh", params,
                new MyRequestCallBack<ReseveForBuyer>() {

                    @Override
                    public void onSuccess(ReseveForBuyer obj) {
                        mStateView.setViewState(ViewState.CONTENT);
                        mReseveList.addAll(obj.data.reserve);
                        mAuctionList.addAll(obj.data.auction);
                        // Must be stored before initPopupWindow, because addAuctionShow parses it
                        // for every auction.
                        systemTime = obj.data.system_time;
                        Log.i("One", "mReseveList:" + mReseveList.toString());
                        Log.i("One", "mAuctionList:" + mAuctionList.toString());
                        initPopupWindow();
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.i("One", "预约时间表请求失败：" + error + " " + msg);
                        initPopupWindow();
                    }
                });
    }

    /**
     * Binds the two guide overlays inside the popup and sizes their highlight boxes to sit above
     * the slot grid. Tapping the first step shows the second, and finishing the second dismisses
     * the sheet, restores touch handling and saves the guide flag.
     */
    private void initGuide(View popView) {
        buttom_bg = (ImageView) popView.findViewById(R.id.buttom_bg);
        startHigh = (ImageView) popView.findViewById(R.id.start_high);
        startGuide = (RelativeLayout) popView.findViewById(R.id.start_guide_re);
        pop_word = (ImageView) popView.findViewById(R.id.pop_word);
        appoin_word = (ImageView) popView.findViewById(R.id.appoin_word);
        appointment_bum_view = (ImageView) popView.findViewById(R.id.appointment_bum_view);
        appointmentGuide = (RelativeLayout) popView.findViewById(R.id.appointment_guide_re);
        appointmentHigh = (ImageView) popView.findViewById(R.id.appointment_high);
        int height = 0;
        // Band height depends on the slot count, the auction count and the device model. For
        // example, 5 slots on model X800 give 140dp, 2 slots with auctions give 90dp, and 1 slot
        // with auctions gives 0; 5dp is then added to each.
        if (mReseveList.size() < 4) {
            if (mAuctionList.size() == 0) {
                // 没有拍卖
                // 预约时间小于4 mReseveList.size()<4
                height = UI.dip2px(75);
                if (android.os.Build.MODEL.equals("X800")) {
                    height = UI.dip2px(114);
                }
            } else {
                if (mReseveList.size() > 1) {
                    height = UI.dip2px(90);
                }
            }
        } else if (mReseveList.size() >= 4) {
            // 预约时间4个及以上
            if (android.os.Build.MODEL.equals("H60-L01")) {
                height = UI.dip2px(85);
            } else {
                height = UI.dip2px(android.os.Build.MODEL.equals("X800") ? 140 : 105);
            }
        }
        height += UI.dip2px(5);
        // Each highlight covers half the screen width and is 90dp tall, lifted above the bottom
        // band. The start highlight sits on the left and the appointment highlight on the right.
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) / 2, UI.dip2px(90));
        startParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startParams.bottomMargin = height;
        startHigh.setLayoutParams(startParams);
        RelativeLayout.LayoutParams btmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        btmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttom_bg.setLayoutParams(btmParams);
        startGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startGuide.setVisibility(View.GONE);
                appointmentGuide.setVisibility(View.VISIBLE);
            }
        });
        RelativeLayout.LayoutParams appoinParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) / 2,
                UI.dip2px(90));
        appoinParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        appoinParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        appoinParams.bottomMargin = height;
        appointmentHigh.setLayoutParams(appoinParams);

        RelativeLayout.LayoutParams btm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        btm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        appointment_bum_view.setLayoutParams(btm);
        // Finishing the second step makes the sheet touchable again for later openings, then saves
        // AppoinGuide so the guide does not return.
        appointmentGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                appointmentGuide.setVisibility(View.GONE);
                alpha.setVisibility(View.GONE);
                mPopWin.dismiss();
                mPopWin.setOutsideTouchable(true);
                mPopWin.setTouchable(true);
                saveUserGuide("AppoinGuide");
            }
        });
        // The backdrop advances the same steps as the guides. It saves StartGuide after the first
        // step, which the guide's own click does not do.
        alpha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (startGuide.getVisibility() == View.VISIBLE) {
                    startGuide.setVisibility(View.GONE);
                    appointmentGuide.setVisibility(View.VISIBLE);
                    saveUserGuide("StartGuide");
                } else {
                    appointmentGuide.setVisibility(View.GONE);
                    alpha.setVisibility(View.GONE);
                    mPopWin.dismiss();
                    mPopWin.setOutsideTouchable(true);
                    mPopWin.setTouchable(true);
                    saveUserGuide("AppoinGuide");

                }

            }
        });
    }

    /**
     * 预约时间表弹窗
     */
    @SuppressLint("InflateParams")
    private void initPopupWindow() {// 加载popupwindow的布局文件
        WindowManager manager = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));
        @SuppressWarnings("deprecation") int height = manager.getDefaultDisplay().getHeight();
        // The content area is 40% of the screen height, using integer division first: 1920 gives
        // 192 × 4 = 768 pixels.
        android.widget.RelativeLayout.LayoutParams contentparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(height / 10 * 4));
        contentparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View popView = View.inflate(mContext, R.layout.layout_popup_reseve, null);
        RelativeLayout content_re = (RelativeLayout) popView.findViewById(R.id.content_re);
        content_re.setLayoutParams(contentparams);
        Button btnCancel = (Button) popView.findViewById(R.id.reseve_btn_cancel);
        Button btnEnter = (Button) popView.findViewById(R.id.reseve_btn_enter);
        mGridReseve = (MyGridView) popView.findViewById(R.id.reseve_grid_time);
        change_re = (RelativeLayout) popView.findViewById(R.id.change_re);
        change_img = (ImageView) popView.findViewById(R.id.change_img);
        change_text = (TextView) popView.findViewById(R.id.change_text);
        mListAuction = (MyListView) popView.findViewById(R.id.auction_listview_time);
        LinearLayout auction_ll = (LinearLayout) popView.findViewById(R.id.auction_ll);
        LinearLayout layout = (LinearLayout) popView.findViewById(R.id.reseve_ll);


        // Pop窗口大小及属性设置
        mPopWin = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, height);
        mPopWin.setAnimationStyle(R.style.style_pop_camera_anim);
        // Until StartGuide is saved, the window is neither touchable nor outside-touchable. The
        // guide handlers switch both on when the guide ends.
        mPopWin.setTouchable(isSaveUser("StartGuide") ? true : false);
        // 取消
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWin.dismiss();

            }
        });
        // 确定
        btnEnter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's playNow flag sends the user to the instant purchase. Otherwise at
                // least one selected slot is required before buyReserve runs.
                if (mReseveAdapter.playNow) {
                    buyPlayNow(true);
                } else {
                    if (mReseveAdapter.selectReseve.size() > 0) {
                        buyReserve();
                    } else {
                        UI.showToastSafe("请选择要购买的陪玩时间");
                    }
                }

            }
        });

        mPopWin.setOutsideTouchable(isSaveUser("StartGuide") ? true : false);
        // On older Android versions a PopupWindow needs a background drawable to react to outside
        // touches and the Back key.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Fades the backdrop out over 300ms and hides it only when the animation ends.
                // Both guide steps are hidden as well.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(alpha, "alpha", 1f, 0f).setDuration(300);
                objectAnimator.start();
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        alpha.setVisibility(View.GONE);
                    }
                });
                if (startGuide != null) {
                    startGuide.setVisibility(View.GONE);
                    appointmentGuide.setVisibility(View.GONE);
                }
            }
        });
        if (mReseveList == null) {
            mReseveList = new ArrayList<ReseveForBuyer.TimeData.ReseveItem>();
        }

        mReseveAdapter = new ReseveAdapter(mContext, mReseveList);
        mGridReseve.setAdapter(mReseveAdapter);
        if (mAuctionList == null) {
            mAuctionList = new ArrayList<ReseveForBuyer.TimeData.AuctionItem>();
        }
        if (mAuctionList.size() <= 0) {
            auction_ll.setVisibility(View.GONE);
        }
        // Each non-null auction item becomes a display row with its formatted times and countdown.
        // Rows are appended to mSellAuctionBaenShowList.
        if (mAuctionList != null && mAuctionList.size() > 0) {
            for (int i = 0; i < mAuctionList.size(); i++) {
                ReseveForBuyer.TimeData.AuctionItem auctionItem = mAuctionList.get(i);
                if (auctionItem != null) {
                    addAuctionShow(auctionItem);
                }
            }
        }

        mAuctionAdapter = new AdapterSellAuction(mContext, mSellAuctionBaenShowList);
        mListAuction.setAdapter(mAuctionAdapter);
        isRunThread = true;

        // At most one countdown thread runs, because a new one starts only when the field is null,
        // and onDestroy nulls it.
        if (changerTimeThread == null) {
            changerTimeThread = new ChangerTimeThread();
            changerTimeThread.start();
        }

        // 设置页面失去焦点后，grid仍可以选择
        mGridReseve.setFocusable(true);
        mGridReseve.setFocusableInTouchMode(true);
        mGridReseve.requestFocus();

        change_re.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isStop) {
                    isStop = false;
                    mListAuction.setVisibility(View.GONE);
                    change_img.setImageResource(R.drawable.open_img);
                    change_text.setText("打开");
                } else {
                    isStop = true;
                    mListAuction.setVisibility(View.VISIBLE);
                    change_img.setImageResource(R.drawable.stop_img);
                    change_text.setText("收起");
                }
            }
        });

        /**
         * 引导部分
         */
        initGuide(popView);
    }

    /**
     * The start guide shows until it is saved. The appointment guide shows only after that, only
     * when there are slots, and only until it is saved. The backdrop then fades in over 300ms
     * before the sheet opens.
     */
    private void showPopupWindow() {
        startGuide.setVisibility(isSaveUser("StartGuide") ? View.GONE : View.VISIBLE);
        if (isSaveUser("StartGuide") && mReseveList.size() != 0) {
            appointmentGuide.setVisibility(isSaveUser("AppoinGuide") ? View.GONE : View.VISIBLE);
        }
        // 设置背景颜色变暗
        alpha.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = AnimatorUtils.alpha(alpha, 0f, 1f).setDuration(300);
        objectAnimator.start();
        // 设置菜单获取焦点
        mPopWin.setFocusable(true);
        // 展示的view
        mPopWin.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 购买预约
     */
    public void buyReserve() {
        List<ReseveForBuyer.TimeData.ReseveItem> list = mReseveAdapter.selectReseve;
        price = 0;
        int hour = 0;
        temptime = "";

        int x = 1;
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (ReseveForBuyer.TimeData.ReseveItem item : list) {

            price += item.price;
            hour += item.totals;
            // begin is in seconds. Because value is a long, value * 1000 is computed in long
            // milliseconds before formatting.
            long value = Integer.valueOf(item.beginBox.begin).intValue();
            String tmp = myFmt2.format(value * 1000);
            temptime += "\n订单" + UriUtils.toChineseNumeral(x) + ":\n" + tmp;
            x++;

        }

        if (price > balance) {
            DialogUtils.showDialogRecharge(this);
        } else {
            mDialog = new MyWhiteDialogView(mContext);
            mDialog.setCancelable(false);
            mDialog.setTitle("");
            mDialog.setContent("您当前选择预约时长购买总价为" + price + "优币（共" + hour + "小时），是否确认支付？");
            mDialog.setButton2("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.cancel();
                    httpBuyReserve();
                }
            });

            mDialog.setButton1("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.cancel();
                }
            });
            mDialog.show();
        }

    }

    /**
     * 网络请求预约购买
     */
    private void httpBuyReserve() {
        List<ReseveForBuyer.TimeData.ReseveItem> list = mReseveAdapter.selectReseve;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < list.size(); i++) {
            ReseveForBuyer.TimeData.ReseveItem item = list.get(i);
            if (i > 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append("\"begin\":\"" + item.beginBox.begin + "\",");
            sb.append("\"end\":\"" + item.endBox.end + "\",");
            sb.append("\"reserve_id\":\"" + item.reserve_id + "\"");
            sb.append("}");
        }
        sb.append("]");

        Log.i("One", "购买预约 发送的参数：" + sb.toString());

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("seller_user_id", String.valueOf(mMemberId));
        params.addBodyParameter("reserve", sb.toString());

        HttpManager.getInstance().send("http://api.playmate.example/api/reserve/ordering", params,
                new MyRequestCallBack<ReserveBuySuccess>() {
                    @Override
                    public void onSuccess(ReserveBuySuccess obj) {
                        TalkingDataAppCpa.onCustEvent1();
                        TalkingDataAppCpa.onCustEvent2();
                        TCAgent.onEvent(SellerInfoUI.this, "sell_start");
                        MobclickAgent.onEvent(SellerInfoUI.this, "sell_start");
                        TCAgent.onEvent(SellerInfoUI.this, "点击预约", "预约");
                        if (obj.order_info != null) {
                            for (int x = 0; x < obj.order_info.size(); x++) {
                                ReserveBuySuccess.Order_Info info = obj.order_info.get(x);
                                // Each order's price is multiplied by 100 for analytics; the loop
                                // runs once per order returned.
                                Order order = Order.createOrder(info.order_id + "", info.price * 100, "CNY");
                                order.addItem("预约订单", "预约订单", info.price * 100, 1);
                                TalkingDataAppCpa.onPlaceOrder(User.getInstance().account, order);
                                TalkingDataAppCpa.onOrderPaySucc(User.getInstance().account, info.order_id + "", info.price * 100, "CNY", "积分");
                            }
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        String[] str = temptime.split(" ");
                        str[1].substring(0, 1);
                        // The chat body is encoded with XmppBase64 and includes the start times
                        // collected in temptime.
                        map.put("value", XmppBase64.encodeBody("预约成功，预约开始时间" + temptime + "\n请到订单管理查看详细信息"));
                        map.put("type", "chat");
                        Bundle bundle = new Bundle();
                        bundle.putString("jid", obj.jid.toLowerCase());
                        skipActivity(ChatUI.class, bundle);

                        // A failed send is only logged, because the chat screen has already been
                        // opened.
                        try {
                            XmppManager.getInstance().sendMessage(obj.jid.toLowerCase(), map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ChatUI.delJid = mJid;
                        // Records the seller's jid under the current user in the orderJid list,
                        // appending it if it is absent.
                        getOrderByJid(mJid, true);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.i("One", "购买预约失败：" + error + " " + msg);
                        UI.showToastSafe(msg);
                    }
                });

    }


    /**
     * 切换游戏icon
     *
     * @param id
     */
    public void onGameIconCkick(String id) {

        for (GameIconView item : mGameViewList) {
            if (item.isSelected()) {
                item.unSelect();
            }
        }
        GameInfo gameInfo = mGamelist.get(Integer.parseInt(id));
        mCardsAdapter.setList(gameInfo.cards);
        mCardsAdapter.notifyDataSetChanged();
    }

    /**
     * 请求余额
     */
    private void requestMonery() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);

        HttpManager.getInstance().send("http://api.playmate.example/api/purse/open", params, true, new MyRequestCallBack<Wallet>() {

            @Override
            public void onSuccess(Wallet obj) {
                // totals arrives as a string and must parse as a double, otherwise parseDouble
                // throws.
                balance = Double.parseDouble(obj.data.totals);
                if (mReseveList.size() <= 0 && mAuctionList.size() <= 0) {
                    UI.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            buyPlayNow(false);
                        }
                    });
                } else {
                    UI.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                Log.i("One", "错误code：" + error);
                // Code 300001 shows the recharge dialog. The server message is still shown as a
                // toast in every failure case.
                if (error == 300001) {
                    final Dialog mDialogRecharge = new Dialog(SellerInfoUI.this, R.style.style_my_dialog);
                    View view = UI.inflate(SellerInfoUI.this, R.layout.layout_dialog_recharge);
                    view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialogRecharge.dismiss();
                        }
                    });
                    view.findViewById(R.id.dialog_btn_recharge).setOnClickListener(new OnClickListener() {// 确定

                        @Override
                        public void onClick(View v) {
                            skipActivity(RechargeMoneyUI.class);// 进入充值界面
                            mDialogRecharge.dismiss();
                        }
                    });

                    final Window win = mDialogRecharge.getWindow();
                    win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);

                    WindowManager.LayoutParams lp = win.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    win.setAttributes(lp);
                    mDialogRecharge.getWindow().setAttributes(lp);

                    mDialogRecharge.setContentView(view);
                    mDialogRecharge.setCancelable(true);
                    mDialogRecharge.setCanceledOnTouchOutside(false);

                    mDialogRecharge.show();
                }

                UI.showToastSafe(msg);
            }
        });
    }

    /**
     * Shows the overlay and spinner and starts loading the URL. The prepared listener hides the
     * spinner and starts the progress timer once playback is ready.
     */
    public void fullScreen(String videoUrl, String imgUrl) {
        viewBlackBg.setVisibility(View.VISIBLE);
        layoutVideo.setVisibility(View.VISIBLE);
        proVideo.setVisibility(View.VISIBLE);
        mVideo.requestFocus();
        mVideo.setVideoURI(Uri.parse(videoUrl));
        Log.i("videoUrl", "" + videoUrl);
        mVideo.start();
        mIsPlaying = true;
    }

    /**
     * Reads the music stream volume onto the 0–100 bar, so max 15 and current 6 give 40. It also
     * wires completion, prepare and close handling for the full-screen player.
     */
    public void initVideo() {
        width = getWidthInPx(this);

        if (timerVideo == null) {
            timerVideo = new Timer();
        }

        // 获取AudioManager管理器控制音量
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取当前music类型（AudioManager.STREAM_MUSIC）音量最大值
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前music类型（AudioManager.STREAM_MUSIC）音量值
        mVolumeSeekbar.setProgress(currentVolume * 100 / maxVolume);

        // On completion the overlay is hidden and message 2 resets the labels and stops playback
        // on the main thread.
        mVideo.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mIsPlaying = false;
                layoutVideo.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(2);
            }
        });
        // 异步准备
        mVideo.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                viewBlackBg.setVisibility(View.GONE);
                proVideo.setVisibility(View.GONE);
                mDurationTime.setText(formatTime(mVideo.getDuration()));
                if (timerVideo != null) {
                    timerVideo.cancel();
                }
                // A cancelled java.util.Timer cannot schedule again, so each prepare creates a new
                // one. It then ticks every 1000ms starting at once.
                timerVideo = new Timer();
                timerVideo.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 0, 1000);
            }
        });

        video_btn_goback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPlayTimeH.setText("00:00");
                mDurationTime.setText("00:00");
                mSeekBar.setProgress(0);
                if (mVideo != null) {
                    mVideo.stopPlayback();
                }
                layoutVideo.setVisibility(View.GONE);
                viewBlackBg.setVisibility(View.GONE);
                mIsPlaying = false;
            }
        });

    }

    /**
     * Main-thread handler for video messages: 1 refreshes the time label and bars, and 2 resets
     * them and stops playback.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mVideo.getCurrentPosition() > 0) {
                        // 当前时间
                        mPlayTimeH.setText(formatTime(mVideo.getCurrentPosition()));
                        // Converts the position to a percentage: 30000 of 120000 ms gives 25. The
                        // secondary bar shows the buffered percentage.
                        long progress = mVideo.getCurrentPosition() * 100 / mVideo.getDuration();
                        mSeekBar.setProgress((int) progress);
                        mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
                    }
                    break;
                case 2:
                    mPlayTimeH.setText("00:00");
                    mDurationTime.setText("00:00");
                    mSeekBar.setProgress(0);
                    if (mVideo != null) {
                        mVideo.stopPlayback();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Only moves the video when the user drags the bar, so the timer's own progress updates do
        // not cause a seek. Progress 50 on a 120000 ms video seeks to 60000.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // progress 为当前百分比
                int time = mVideo.getDuration()  * progress / 100;
                Log.i("One", "time:" + time);
                mVideo.seekTo(time);
            }
        }
    };

    private class VolumeSeekBarChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 调节音量
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * progress / 100, 0);
            currentVolume = seekBar.getProgress();
        }
    }

    /** 快退 **/
    private void backward(float delataX) {
        int current = mVideo.getCurrentPosition();
        int backwardTime = (int) (mVideo.getDuration() * delataX);
        int currentTime = current - backwardTime;
        mVideo.seekTo(currentTime);
        mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
        mPlayTimeH.setText(formatTime(currentTime));
    }

    /** 快进 **/
    private void forward(float delataX) {
        int current = mVideo.getCurrentPosition();
        int forwardTime = (int) (mVideo.getDuration() * delataX);

        int currentTime = current + forwardTime;
        mVideo.seekTo(currentTime);
        mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
        mPlayTimeH.setText(formatTime(currentTime));
    }

    /**
     * * 把毫秒转化成时分秒格式 *
     */
    public static String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return formatter.format(new Date(time));
    }

    /**
     * 请求是否要先阅读购买细则
     *
     * @param jid
     */
    public void isShowBuyRegulation(String jid) {
        if (!getLoginBuyUserByJid(jid)) {
            DialogUtils.showDialogMsg(this,
                    "购买即时服务后，您的账户会自动支付1小时费用。\n超出1小时部分将以半小时为单位进行计费并由账户扣除。\n" + "如账户余额不足则服务自动中止。",
                    R.drawable.ic_dialog_i);
            DialogUtils.onCancelListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DialogUtils.dismiss();
                    requestMonery();
                }
            });

        } else {
            requestMonery();
        }
    }

    /**
     * 保存购买过的用户
     *
     * @param jid
     * @return
     */
    @SuppressWarnings("static-access")
    private boolean getLoginBuyUserByJid(String jid) {
        String usersStr = sp.getString("usersStr", "");
        if (!StringUtils.isEmpty(usersStr)) {
            if (usersStr.contains(",")) {
                String[] users = usersStr.split(",");
                for (String user : users) {
                    if (user.equals(jid)) {
                        return true;
                    }
                }
                usersStr += "," + jid;
                Editor editor = sp.edit();
                editor.putString("usersStr", usersStr);
                editor.commit();
                return false;
            } else {
                if (usersStr.equals(jid)) {
                    return true;
                } else {
                    usersStr += "," + jid;
                    Editor editor = sp.edit();
                    editor.putString("usersStr", usersStr);
                    editor.commit();
                    return false;
                }
            }
        } else {
            Editor editor = sp.edit();
            editor.putString("usersStr", jid);
            editor.commit();
            return false;
        }
    }

    /**
     * Membership test on the comma-separated videoJidList: it returns true only when one entry
     * equals name exactly.
     */
    private boolean getVideoShowByJid(String name) {
        String usersStr = UI.getString("videoJidList", "");
        Log.i("One", "usersStr:" + usersStr);
        if (StringUtils.isEmpty(usersStr)) {
            return false;
        } else {
            if (usersStr.contains(",")) {
                String[] users = usersStr.split(",");
                for (String user : users) {
                    if (user.equals(name)) {
                        return true;
                    }
                }
            } else {
                if (usersStr.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends name to videoJidList, using no separator when the list is empty.
     */
    private void saveVideoUser(String name) {
        String usersStr = UI.getString("videoJidList", "");
        if (StringUtils.isEmpty(usersStr)) {
            usersStr = name;
        } else {
            usersStr += "," + name;
        }
        UI.saveString("videoJidList", usersStr);
    }

    /**
     * Looks up jid in the comma-separated list stored under the current user's jid in orderJid.
     * When isAdd is true and jid is absent, it appends the jid and sets addIndex to 1; it returns
     * true only when the jid was already present.
     */
    @SuppressWarnings("static-access")
    public static boolean getOrderByJid(String jid, Boolean isAdd) {
        String usersStr = sp2.getString(User.getInstance().jid, "");
        if (!StringUtils.isEmpty(usersStr)) {
            if (usersStr.contains(",")) {
                String[] users = usersStr.split(",");
                for (String user : users) {
                    if (user.equals(jid)) {
                        return true;
                    }
                }
                if (isAdd) {
                    usersStr += "," + jid;
                    Editor editor = sp2.edit();
                    editor.putString(User.getInstance().jid, usersStr);
                    editor.commit();
                    addIndex = 1;
                }

                return false;
            } else {
                if (usersStr.equals(jid)) {
                    return true;
                } else {
                    if (isAdd) {
                        usersStr += "," + jid;
                        Editor editor = sp2.edit();
                        editor.putString(User.getInstance().jid, usersStr);
                        editor.commit();
                        addIndex = 1;
                    }
                    return false;
                }
            }
        } else {
            if (isAdd) {
                Editor editor = sp2.edit();
                editor.putString(User.getInstance().jid, jid);
                editor.commit();
                addIndex = 1;
            }
            return false;
        }
    }

    private Context getContext() {
        return null;
    }

    /**
     * Receives a row-click broadcast from the auction list. Logged-out users go to LoginUI.
     * Otherwise the row index must fall inside the row list, and only rows with status "0" request
     * bid_ready data.
     */
    class SellAuctionInfoClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!StringUtils.isEmpty(User.getInstance().user_id)) {

                int position = intent.getIntExtra("postion", -1);
                if (position < 0 || position >= mSellAuctionBaenShowList.size()) {
                    return;
                }
                // selectPosition, type and selectAuctionBaen are kept so that later dialogs and
                // handler case 2 act on this row.
                selectPosition = position;
                type = intent.getStringExtra("type");
                selectAuctionBaen = mSellAuctionBaenShowList.get(selectPosition);
                if (selectAuctionBaen != null
                        && selectAuctionBaen.status != null) {// 列表中的某一项

                    if (selectAuctionBaen.status.equals("0")) {// 未拍卖
                        httpRequestReady(selectAuctionBaen.reserve_id);
                    }
                }
            } else {
                skipActivity(LoginUI.class);
            }
        }
    }

    /**
     * *************************************************************************
     * 预约数据的刷新
     * *************************************************************
     * *********************************
     */
    private class ChangerTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isRunThread) {
                try {
                    Thread.sleep(1000);
                    parserChangerTimeData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Takes 1000ms off each row's remaining time and recomputes its day, hour, minute and second
     * text. A row marks itself status "1" once less than a second remains: 3500 becomes 2500, then
     * 1500, then 500 and ends. Message 1 then redraws the list on the main thread.
     */
    private void parserChangerTimeData() {

        for (int i = 0; i < mSellAuctionBaenShowList.size(); i++) {
            SellAuctionBaenShow auctionBaen = mSellAuctionBaenShowList.get(i);

            long longReciprocal = auctionBaen.timeReciprocal - 1000;

            TimeStr timeStr = TimeUtil.getChangeTime(longReciprocal);

            String showDay = timeStr.day;
            String showHour = timeStr.hour;
            String showMin = timeStr.min;
            String showSS = timeStr.ss;
            String timeStringReciprocal = timeStr.timeString;

            auctionBaen.timeStringReciprocal = timeStringReciprocal;
            auctionBaen.showDay = showDay;
            auctionBaen.showHour = showHour;
            auctionBaen.showMin = showMin;
            auctionBaen.showSS = showSS;
            if (longReciprocal < 1000) {
                auctionBaen.status = "1";
            }
            auctionBaen.timeReciprocal = longReciprocal;
            mSellAuctionBaenShowList.set(i, auctionBaen);
        }

        handler.sendEmptyMessage(1);
    }

    /**
     * Turns one auction item into a display row. begin and end are seconds converted to ms for the
     * "MM/dd HH:mm" labels, and the countdown is (end_time − system_time) × 1000, so a 90-second
     * gap gives 90000.
     */
    private void addAuctionShow(ReseveForBuyer.TimeData.AuctionItem auctionItem) {
        SellAuctionBaenShow auctionBaenShow = new SellAuctionBaenShow();

        long longBeginTime = Long.parseLong(auctionItem.begin) * 1000;
        long longEndTime = Long.parseLong(auctionItem.end) * 1000;
        long longSystemTime = Long.parseLong(systemTime);
        long longEnt_Time = Long.parseLong(auctionItem.end_time);
        long longReciprocal = (longEnt_Time - longSystemTime) * 1000;

        String showBeginTime = TimeUtil.timeLongToString(longBeginTime, "MM/dd HH:mm");
        String showEndTime = TimeUtil.timeLongToString(longEndTime, "MM/dd HH:mm");
        TimeStr timeStr = TimeUtil.getChangeTime(longReciprocal);
        String showDay = timeStr.day;
        String showHour = timeStr.hour;
        String showMin = timeStr.min;
        String showSS = timeStr.ss;
        String timeStringReciprocal = timeStr.timeString;

        auctionBaenShow.member_id = auctionItem.member_id;
        auctionBaenShow.reserve_id = auctionItem.reserve_id;
        auctionBaenShow.begin = longBeginTime + "";
        auctionBaenShow.end = longEndTime + "";
        auctionBaenShow.end_time = auctionItem.end_time;
        auctionBaenShow.cur_title = auctionItem.cur_title;
        auctionBaenShow.cur_price = auctionItem.cur_price;
        auctionBaenShow.status = auctionItem.status;
        auctionBaenShow.status_title = auctionItem.status_title;
        auctionBaenShow.fixed_price = auctionItem.fixed_price;

        auctionBaenShow.timeReciprocal = longReciprocal;
        auctionBaenShow.showBeginTime = showBeginTime;
        auctionBaenShow.showEndTime = showEndTime;
        auctionBaenShow.showDay = showDay;
        auctionBaenShow.showHour = showHour;
        auctionBaenShow.showMin = showMin;
        auctionBaenShow.showSS = showSS;
        auctionBaenShow.timeStringReciprocal = timeStringReciprocal;

        mSellAuctionBaenShowList.add(auctionBaenShow);
    }

    /**
     * Registered on mContext and unregistered in onDestroy, matching the receiver's lifetime to
     * the activity's.
     */
    private void registerReceiver() {
        sellAuctionInfoClickReceiver = new SellAuctionInfoClickReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECEIVER_SELL_AUCTION);
        mContext.registerReceiver(sellAuctionInfoClickReceiver, intentFilter);
    }

    /**
     * Shows a progress dialog while bid_ready data loads for one reservation. Both callbacks close
     * the dialog, and success passes the data to parserDataReady.
     */
    private void httpRequestReady(String reserve_id) {
        UI.showDialog(this, "获取数据中……");

        RequestParams params = new RequestParams();
        params.addBodyParameter("reserve_id", reserve_id);

        HttpManager.getInstance().send("http://api.playmate.example/api/auction/bid_ready", params, false,
                new MyRequestCallBack<AuctionReadyBean>() {

                    @Override
                    public void onSuccess(AuctionReadyBean auctionReadyBean) {
                        UI.closeDialog();
                        parserDataReady(auctionReadyBean);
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
     * Submits a bid amount for one reservation on behalf of the current user. Both callbacks close
     * the progress dialog, and success passes the response to parserDataBid.
     */
    private void httpRequestBid(String reserve_id, String price) {// 用户出价
        UI.showDialog(this, "提交数据中……");

        RequestParams params = new RequestParams();
        params.addBodyParameter("reserve_id", reserve_id);
        params.addBodyParameter("price", price);
        params.addBodyParameter("user_id", User.getInstance().user_id);

        HttpManager.getInstance().send("http://api.playmate.example/api/auction/bid", params, false,
                new MyRequestCallBack<AuctionBidBean>() {

                    @Override
                    public void onSuccess(AuctionBidBean auctionBidBean) {
                        UI.closeDialog();
                        parserDataBid(auctionBidBean);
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
     * Buys one reservation at its fixed price. Both callbacks close the progress dialog, and
     * success passes the response to parserDataBidFixed.
     */
    private void httpRequestBidFixed(String reserve_id) {// 用户固定价格购买
        UI.showDialog(this, "提交数据中……");

        RequestParams params = new RequestParams();
        params.addBodyParameter("reserve_id", reserve_id);
        params.addBodyParameter("user_id", User.getInstance().user_id);

        HttpManager.getInstance().send("http://api.playmate.example/api/auction/bid_fixed", params, false,
                new MyRequestCallBack<AuctionBidFixedBean>() {

                    @Override
                    public void onSuccess(AuctionBidFixedBean auctionBidFixedBean) {

                        UI.closeDialog();
                        parserDataBidFixed(auctionBidFixedBean);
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
     * Stores the ready data for the dialogs, then opens the bid dialog when type is
     * SELL_AUCTION_TYPE_BID and the fixed-price dialog otherwise. A response without data only
     * shows a toast.
     */
    private void parserDataReady(AuctionReadyBean auctionReadyBean) {// 拍卖,0未拍卖
        if (auctionReadyBean != null && auctionReadyBean.data != null) {
            mAuctionReadyBean = auctionReadyBean;
            if (SELL_AUCTION_TYPE_BID.equals(this.type)) {
                showPriceDialog();
            } else {
                showFixedPriceDialog();
            }
        } else {
            UI.showToastSafe("无法获取数据");
        }
    }

    /**
     * Acts on result and code. Code "0" with data marks the selected row through handler case 2.
     * Code "1" shows the server message or a default, and code "100" opens the recharge dialog.
     * Without data, only codes "1" and "100" are acted on.
     */
    private void parserDataBid(AuctionBidBean auctionBidBean) {// 用户出价

        if (auctionBidBean != null) {
            if (auctionBidBean.data != null) {// 可以解析数据
                if (auctionBidBean.result && auctionBidBean.code.equals("0")) {
                    handler.sendEmptyMessage(2);
                } else if (auctionBidBean.result && auctionBidBean.code.equals("1")) {
                    if (!StringUtils.isEmpty(auctionBidBean.msg)) {
                        UI.showToastSafe(auctionBidBean.msg);
                    } else {
                        UI.showToastSafe("出价失败!");
                    }
                } else if (auctionBidBean.result && auctionBidBean.code.equals("100")) {
                    showBalanceDialog();
                }

            } else {
                if (auctionBidBean.result && auctionBidBean.code.equals("1")) {
                    if (!StringUtils.isEmpty(auctionBidBean.msg)) {
                        UI.showToastSafe(auctionBidBean.msg);
                    } else {
                        UI.showToastSafe("出价失败!");
                    }
                } else if (auctionBidBean.result && auctionBidBean.code.equals("100")) {
                    showBalanceDialog();
                }
            }
        } else {
            UI.showToastSafe("提交失败!");
        }
    }

    /**
     * Same code handling as parserDataBid, applied to the fixed-price response.
     */
    private void parserDataBidFixed(AuctionBidFixedBean auctionBidFixedBean) {// 用户出价
        if (auctionBidFixedBean != null) {
            if (auctionBidFixedBean.data != null) {// 可以解析数据
                if (auctionBidFixedBean.result && auctionBidFixedBean.code.equals("0")) {
                    handler.sendEmptyMessage(2);
                } else if (auctionBidFixedBean.result && auctionBidFixedBean.code.equals("1")) {
                    if (!StringUtils.isEmpty(auctionBidFixedBean.msg)) {
                        UI.showToastSafe(auctionBidFixedBean.msg);
                    } else {
                        UI.showToastSafe("出价失败!");
                    }
                } else if (auctionBidFixedBean.result && auctionBidFixedBean.code.equals("100")) {
                    showBalanceDialog();
                }
            } else {
                if (auctionBidFixedBean.result && auctionBidFixedBean.code.equals("1")) {
                    if (!StringUtils.isEmpty(auctionBidFixedBean.msg)) {
                        UI.showToastSafe(auctionBidFixedBean.msg);
                    } else {
                        UI.showToastSafe("出价失败!");
                    }
                } else if (auctionBidFixedBean.result && auctionBidFixedBean.code.equals("100")) {
                    showBalanceDialog();
                }
            }
        } else {
            UI.showToastSafe("提交失败!");
        }
    }

    /**
     * The auction row chosen by the last broadcast. Handler case 2 writes the user's bid into it.
     */
    private SellAuctionBaenShow selectAuctionBaen = null;
    private int selectPosition = -1;
    /**
     * Minimum accepted bid in showPriceDialog, or the fixed price in showFixedPriceDialog.
     */
    private long total = 0;
    /**
     * Start times collected by buyReserve and included in the reservation success message.
     */
    public String temptime;

    /**
     * 拍卖出价
     **/
    private void showPriceDialog() {
        final String reserve_id = mAuctionReadyBean.data.reserve_id;
        long prompt = 0;
        if (!StringUtils.isEmpty(mAuctionReadyBean.data.prompt)) {
            prompt = Long.parseLong(mAuctionReadyBean.data.prompt);
        }
        long curPrice = 0;
        if (!StringUtils.isEmpty(mAuctionReadyBean.data.cur_price)) {
            curPrice = Long.parseLong(mAuctionReadyBean.data.cur_price);
        }
        long intiPrice = 0;
        if (!StringUtils.isEmpty(mAuctionReadyBean.data.init_price)) {
            intiPrice = Long.parseLong(mAuctionReadyBean.data.init_price);
        }

        final Dialog priceDialog = new Dialog(this, R.style.style_my_dialog);
        View view = UI.inflate(this, R.layout.layout_dialog_auction_join);
        edtPrice = (EditText) view.findViewById(R.id.id_dialog_auction_edt_price);
        TextView textPriceTitle = (TextView) view.findViewById(R.id.id_dialog_auction_text_price_title);
        TextView textPricePrompt = (TextView) view.findViewById(R.id.id_aution_dialog_text_prompt);
        textPricePrompt.setText("价格上升幅度不可低于" + mAuctionReadyBean.data.range_price + "优币");
        total = prompt;
        edtPrice.setText(total + "");

        // 有当前价格时显示当前价格，否则显示初始价格
        if (curPrice > 0) {
            textPriceTitle.setText(curPrice + "");
        } else {
            textPriceTitle.setText(intiPrice + "");
        }

        view.findViewById(R.id.id_dialog_auction_negativeButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceDialog.dismiss();
            }
        });
        view.findViewById(R.id.id_dialog_auction_positiveButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (edtPrice.getText() != null &&

                        !StringUtils.isEmpty(edtPrice.getText().toString())) {
                    // The input is stored in the double price, so String.valueOf sends it with a
                    // decimal: an entry of 150 against a minimum of 120 is sent as "150.0", while
                    // 100 is rejected.
                    price = Integer.parseInt(edtPrice.getText().toString());
                    if (price < total) {
                        UI.showToastSafe("输入的价格不能低于" + total + "优币");
                        return;
                    }
                    httpRequestBid(reserve_id, String.valueOf(price));
                    priceDialog.dismiss();
                } else {
                    UI.showToastSafe("请您输入优币数量");
                }
            }
        });
        final Window win = priceDialog.getWindow();
        win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);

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
     * Reuses the bid layout but hides the arrow, title and input, so it shows only the fixed
     * price. Confirming copies that price into price for handler case 2 and then requests the
     * fixed buy.
     */
    private void showFixedPriceDialog() {
        final String reserve_id = mAuctionReadyBean.data.reserve_id;
        long fixedPrice = 0;
        if (!StringUtils.isEmpty(mAuctionReadyBean.data.fixed_price)) {
            fixedPrice = Long.parseLong(mAuctionReadyBean.data.fixed_price);
        }

        final Dialog priceDialog = new Dialog(this, R.style.style_my_dialog);
        View view = UI.inflate(this, R.layout.layout_dialog_auction_join);
        edtPrice = (EditText) view.findViewById(R.id.id_dialog_auction_edt_price);

        TextView textDialogTitle = (TextView) view.findViewById(R.id.id_aution_dialog_text_title);
        TextView textPriceTitle = (TextView) view.findViewById(R.id.id_dialog_auction_text_price_title);
        TextView textPricePrompt = (TextView) view.findViewById(R.id.id_aution_dialog_text_prompt);

        ImageView img_jiantou = (ImageView) view.findViewById(R.id.id_dialog_auction_img_jiantou);

        img_jiantou.setVisibility(View.GONE);
        textDialogTitle.setVisibility(View.GONE);
        edtPrice.setVisibility(View.GONE);
        textPricePrompt.setText("一口价是否购买");
        total = fixedPrice;
        textPriceTitle.setText("一口价" + total);
        view.findViewById(R.id.id_dialog_auction_negativeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                priceDialog.dismiss();
            }
        });
        view.findViewById(R.id.id_dialog_auction_positiveButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                price = total;
                httpRequestBidFixed(reserve_id);
                priceDialog.dismiss();
            }
        });
        final Window win = priceDialog.getWindow();
        win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);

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
     * Builds the recharge dialog once and shows the same instance on later calls.
     */
    private void showBalanceDialog() {
        if (mDialogRecharge == null) {
            mDialogRecharge = new Dialog(this, R.style.style_my_dialog);
            View view = UI.inflate(this, R.layout.layout_dialog_recharge);
            view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialogRecharge.dismiss();
                }
            });
            view.findViewById(R.id.dialog_btn_recharge).setOnClickListener(new OnClickListener() {// 确定

                @Override
                public void onClick(View v) {
                    skipActivity(RechargeMoneyUI.class);// 进入充值界面
                    mDialogRecharge.dismiss();
                }
            });

            final Window win = mDialogRecharge.getWindow();
            win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);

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

    /**
     * Width in raw pixels from the context's display metrics.
     */
    public static final float getWidthInPx(Context context) {
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    public int getSellStatus() {
        return this.sellStatus;
    }

    /**
     * Called by the MultiStateView error page; it repeats the profile request.
     */
    @Override
    public void reload() {
        httpRequest();
    }

    /**
     * handler
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    mAuctionAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    isRunThread = false;
                    selectAuctionBaen.cur_title = "你的出价";
                    selectAuctionBaen.status = "1";
                    selectAuctionBaen.cur_price = (long) price + "";
                    mAuctionAdapter.notifyDataSetChanged();
                    isRunThread = true;
                    break;
            }
        }
    };

}
