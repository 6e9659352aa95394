/*
 * Lets a seller set a price, manage the cards they are selling, edit reservation time slots and
 * see auction entries. Loading runs as one chain of requests: prices, then cards, then
 * reservations, then auctions, each started from the previous one's callback, and a failure with
 * error -200 is treated as an empty result. The selling status on User.getInstance() decides the
 * flow: status 0 lets the price be edited and saved along with the card ids before the time slots
 * are uploaded, while any other status locks the price and the save button only uploads the time
 * slots. Deleting a card from the swipe menu and hiding the soft keyboard on outside taps are
 * handled here too.
 */
package com.fenmevio.qh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenmevio.qh.adapter.AuctionMessageAdapter;
import com.fenmevio.qh.adapter.ReseveSellerAdapter;
import com.fenmevio.qh.adapter.SellCardsAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.AuctionListBean;
import com.fenmevio.qh.bean.Prices;
import com.fenmevio.qh.bean.ReservePublishResult;
import com.fenmevio.qh.bean.ReseveForSeller;
import com.fenmevio.qh.bean.ReseveItemForSeller;
import com.fenmevio.qh.bean.SellCards;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.RadioGroupSell;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @Description : 售卖信息
 */
public class SellUI extends BaseUI implements SwipeMenuListView.OnMenuItemClickListener {

    public static final int AUCTION_RESULT_CODE = 3;
    /**
     * Request code for the card-editing screen; onActivityResult reloads the whole chain only when
     * this comes back with RESULT_CODE.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 2;
    @ViewInject(R.id.state_view)
    private MultiStateView mStateView;

    @ViewInject(R.id.sell_listview)
    private SwipeMenuListView mListView;// 名签列表

    @ViewInject(R.id.sell_layout_rg_sell)
    private RadioGroupSell mLayoutPriceGroup;// 价格

    @ViewInject(R.id.sell_auction_ll)
    private LinearLayout mAddAuction;// 拍卖信息

    @ViewInject(R.id.auction_list)
    private ListView mAuctionListView;// 拍卖列表信息

    @ViewInject(R.id.add_new_auction)
    private Button mAddAuctionBtn;// 增加拍卖按钮

    @ViewInject(R.id.sell_edit_price)
    private EditText mEditPrice;// 自定义价格

    @ViewInject(R.id.guide_re)
    private RelativeLayout mGuide;// 引导页面

    /**
     * A second, separate inflation of ui_sell; the injected fields point at the views passed to
     * setContentView, not at this one.
     */
    public View mView;
    private SellCardsAdapter mAdapter;
    private List<SellCards.SellCardsData> mCardsList;
    /**
     * Set only after the seller/save request succeeds; startSell refuses to go on for a status 0
     * user while this is false.
     */
    private boolean mIsSaveInfo = false;
    /**
     * Assigned only in parserData for a status 0 user, and saveSellInfo later writes the saved
     * price through it.
     */
    private SharedPreferences sharedPreferences;

    // 预约时间ListView
    @ViewInject(R.id.reseve_listview)
    private ListView mReserveLV;
    // 预约时间
    public List<ReseveItemForSeller> mReserveList;
    public ReseveSellerAdapter mReserveAdapter;

    /**
     * Recreated on every changeTime call instead of being built once.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_sell);
        mView = View.inflate(mContext, R.layout.ui_sell, null);
        // Injection has to follow setContentView, because the annotated ids are looked up in the
        // content view; every later use of these fields depends on it.
        ViewUtils.inject(this);
        ViewUtils.inject(mStateView);
        initTitle("售卖信息", true, true, false);
        // The guide overlay is shown until the user taps it once, which stores the "SellUIGuide"
        // flag through saveUserGuide.
        mGuide.setVisibility(isSaveUser("SellUIGuide") ? View.GONE : View.VISIBLE);

        // 设置滑动ListView
        mListView.setMenuCreator(new OnSwipeMenuCreatorListener());
        mListView.setOnMenuItemClickListener(this);
        // An is_reality value of 1 gets the "false" artwork; pressing the button only opens
        // SetAuctionUI when is_reality is 2.
        if (((User.getInstance()).is_reality) == 1) {
            mAddAuctionBtn.setBackgroundResource(R.drawable.ic_addauction_false);
        } else {
            mAddAuctionBtn.setBackgroundResource(R.drawable.setsuction_selector);
        }

        // The auction block and the price-question row below are shown as opposites: auction_open
        // equal to "1" shows auctions, while empty or any other value shows the question row.
        mAddAuction.setVisibility(!StringUtils.isEmpty(User.getInstance().auction_open) && User.getInstance().auction_open.equals("1") ? View.VISIBLE : View.GONE);
        findViewById(R.id.price_question_re).setVisibility(StringUtils.isEmpty(User.getInstance().auction_open) || !User.getInstance().auction_open.equals("1") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // Starts the load chain httpRequest → parserData → requestCards → parserCards →
        // requestReserve → initReserveListView → requestAuction.
        httpRequest();
    }

    /**
     * 获取价格
     */
    private void httpRequest() {
        String url = "http://api.app.example/api/seller/get_price";
        RequestParams params = new RequestParams();

        HttpManager.getInstance().send(url, params, true,
                new MyRequestCallBack<Prices>() {

                    @Override
                    public void onSuccess(Prices obj) {
                        parserData(obj);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        UI.showToastSafe(msg);
                        // Error -200 still moves on to the card request, but with no price
                        // options; other errors stop the chain and show the error state.
                        if (error == -200) {
                            parserData(null);
                        } else {
                            mStateView.setViewState(MultiStateView.ViewState.ERROR);
                        }
                    }
                });
    }

