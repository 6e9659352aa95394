/*
 * Shows the account-security screen, whose two rows open the phone-binding screen and the
 * password-change screen. The password row is hidden when the cached user has no password, so only
 * users who have one can reach the change-password screen.
 */
package com.fenmevio.qh;

import android.view.View;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.view.FunctionBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.StringUtils;

/**
 * 账号安全
 * 
 */
public class AccountSafetyUI extends BaseUI {
    @ViewInject(R.id.safety_layout_update_password)
    private FunctionBarView pass;
    @Override
    protected void initView() {
        setContentView(R.layout.ui_account_safety);
        // Injection must run after setContentView so that the annotated field and the click
        // handler bind to views in this layout.
        ViewUtils.inject(this);
        initTitle("账户安全", true);
        if(StringUtils.isEmpty(User.getInstance().password))
            pass.setVisibility(View.GONE);
    }

    @Override
    @OnClick(value = { R.id.safety_layout_banding_phone,R.id.safety_layout_update_password })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.safety_layout_banding_phone:
            skipActivity(UpdatePhoneCodeUI.class);
            break;
        case R.id.safety_layout_update_password:
            skipActivity(UpdatePasswordUI.class);
            break;
        default:
            break;
        }
    }
}
