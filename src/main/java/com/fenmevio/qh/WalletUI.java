/*
 * Wallet home screen: initData fetches the balance into mTextMoney, and each of the four annotated
 * rows opens its own screen (balance detail, recharge, withdrawal, security settings) after
 * BaseUI's own onClick handling. The balance and withdrawal screens it opens do their own requests
 * and do not report back here.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.Wallet;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;

/**
 * 我的钱包
 */
public class WalletUI extends BaseUI {

    @ViewInject(R.id.wallet_text_money)
    private TextView mTextMoney;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_wallet);
        ViewUtils.inject(this);
        initTitle("我的钱包", true);
    }

    @Override
    protected void initData() {

        httpRequest();
    }

    private void httpRequest() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        HttpManager.getInstance().send("https://api.wallet.example/api/purse/open", params, true, new MyRequestCallBack<Wallet>() {

            @Override
            public void onSuccess(Wallet obj) {
                // String.valueOf turns totals into display text whatever type the bean gives it.
                mTextMoney.setText(String.valueOf(obj.data.totals));
            }

            @Override
            public void onFailure(int error, String msg) {
                UI.showToastSafe(msg);
            }
        });
    }

    @OnClick({R.id.wallet_layout_balance, R.id.wallet_layout_recharge, R.id.wallet_layout_cash, R.id.wallet_layout_security })
    public void onClick(View v) {
        super.onClick(v);
        // Ids outside the four cases match no branch and open nothing.
        switch (v.getId()) {
        // 账户余额
        case R.id.wallet_layout_balance:
            skipActivity(WalletDetailUI.class);
            break;
        // 安全设置
        case R.id.wallet_layout_security:
            skipActivity(SecurityUI.class);
            break;
        // 立刻充值
        case R.id.wallet_layout_recharge:
            skipActivity(RechargeMoneyUI.class);
            break;
        // 提现
        case R.id.wallet_layout_cash:
            skipActivity(WalletCashUI.class);
            break;
        }
    }
}
