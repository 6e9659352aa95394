/*
 * Shows one order's details. initData reads the order id and buyer flag from the launching intent,
 * httpRequest fetches the order from the server, and parserData fills the views and picks which
 * pay, evaluate, complaint, voucher and lucky-money controls are visible. orderInfo, orderId and
 * originalDetailPrice are set only in parserData, so handlers that read orderInfo need a
 * successful load first. Paying goes through a confirm dialog to httpRequestOrderPay, whose reply
 * is parsed again with isPaySuccess set. Results from the evaluate, complaint and voucher screens
 * come back to onActivityResult, which either reloads the order or recomputes the first
 * price-detail row.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fenmevio.qh.adapter.OrderInfoAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.OrderInfo;
import com.fenmevio.qh.bean.OrderManager;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.MyListView;
import com.fenmevio.qh.view.PopLuckyMoneyView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单详情
 */
public class OrderInfoUI extends BaseUI implements MultiStateView.OnErrorReloadListener {
	/**
	 * REQUEST is the request code for all three child screens; a CODE result triggers a reload,
	 * and a GET_SECURITY result carries the chosen voucher's voucherId and price extras.
	 */
	public static final int CODE = 0x01;
	public static final int REQUEST = 0x02;
	public static final int GET_SECURITY = 10001;

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	@ViewInject(R.id.titlebar_text)
	private TextView mOrderTitle; // 订单title

	@ViewInject(R.id.id_order_info_img_lucky_money)
	private ImageView mImgLuckMoneyVoucher;

	@ViewInject(R.id.id_order_infor_layout_security)
	private LinearLayout mLayoutSecurity;

	@ViewInject(R.id.order_manager_text_security)
	private TextView mTextSecurity;

	@ViewInject(R.id.id_order_infor_layout_operate)
	private LinearLayout mLayoutOperate;

	@ViewInject(R.id.order_info_btn_evaluate)
	private Button mBtnEvaluate;

	@ViewInject(R.id.order_info_btn_pay_now)
	private Button mBtnPayNow;

	@ViewInject(R.id.order_info_btn_complaint)
	private Button mBtComplaint;

	@ViewInject(R.id.order_info_img_evaluation_info_avatar)
	private ImageView mImgtEvaluationAvatar;

	@ViewInject(R.id.id_orderinfo_text_evaluation_info_nickname)
	private TextView mTextEvaluationNickName;

	@ViewInject(R.id.id_orderinfo_layout_evaluation_info_star)
	private LinearLayout mLayoutEvaluationStar;

	@ViewInject(R.id.id_orderinfo_layout_evaluation_info_content)
	private TextView mTextEvaluationContent;

	@ViewInject(R.id.id_orderinfo_layout_evaluation_info)
	private LinearLayout mLayoutEvaluation;

	@ViewInject(R.id.order_info_img_avatar)
	private ImageView mImgAvatar;

	@ViewInject(R.id.order_info_text_name)
	private TextView mTextName;

	@ViewInject(R.id.order_info_text_time)
	private TextView mTextTime;

	@ViewInject(R.id.order_info_text_total_time)
	private TextView mTextTotalTime;

	@ViewInject(R.id.order_info_text_money)
	private TextView mTextMoney;

	@ViewInject(R.id.order_info_text_orderid)
	private TextView mTextOrderId;

	@ViewInject(R.id.order_info_list)
	private MyListView mListView;

	private OrderInfoAdapter orderInfoAdapter;

	private OrderInfo orderInfo;

	private String orderId;

	private int order_id;
	private boolean order_buyer;

	private OrderManager.OrderManagerList mOrderList;

	/**
	 * Sent as voucher_id when paying; it stays "0" unless a voucher was picked in SecurityUI.
	 */
	private String voucherId = "0";

	private String price = "";

