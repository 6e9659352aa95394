/*
 * Offers fixed recharge amounts in a grid, books a recharge order on the wallet server for the
 * chosen amount, and opens RechargePayUI with the server's answer under that class's name. A
 * failed booking only shows the server's message and stays on this screen.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.fenmevio.qh.adapter.RechargeMoneyAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.RechargeMoney;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值金额: the user picks an amount, a recharge order is booked for it, and RechargePayUI pays
 * that order.
 */
public class RechargeMoneyUI extends BaseUI {

	/** The amounts offered, in coins (one coin per yuan). */
	private static final int[] COINS = { 10, 30, 50, 100, 200, 500 };

	@ViewInject(R.id.id_recharge_money_gv)
	private GridView mGvMoney;

	private RechargeMoneyAdapter moneyAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_recharge_money);
		ViewUtils.inject(this);
		initTitle("充值", true);
		// Labels are made from COINS in the same order, so the adapter's position indexes COINS
		// directly; e.g. the fourth cell reads 100元 and books 100 coins.
		List<String> names = new ArrayList<String>();
		for (int coin : COINS) {
			names.add(coin + "元");
		}
		moneyAdapter = new RechargeMoneyAdapter(mContext, names);
		mGvMoney.setAdapter(moneyAdapter);
	}

	/**
	 * Books a recharge order for the chosen amount and hands it to the pay screen.
	 */
	private void httpRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		// The value sent is the coin count, not the label text; position 0 sends 10.
		params.addBodyParameter("coin", String.valueOf(COINS[moneyAdapter.getPosition()]));
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/recharge", params,
				new MyRequestCallBack<RechargeMoney>() {

					@Override
					public void onSuccess(RechargeMoney obj) {
						Bundle bundle = new Bundle();
						// The whole answer is passed on because RechargePayUI reads the amount,
						// the order id and the coin count from its data.
						bundle.putSerializable(RechargePayUI.class.getCanonicalName(), obj);
						skipActivity(RechargePayUI.class, bundle);
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	@OnClick({ R.id.id_recharge_money_btn_next })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_recharge_money_btn_next:
			httpRequest();
			break;
		}
	}
}