    /**
     * A null obj (the -200 case) leaves the price group without data, but the editing rules below
     * are still applied and the card request still starts.
     */
    protected void parserData(Prices obj) {
        if (obj != null) {

            mLayoutPriceGroup.initData(obj.data);
        }

        // Status 0 restores the last saved price from the "sellPrice" preferences and makes
        // picking an option copy it into the text field; any other status disables the options and
        // the field.
        if (User.getInstance().status == 0) {
            sharedPreferences = getSharedPreferences("sellPrice",
                    Context.MODE_PRIVATE);
            String price = sharedPreferences.getString("sell_price", "");
            mEditPrice.setText(price);
            mEditPrice.setGravity(Gravity.LEFT);
            mEditPrice.setEnabled(true);

            mLayoutPriceGroup
                    .setOnCheckItemClickListener(new RadioGroupSell.OnCheckItemClickListener() {
                        @Override
                        public void click(String result) {
                            mEditPrice.setText(result);
                        }
                    });
        } else {
            mLayoutPriceGroup
                    .setOnCheckItemClickListener(new RadioGroupSell.OnCheckItemClickListener() {
                        @Override
                        public void click(String result) {
                            UI.showToastSafe("售卖中不能修改价格");
                        }
                    });

            mLayoutPriceGroup.setItemUnEnabled();
            mEditPrice.setHint("售卖中不能修改");
            mEditPrice.setGravity(Gravity.CENTER_HORIZONTAL);
            mEditPrice.setHintTextColor(Color.parseColor("#000000"));
            mEditPrice.setEnabled(false);
        }

        requestCards();
    }

