package com.fenmevio.qh;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevio.qh.base.BaseUI;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.StringUtils;

/**
 * @Description : 网页（规则、说明、首页广告），extras "title" 和 "url"
 */
public class RegisterClauseUI extends BaseUI {

	@ViewInject(R.id.register_clause_web)
	private WebView mWebView;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_register_clause);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		initTitle(bundle == null ? "" : bundle.getString("title"), true);
		// Links open inside this page instead of in a browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !StringUtils.isEmpty(bundle.getString("url"))) {
			String url = bundle.getString("url");
			try {
				// A web page too goes to the backend that the app's setting names.
				url = HttpUtils_2.toBackend(url);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			mWebView.loadUrl(url);
		}
	}

}
