/*
 * Shows the amount of a booked recharge order and, when the WeChat option is chosen, asks the
 * server for that order's WeChat pay parameters and passes them to the WeChat SDK. The order
 * arrives as the serialized RechargeMoney from RechargeMoneyUI, and the other pay options only
 * show a toast.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.RechargeMoney;
import com.fenmevio.qh.bean.RechargePay;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.PayRadioGroupView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 充值支付: pays the recharge order booked by RechargeMoneyUI. WeChat answers through
 * wxapi.WXPayEntryActivity, which closes this screen and RechargeMoneyUI.
 */
public class RechargePayUI extends BaseUI {

	/** PayRadioGroupView.getPosition() of the WeChat button (ZFB 0, WX 1, CFT 2). */
	private static final int PAY_WX = 1;

	@ViewInject(R.id.id_recharge_pay_text_money)
	private TextView mTextMoney;
	@ViewInject(R.id.id_recharge_pay_radio_group)
	private PayRadioGroupView mPayRadioGroup;

	private RechargeMoney mRechargeMoney;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_recharge_pay);
		ViewUtils.inject(this);
		initTitle("支付", true);
		// WeChat is the only way with a pay SDK in the app, so it starts chosen.
		findViewById(R.id.pay_radio_group_radio_wx).performClick();
	}

	@Override
	protected void initData() {
		// The extras must hold the RechargeMoney under this class's canonical name, as
		// RechargeMoneyUI puts it; a missing bundle or entry makes this line or the next throw.
		mRechargeMoney = (RechargeMoney) getIntent().getExtras().getSerializable(RechargePayUI.class.getCanonicalName());
		mTextMoney.setText(mRechargeMoney.data.rmb + "元");
	}

	/**
	 * Asks the WeChat pay parameters of the booked order and hands them to WeChat.
	 */
	private void httpRequestPay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("order_id", String.valueOf(mRechargeMoney.data.order_id));
		params.addBodyParameter("coin", String.valueOf(mRechargeMoney.data.coin));
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/recharge", params,
				new MyRequestCallBack<RechargePay>() {

					@Override
					public void onSuccess(RechargePay obj) {
						// Each PayReq field is copied unchanged from the server's answer, since
						// the signature was made over these exact values.
						PayReq req = new PayReq();
						req.appId = obj.data.appid;
						req.partnerId = obj.data.partnerid;
						req.prepayId = obj.data.prepayid;
						req.packageValue = obj.data.packagevalue;
						req.nonceStr = obj.data.noncestr;
						req.timeStamp = obj.data.timestamp;
						req.sign = obj.data.sign;
						IWXAPI api = WXAPIFactory.createWXAPI(mContext, obj.data.appid);
						// The API is registered with the app id from the same answer before the
						// request is sent.
						api.registerApp(obj.data.appid);
						// sendReq returns false when the request could not be handed to WeChat,
						// and the toast reports that; a true result is not the payment outcome.
						if (!api.sendReq(req)) {
							UI.showToastSafe("无法打开微信支付");
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	@OnClick({ R.id.id_recharge_pay_btn_pay })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_recharge_pay_btn_pay:
			// The choice is checked on each tap, so switching away from the WeChat option chosen
			// at start-up only shows the toast.
			if (mPayRadioGroup.getPosition() == PAY_WX) {
				httpRequestPay();
			} else {
				UI.showToastSafe("暂只支持微信支付");
			}
			break;
		}
	}
}