    /**
     * Builds a getter name by upper-casing the first letter, so "name" becomes getName(), and
     * calls it with no arguments; any exception, including a missing or non-public getter, gives
     * null.
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        Object value = null;
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            value = method.invoke(o);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Only fields declared on the object's own class are scanned, and a field whose getter is
     * missing or returns null is left out, so the map never holds null values.
     */
    private HashMap<String, Object> getField(Object o) {
        Field[] fields = o.getClass().getDeclaredFields();
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Field f : fields) {
            String name = f.getName();
            Object value = getFieldValueByName(name, o);
            if (value != null) {
                map.put(name, value);
            }
        }
        return map;

    }

    private void requestCards() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        HttpManager.getInstance().send(
                "http://api.app.example/api/cards/get_cards",
                params,
                true,
                new MyRequestCallBack<SellCards>() {

                    @Override
                    public void onSuccess(SellCards obj) {
                        Log.i("One", obj.toString());
                        // Each card gets its own getter-backed field map before the adapter sees
                        // it.
                        for (int x = 0; x < obj.data.size(); x++) {
                            SellCards.SellCardsData data = obj.data.get(x);

                            data.maps = getField(data);
                        }
                        parserCards(obj);
                        mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        // -200 is taken to mean there are no cards, so an empty list is shown and
                        // the chain still goes on to reservations; any other error stops here.
                        if (error != -200) {
                            mStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            SellCards obj = new SellCards();
                            obj.data = new ArrayList<SellCards.SellCardsData>();

                            parserCards(obj);
                            mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                    }
                });
    }

    /**
     * A new adapter is built on every call, so a reload after editing cards replaces the list
     * instead of appending to it.
     */
    protected void parserCards(SellCards obj) {
        mCardsList = obj.data;
        mAdapter = new SellCardsAdapter(mContext, mCardsList);
        mListView.setAdapter(mAdapter);

        requestReserve();
    }

    /**
     * 获取卖家所见预约时间列表
     */
    public void requestReserve() {
        Log.i("One", "请求预约时间");
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("user_id", User.getInstance().user_id);

        HttpManager.getInstance().send("http://api.app.example/api/reserve/lists", rp,
                new MyRequestCallBack<ReseveForSeller>() {

                    @Override
                    public void onSuccess(ReseveForSeller obj) {
                        Log.i("One", obj.toString());
                        // The first successful response builds the adapter, which also starts
                        // requestAuction; later responses, such as the refresh after a publish,
                        // reuse mReserveList in place and do not fetch auctions again.
                        if (mReserveAdapter == null) {
                            mReserveList = obj.data;
                            initReserveListView();
                        } else {
                            mReserveList.clear();
                            mReserveList.addAll(obj.data);
                            mReserveAdapter.notifyDataSetChanged();
                        }

                        // Marks that the seller's reservation list has loaded at least once.
                        UI.saveBoolean("FirstSale", true);

                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.i("One", "获取卖家所见预约时间列表失败" + error + " " + msg);
                        // Only -200 is treated as an empty list; other failures leave the
                        // reservation views as they were, and on the first load they also stop the
                        // chain before requestAuction.
                        if (error == -200) {
                            if (mReserveAdapter == null) {
                                mReserveList = new ArrayList<ReseveItemForSeller>();
                                initReserveListView();
                            } else {
                                mReserveList.clear();
                                mReserveAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
    }

    /**
     * Needs mReserveList to be set first, since the adapter keeps that same list and later
     * refreshes change it in place.
     */
    public void initReserveListView() {
        mReserveAdapter = new ReseveSellerAdapter(this, mReserveList);
        mReserveLV.setAdapter(mReserveAdapter);

        requestAuction();
    }

    /**
     * Called at the end of the load chain and again from every onResume; a failure is ignored and
     * the current auction list stays on screen.
     */
    private void requestAuction() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        HttpManager.getInstance().send(
                "http://api.app.example/api/auction/lists",
                params,
                true,
                new MyRequestCallBack<AuctionListBean>() {

                    @Override
                    public void onSuccess(AuctionListBean obj) {
                        // A response with null data keeps the previous adapter, so the old entries
                        // stay visible.
                        if (obj.data != null)
                            initAuctionListView(obj);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                    }
                });

    }

    private void initAuctionListView(AuctionListBean obj) {
        // The activity itself is passed to the adapter, so rows can call back into this screen.
        auctionMessageAdapter = new AuctionMessageAdapter(mContext, obj.data, SellUI.this);
        mAuctionListView.setAdapter(auctionMessageAdapter);
    }

    /**
     * 列表滑动删除菜单
     */
    class OnSwipeMenuCreatorListener implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            // Every row gets a single red delete item, so onMenuItemClick does not need to check
            // the index.
            SwipeMenuItem deleteItem = getSwipeMenuItem("删除", new ColorDrawable(
                    Color.rgb(0xDA, 0x1D, 0x1D)));
            menu.addMenuItem(deleteItem);

        }
    }

    public SwipeMenuItem getSwipeMenuItem(String text, ColorDrawable drawable) {
        // create item
        SwipeMenuItem item = new SwipeMenuItem(mContext);
        // set item background
        item.setBackground(drawable);
        // set item width
        item.setWidth(UI.dip2px(80));
        // set item title
        item.setTitle(text);
        // set item title font size
        item.setTitleSize(18);
        // set item title font color
        item.setTitleColor(Color.WHITE);

        return item;

    }

    /**
     * Replaced with a new instance on each successful auction load.
     */
    AuctionMessageAdapter auctionMessageAdapter;

    /**
     * 上传预约时间
     */
    public void uploadReserve() {
        // Status 1 users reach this straight from the save button, and status 0 users reach it
        // after the seller/save request succeeds.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);

        // A null list means the reservations have not loaded yet, which is different from an empty
        // list loaded through the -200 path.
        if (mReserveList == null) {
            UI.showToastSafe("预约时间未加载，请稍后重试");
            return;
        }

        // Builds the JSON array by hand; two slots give
        // [{"begin":"…","end":"…","reserve_id":5},{…}], with begin and end quoted and reserve_id
        // written bare.
        if (mReserveList.size() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < mReserveList.size(); i++) {

                ReseveItemForSeller item = mReserveList.get(i);

                // One slot with an empty begin or end stops the whole upload, and nothing is sent.
                if (item.begin == null || item.end == null
                        || item.begin.length() <= 0 || item.end.length() <= 0) {
                    UI.showToastSafe("请填写正确的预约时间");
                    return;
                }

                if (i > 0) {
                    sb.append(",");
                }

                String begin = changeTime(item.begin);
                String end = changeTime(item.end);

                sb.append("{");
                sb.append("\"begin\":" + "\"" + begin + "\"" + ",");
                sb.append("\"end\":" + "\"" + end + "\"" + ",");
                sb.append("\"reserve_id\":" + item.reserve_id);
                sb.append("}");
            }
            sb.append("]");

            params.addBodyParameter("reserve", sb.toString());
            Log.i("One", "上传的预约时间：" + sb.toString());
        } else {
            // An empty list is sent as an empty "reserve" value rather than "[]".
            params.addBodyParameter("reserve", "");
        }

        HttpManager.getInstance().send("http://api.app.example/api/reserve/publish", params,
                new MyRequestCallBack<ReservePublishResult>() {

                    @Override
                    public void onSuccess(ReservePublishResult obj) {
                        Log.i("One", "发布预约成功" + obj.toString());
                        UI.showToastSafe("售卖信息保存成功");
                        // Reloads the list after a publish so it shows what the server stored;
                        // because the adapter already exists, this refresh does not fetch auctions
                        // again.
                        requestReserve();
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.i("One", "发布预约失败：" + error + " " + msg);
                        UI.showToastSafe("上传预约时间失败：" + msg);
                    }
                });
    }

    /**
     * Turns a numeric timestamp string into "yyyy-MM-dd HH:mm" in the device time zone; empty
     * input becomes 0, the start of the Unix epoch, and text that is not a number makes
     * Long.parseLong throw.
     */
    public String changeTime(String timeText) {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Long time = StringUtils.isEmpty(timeText) ? 0 : Long.parseLong(timeText);

        // 判断时间戳长度是否为10，10位的时间戳按秒换算为毫秒
        time = (time.toString().length() == 10) ? time * 1000 : time;

        Date date = new Date(time);
        String timeStr = sdf.format(date);

        return timeStr;
    }

    @OnClick({R.id.question_text, R.id.titlebar_text_save, R.id.price_question_re,
            R.id.add_new_auction, R.id.sell_layout_add_cards, R.id.guide_re,
            R.id.btn_add_time})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.titlebar_text_save:
                // Status 1 only re-uploads the time slots; any other status saves the price and
                // cards first, which then uploads the slots on success.
                if (User.getInstance().status == 1) {
                    uploadReserve();
                } else
                    saveSellInfo();
                break;
            case R.id.btn_add_time:
                // The add button does nothing until the reservation list has loaded and its
                // adapter exists.
                if (mReserveAdapter == null) {
                    break;
                }
                mReserveAdapter.addReserve();
                mReserveAdapter.notifyDataSetChanged();
                break;
            case R.id.question_text:
            case R.id.price_question_re:
                Bundle bundle = new Bundle();
                bundle.putString("title", "使用说明");
                bundle.putString("url", "http://www.app.example/audit.html");
                // Both question entries open the same usage page in RegisterClauseUI.
                skipActivity(RegisterClauseUI.class, bundle);
                break;
            case R.id.add_new_auction:
                // Only is_reality 2 may start an auction; every other value gets the toast.
                if ((User.getInstance().is_reality) == 2) {
                    skipActivity(SetAuctionUI.class);
                } else {
                    UI.showToastSafe("您还未通过官方认证，不能发起拍卖");
                }
                break;
            case R.id.sell_layout_add_cards:
                // The result is handled in onActivityResult, which reloads everything when
                // SellEditUI returns RESULT_CODE.
                skipForResult(SellEditUI.class, REQUEST_CODE);
                break;
            case R.id.guide_re:
                saveUserGuide("SellUIGuide");
                mGuide.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The positive button closes the dialog and then either saves (status 0) or starts the sale
     * (any other status); the dialog cannot be dismissed by back or an outside tap.
     */
    private void showSellDialog(String tilte) {
        final MyDialogView dialogView = new MyDialogView(this);
        dialogView.setTitle(tilte, true);
        dialogView.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogView.dismiss();
                if (User.getInstance().status == 0) {
                    saveSellInfo();
                } else {
                    startSell();
                }

            }
        });
        dialogView.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogView.dismiss();
            }
        });
        dialogView.setCancelable(false);
        dialogView.show();
    }

    /**
     * 售卖上传
     */
    private void saveSellInfo() {
        // Validation happens before any request: the price must not be empty and at least one card
        // must be listed.
        final String price = mEditPrice.getText().toString().trim();
        if (StringUtils.isEmpty(price)) {
            UI.showToastSafe("请输入售卖价格");
            return;
        }
        if (mCardsList == null || mCardsList.size() <= 0) {
            UI.showToastSafe("请添加售卖名片");
            return;
        }
        // Card ids are joined with commas, so ids 3, 7 and 9 become "3,7,9".
        StringBuffer sb = new StringBuffer();
        for (SellCards.SellCardsData item : mCardsList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.id);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("price", price);
        params.addBodyParameter("card_ids", sb.toString());
        HttpManager.getInstance().send("http://api.app.example/api/seller/save", params,
                false, new MyRequestCallBack<Success>() {

                    @Override
                    public void onSuccess(Success obj) {

                        // The price is stored locally only after the server accepts it, so
                        // parserData restores it on the next visit.
                        sharedPreferences.edit().putString("sell_price", price)
                                .commit();

                        mIsSaveInfo = true;
                        // The in-memory user is updated here but not saved; only startSell writes
                        // user_info.
                        User.getInstance().is_seller = 1;

                        uploadReserve();
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        UI.showToastSafe(msg);
                    }
                });
    }

    private void startSell() {
        String price = null;
        // The checks apply only to status 0 users, and they also require a successful save in this
        // session; the request sends nothing but user_id.
        if (User.getInstance().status == 0) {
            price = mEditPrice.getText().toString().trim();
            if (StringUtils.isEmpty(price)) {
                UI.showToastSafe("请输入售卖价格");
                return;
            }
            if (mCardsList == null || mCardsList.size() <= 0) {
                UI.showToastSafe("请添加售卖名片");
                return;
            }
            if (!mIsSaveInfo) {
                UI.showToastSafe("请先保存用户信息");
                return;
            }
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);

        HttpManager.getInstance().send("http://api.app.example/api/seller/sell", params, false,
                new MyRequestCallBack<Success>() {

                    @Override
                    public void onSuccess(Success obj) {
                        // The reply text decides the new status: the exact message "开始出售" sets 1
                        // and any other text sets 0. The user is saved either way and the screen
                        // is closed.
                        if (obj.msg.equals("开始出售")) {
                            User.getInstance().status = 1;
                            UI.saveObj("user_info", User.getInstance());
                            AppManager.getAppManager().finishActivity();
                        } else {
                            User.getInstance().status = 0;
                            UI.saveObj("user_info", User.getInstance());
                            AppManager.getAppManager().finishActivity();
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        UI.showToastSafe(msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restarts the whole chain from prices so the new cards and dependent data are reloaded.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            httpRequest();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, including the first one, so auctions may be fetched here and again
        // at the end of the load chain.
        requestAuction();
    }

    @Override
    public void onMenuItemClick(final int position, final SwipeMenu menu,
                                final int index) {
        // The progress dialog is closed in both callbacks of removeItemHttp.
        UI.showDialog(mContext, "正在提交删除请求");
        Log.i("One", "index:" + index);
        removeItemHttp(position);
    }

    /**
     * The position must still match mCardsList; the row is removed locally only after the server
     * confirms the delete, so a failure leaves the list unchanged.
     */
    public void removeItemHttp(final int position) {
        SellCards.SellCardsData data = mCardsList.get(position);
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("card_id", String.valueOf(data.id));
        HttpManager.getInstance().send("http://api.app.example/api/cards/delete", params,
                false, new MyRequestCallBack<Success>() {

                    @Override
                    public void onSuccess(Success obj) {
                        UI.closeDialog();
                        mCardsList.remove(position);
                        mAdapter.notifyDataSetChanged();

                        UI.showToastSafe(obj.msg);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        UI.closeDialog();
                        UI.showToastSafe(msg);
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; the event is always passed on afterwards, so the tap itself
        // still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断点击位置是否在当前输入框之外
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The focused view's window position is compared with the touch; a touch exactly on the
        // edge counts as outside and hides the keyboard. A focused view that is not an EditText
        // never triggers hiding.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A null token, from a view that is not attached, is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
