/*
 * Opens the customer-service web page in a WebView, loading the address only after it has been
 * passed through HttpUtils_2.toBackend.
 */
package com.fenmevio.qh;

import android.webkit.WebView;

import com.fenmevio.qh.base.BaseUI;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Description : 客服中心
 */
public class ServiceUI extends BaseUI {

    @ViewInject(R.id.service_web)
    private WebView mWebView;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_service);
        ViewUtils.inject(this);
        initTitle("客服中心", true);
    }

    @Override
    protected void initData() {
        String url = "http://api.app.example/api/kefu/";
        try {
            // A web page too goes to the backend that the app's setting names.
            url = HttpUtils_2.toBackend(url);
        } catch (HttpException e) {
            // If the backend lookup throws, the original address is kept and still loaded.
            e.printStackTrace();
        }
        mWebView.loadUrl(url);
    }

}
