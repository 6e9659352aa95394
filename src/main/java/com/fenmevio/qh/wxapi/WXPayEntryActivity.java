/*
 * Receives WeChat pay results. initView sets the layout, creates the API object and dispatches the
 * launching intent, and onNewIntent dispatches again when the running activity is reused. onResp
 * shows the outcome, records an event on success, and then closes this activity and the recharge
 * and wallet screens.
 */
package com.fenmevio.qh.wxapi;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.fenmevio.qh.R;
import com.fenmevio.qh.RechargeMoneyUI;
import com.fenmevio.qh.RechargePayUI;
import com.fenmevio.qh.WalletUI;
import com.fenmevio.qh.base.BaseUI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

public class WXPayEntryActivity extends BaseUI implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void initView() {

		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that a later getIntent returns the newest one, not the
		// original.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("One", "onPayFinish, errCode = " + resp.errCode);
		// type 5 is a WeChat pay response
		if (resp.getType() == 5) {
			// 0 means success and -1 means failure. Any other code, such as -2, is reported as a
			// cancelled transaction.
			if (resp.errCode == 0) {
				UI.showToastSafe("支付成功");
				TalkingDataAppCpa.onCustEvent3();
			} else if (resp.errCode == -1) {
				UI.showToastSafe("支付失败");
			} else {
				UI.showToastSafe("取消交易");
			}
			SystemClock.sleep(500);
			// Closes the pay flow in this order: the no-argument call first, then RechargePayUI,
			// RechargeMoneyUI and WalletUI by class.
			AppManager.getAppManager().finishActivity();
			AppManager.getAppManager().finishActivity(RechargePayUI.class);
			AppManager.getAppManager().finishActivity(RechargeMoneyUI.class);
			AppManager.getAppManager().finishActivity(WalletUI.class);
		}
	}
}