	/**
	 * Filled only in the buyer branch where pay_type is not "1"; opening the voucher screen is
	 * allowed only while it is above zero.
	 */
	private int voucherCount = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_order_infor);
		ViewUtils.inject(this);
		// mStateView must already be set by the first inject before its own annotated fields can
		// be injected, so the two calls keep this order.
		ViewUtils.inject(mStateView);
		initTitle("", true);
		mStateView.setOnErrorReloadListener(this);
	}

	private PopLuckyMoneyView luckyMoneyView;

	/**
	 * Set true on a successful payment and never reset, so every later parserData call, including
	 * reloads, keeps the post-payment layout.
	 */
	private boolean isPaySuccess = false;

	private String originalDetailPrice = "";

	@Override
	protected void initData() {
		// intent 传递订单参数有两种形式，分别处理
		mOrderList = (OrderManager.OrderManagerList) getIntent().getExtras().getSerializable(OrderInfoUI.class.getCanonicalName());
		// The intent can carry a serialized list item; its order_id and buyer values are used
		// unless an orderInfoId extra is also present.
		if (mOrderList != null) {
			order_buyer = mOrderList.buyer;
			order_id = mOrderList.order_id;
		}
		int id = getIntent().getExtras().getInt("orderInfoId");
		// getInt yields 0 when the extra is missing, so the plain id form overrides the list item
		// only when it is present and positive, e.g. orderInfoId 57 replaces the list item's id.
		if (id > 0) {
			order_buyer = getIntent().getExtras().getBoolean("buyer");
			order_id = id;
		}
		httpRequest();
	}

	@OnClick({ R.id.order_info_img_avatar, R.id.order_info_text_name, R.id.order_info_btn_evaluate,
			R.id.order_info_btn_complaint, R.id.id_order_info_img_lucky_money, R.id.id_order_infor_layout_security,
			R.id.order_info_btn_pay_now, R.id.order_info_msg_icon })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The avatar, name and message icon all open a chat with the order's counterpart, built
		// from orderInfo.data, so this needs the detail to be loaded.
		case R.id.order_info_img_avatar:
		case R.id.order_info_text_name:
		case R.id.order_info_msg_icon:
			Bundle messageBundle = new Bundle();
			Body message = new Body();
			message.who_jid = orderInfo.data.jid;
			message.icon = orderInfo.data.icon;
			message.nickname = orderInfo.data.name;
			messageBundle.putSerializable("message", message);
			skipActivity(ChatUI.class, messageBundle);
			break;
		case R.id.order_info_btn_evaluate:// 去评价
			Bundle bundle = new Bundle();
			bundle.putInt(EvaluateUI.class.getCanonicalName(), order_id);
			// A CODE result from the evaluation screen makes onActivityResult reload the order,
			// refreshing the disabled evaluate button.
			skipForResult(EvaluateUI.class, bundle, REQUEST);

			break;
		case R.id.order_info_btn_complaint:// 投诉
			Bundle bundleComplaint = new Bundle();
			bundleComplaint.putInt(ComplaintUI.class.getCanonicalName(), order_id);
			skipForResult(ComplaintUI.class, bundleComplaint, REQUEST);
			break;

		case R.id.id_order_info_img_lucky_money:// 领红包
			showShare();
			break;

		case R.id.id_order_infor_layout_security:// 使用抵用券
			// voucherCount is 0 until a buyer order without pay_type "1" has been parsed, so in
			// every other case only the toast is shown.
			if (voucherCount > 0) {
				Bundle data = new Bundle();
				data.putString("isGetSecurity", "1");
				skipForResult(SecurityUI.class, data, REQUEST);
			} else
				UI.showToastSafe("您没有可以使用的抵用券!");
			break;
		case R.id.order_info_btn_pay_now:// 立即支付
			if (orderInfo != null)
				showPayNowDialog();
			break;
		default:
			break;
		}
	}

	// 确认订单dialog
	public void showPayNowDialog() {
		// The dialog cannot be cancelled, so only the positive or negative button closes it.
		final MyDialogView dialogView = new MyDialogView(this);
		dialogView.setTitle("是否确认订单?", true);
		dialogView.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyFragment.taskWall = true;
				dialogView.dismiss();
				// Runs only on confirmation; the current voucherId, "0" or the one chosen, goes
				// into the pay request.
				httpRequestOrderPay(voucherId, orderInfo.data.seller_user_id);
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
	 * 三方分享
	 */
	private void showShare() {

		// Without lucky-money data it returns silently; with incomplete data it tells the user and
		// still shares nothing.
		if (orderInfo.data == null || orderInfo.data.hongbao == null) {
			return;
		}

		String title = orderInfo.data.hongbao.title;
		String url = orderInfo.data.hongbao.url;
		String description = orderInfo.data.hongbao.description;
		String icon = orderInfo.data.hongbao.icon;

		if (title == null || url == null || description == null || icon == null) {
			UI.showToastSafe("数据不全，请联系客服!");
			return;
		}

		// The SDK is initialized before the share panel is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		oks.setTitleUrl(url);

		oks.setText(description);

		oks.setUrl(url);
		oks.setImageUrl(icon);

		// 启动分享GUI
		oks.show(this);

	}

	// 支付订单
	private void httpRequestOrderPay(String voucherId, String selleUserId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		// orderId is the server's order_id string, set in parserData. Pay is only offered once
		// orderInfo is loaded (see the check before showPayNowDialog), so it is set by then.
		params.addBodyParameter("order_id", String.valueOf(orderId));
		params.addBodyParameter("seller_user_id", orderInfo.data.seller_user_id);
		params.addBodyParameter("voucher_id", voucherId);

		HttpManager.getInstance().send("https://api.orders.example/api/order/pay", params, new MyRequestCallBack<OrderInfo>() {

			@Override
			public void onSuccess(OrderInfo obj) {
				UI.showToastSafe("支付成功！");
				// The flag is set before parserData so that its post-payment block applies to the
				// returned order.
				isPaySuccess = true;
				parserData(obj);
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				// Puts the state view back to content so the page stays usable after a failed
				// payment.
				mStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Evaluation or complaint finished with CODE: reload the order so its flags and buttons
		// are current.
		if (requestCode == REQUEST && CODE == resultCode) {
			httpRequest();
		} else if (requestCode == REQUEST && GET_SECURITY == resultCode) {
			// Example: originalDetailPrice "-30优币" gives 30; with price "10", money is 20 and the
			// row reads "-20优币"; with price "40", money is -10 and the row reads "0优币".
			voucherId = data.getStringExtra("voucherId");
			price = data.getStringExtra("price");

			OrderInfo.PriceDetailItem detailItem = orderInfo.data.price_detail.get(0);

			int selectPrice = Integer.parseInt(price);
			// Uses originalDetailPrice, the value saved when the order was parsed, not the row's current
			// text. Picking a second voucher therefore deducts from the original amount rather
			// than the already reduced one.
			int detailPrice = subDetilprice(originalDetailPrice);
			int money = detailPrice - selectPrice;
			if(money <= 0)
				detailItem.price = "0优币";
			else
				detailItem.price ="-"+ money +  "优币";
			// Redraws the price list so the changed first row shows; the voucher line then shows
			// the voucher's own amount.
			orderInfoAdapter.notifyDataSetChanged();
			mTextSecurity.setText("-" + price + "优币");
		}
	}

	// 去掉首字符和末尾两个字符后解析为数值
	private int subDetilprice(String detailPrice){
		// Drops the first character and the last two, e.g. "-30优币" becomes "30" and then 30;
		// parseInt throws NumberFormatException if what remains is not an integer.
		return Integer.parseInt(detailPrice.substring(1, detailPrice.length()-2));
	}

	private void httpRequest() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("order_id", String.valueOf(order_id));

		HttpManager.getInstance().send("https://api.orders.example/api/order/detail", params, true, new MyRequestCallBack<OrderInfo>() {

			@Override
			public void onSuccess(OrderInfo obj) {
				// The title is set from the response before parserData fills the rest, and the
				// state view switches to content only after the views are filled.
				mOrderTitle.setText(obj.data.name + "的订单");
				parserData(obj);
				mStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				// The error state offers reload, which calls reload() and repeats this request.
				mStateView.setViewState(MultiStateView.ViewState.ERROR);
			}

		});

	}

	private void parserData(OrderInfo order) {
		// The server's buyer flag replaces the one taken from the intent.
		order_buyer = order.data.buyer;
		orderInfo = order;

		orderId = orderInfo.data.order_id;
		// 计费明细第一项的价格，选择抵用券后用于计算抵扣
		originalDetailPrice = orderInfo.data.price_detail.get(0).price;
		mTextOrderId.setText("订单号:" + orderId);

		// For the seller the lucky money, voucher row, pay button and whole operate area are
		// hidden.
		if (!order_buyer) {// 卖家不允许有抵用券
			// 红包和抵用券不能同时存在
			mImgLuckMoneyVoucher.setVisibility(View.GONE);
			mLayoutSecurity.setVisibility(View.GONE);

			// 应该隐藏操作
			mBtnPayNow.setVisibility(View.GONE);
			mBtnEvaluate.setVisibility(View.VISIBLE);
			mBtComplaint.setVisibility(View.VISIBLE);
			mLayoutOperate.setVisibility(View.GONE);
		} else {
			// pay_type "1" shows lucky money instead of vouchers; any other value, null included,
			// shows the voucher row with its count.
			if (orderInfo.data.pay_type != null && orderInfo.data.pay_type.equals("1")) {
				mLayoutSecurity.setVisibility(View.GONE);
				mImgLuckMoneyVoucher.setVisibility(View.VISIBLE);
			} else {
				// 有抵用券时红包隐藏
				mImgLuckMoneyVoucher.setVisibility(View.GONE);
				mLayoutSecurity.setVisibility(View.VISIBLE);
				voucherCount = orderInfo.data.voucher_count;
				if (voucherCount > 0) {
					mTextSecurity.setText("您有" + voucherCount + "张抵用券");
				} else {
					mTextSecurity.setText("没有可以使用的抵用券");
				}
			}

			// status为2时显示操作区
			if (orderInfo.data.status != null && orderInfo.data.status.equals("2")) {
				// When status is not "2" the operate area keeps whatever visibility it already had
				// from the layout or an earlier parse.
				mLayoutOperate.setVisibility(View.VISIBLE);
				// pay_type为0才会显示立即付款按钮
				if (orderInfo.data.pay_type != null && orderInfo.data.pay_type.equals("0")) {
					mBtnPayNow.setVisibility(View.VISIBLE);
					mBtnEvaluate.setVisibility(View.GONE);
				} else {
					mBtnPayNow.setVisibility(View.GONE);
					mBtnEvaluate.setVisibility(View.VISIBLE);
				}
			}

		}

		// 支付成功
		if (isPaySuccess) {
			// After payment the operate area shows evaluate instead of pay, whatever the branches
			// above chose.
			mLayoutOperate.setVisibility(View.VISIBLE);
			mImgLuckMoneyVoucher.setVisibility(View.VISIBLE);
			mBtnPayNow.setVisibility(View.GONE);
			mBtnEvaluate.setVisibility(View.VISIBLE);
		}

		// 评价内容不空就显示，否则不显示
		if (orderInfo.data != null && orderInfo.data.evaluation_info != null
				&& !StringUtils.isEmpty(orderInfo.data.evaluation_info.nickname)) {
			mLayoutEvaluation.setVisibility(View.VISIBLE);
			mTextEvaluationNickName.setText(orderInfo.data.evaluation_info.nickname);
			UI.getImageLoader().displayImage(orderInfo.data.evaluation_info.avatar, mImgtEvaluationAvatar,
					UI.getOptions());
			// Old stars are removed first so repeated parses do not stack them; star "3" adds
			// three 14dp star images, and a non-numeric star throws NumberFormatException.
			mLayoutEvaluationStar.removeAllViews();
			int showStar = Integer.parseInt(orderInfo.data.evaluation_info.star);
			for (int i = 0; i < showStar; i++) {
				ImageView img = new ImageView(mContext);
				img.setImageResource(R.drawable.ic_star);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dip2px(14), UI.dip2px(14));
				img.setLayoutParams(params);
				mLayoutEvaluationStar.addView(img);
			}
			mTextEvaluationContent.setText(orderInfo.data.evaluation_info.content);
		} else {
			mLayoutEvaluation.setVisibility(View.GONE);
		}

		// 界面红包显示与否区域
		if (orderInfo.data != null && orderInfo.data.hongbao != null
				&& !StringUtils.isEmpty(orderInfo.data.hongbao.title)) {
			// This check runs after every earlier visibility choice for the lucky-money image, so
			// in the end it shows only when the order has a lucky-money entry with a non-empty
			// title.
			mImgLuckMoneyVoucher.setVisibility(View.VISIBLE);
		} else {
			mImgLuckMoneyVoucher.setVisibility(View.GONE);
		}

		// 评价或者投诉后，“评价”、“投诉”按钮变灰并不可再点击
		mBtnEvaluate.setBackgroundResource(orderInfo.data.evaluation.equals("0") ? R.drawable.ic_btn_bg_c
				: R.drawable.ic_btn_bg_c_d);

		// A value of "0" means not yet done: normal background and enabled; any other value grays
		// the button out and disables it.
		mBtComplaint.setBackgroundResource(orderInfo.data.complaints.equals("0") ? R.drawable.ic_btn_bg_c
				: R.drawable.ic_btn_bg_c_d);
		mBtnEvaluate.setEnabled(orderInfo.data.evaluation.equals("0"));
		mBtComplaint.setEnabled(orderInfo.data.complaints.equals("0"));

		// setBackgroundResource can replace a view's padding with the drawable's, so the vertical
		// padding is set again after the background.
		mBtnEvaluate.setPadding(0, UI.dip2px(5), 0, UI.dip2px(5));
		mBtComplaint.setPadding(0, UI.dip2px(5), 0, UI.dip2px(5));

		// 头像
		UI.getImageLoader().displayImage(orderInfo.data.icon, mImgAvatar, UI.getOptions());
		mTextName.setText(orderInfo.data.name);
		mTextTime.setText(orderInfo.data.begin + " / " + orderInfo.data.end);

		chatTotalTime(orderInfo);

		mTextMoney.setText(String.valueOf(orderInfo.data.price));

		// A new adapter is made on each parse; onActivityResult later changes the first row
		// through this adapter's list.
		if (orderInfo.data.price_detail != null) {
			orderInfoAdapter = new OrderInfoAdapter(mContext, orderInfo.data.price_detail);
			mListView.setAdapter(orderInfoAdapter);
		}
	}

	/**
	 * 计算并显示聊天总耗时
	 */
	private void chatTotalTime(OrderInfo orderInfo) {
		String begin = orderInfo.data.begin;
		String end = orderInfo.data.end;
		Date beingTime = null, endTime = null;
		String toalTime = "";
		// begin and end must match this pattern; text that does not parse throws ParseException,
		// which leaves the total-time text unchanged.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Empty, "0" and "null" count as missing; if either time is missing the order is shown
			// as unfinished.
			if (begin != null && !"".equals(begin) && !"0".equals(begin) && !"null".equals(begin))
				beingTime = df.parse(begin);
			if (end != null && !"".equals(end) && !"0".equals(end) && !"null".equals(end))
				endTime = df.parse(end);
			if (beingTime != null && endTime != null) {
				// 如果开始时间和结束时间相同，显示1分钟
				if (beingTime.equals(endTime)) {
					toalTime = "1分钟";
					mTextTotalTime.setText("(共" + toalTime + ")");
					return;
				}
				// Whole minutes, truncated; e.g. 10:00 to 12:30 is 150, shown as "2小时30分钟", and
				// 1565 minutes becomes 1 day, 125 % 60 = 5 with 2 hours, i.e. "1天2小时5分钟".
				long mimute = (endTime.getTime() - beingTime.getTime()) / 1000 / 60;
				if (mimute < 60l) {// 按分钟显示
					toalTime = mimute + "分钟";
				} else if (mimute == 60l) {// 1小时
					toalTime = "1小时";

				} else if (mimute < 24 * 60l) {// 1小时到1440分钟（一天），按小时显示
					long hours = mimute / 60l;
					mimute = mimute % 60l;
					toalTime = hours + "小时" + mimute + "分钟";
				} else if (mimute == 24 * 60l) {
					// Exactly 1440 minutes gets its own text, "1天0小时", without a minutes part.
					toalTime = "1天0小时";
				} else if (mimute > 24 * 60l) {
					long day = mimute / (24 * 60l);
					long hour = mimute % (24 * 60l) / 60l;
					mimute = mimute % (24 * 60l) % 60l;
					toalTime = day + "天" + hour + "小时" + mimute + "分钟";
				}
				mTextTotalTime.setText("(共" + toalTime + ")");
			} else {
				toalTime = "未完成订单";
				mTextTotalTime.setText("(" + toalTime + ")");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void reload() {
		httpRequest();

	}
}
