/*
 * Receives WeChat login callbacks. onCreate builds the API object and hands it the launching
 * intent, which dispatches to onReq or onResp here. A successful authorization code is exchanged
 * for an access token, and that token and openid then fetch the user profile. Results reach
 * listeners as a broadcast under MyFragment.ACTION_NAME with a "userinfo" extra. Denial, cancel
 * and request failures send a null userinfo. The activity finishes as soon as onResp returns,
 * while the HTTP callbacks still run later and broadcast from this context.
 */
package com.fenmevio.qh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.google.gson.Gson;
import com.fenmevio.qh.R;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.thridbean.ThridAccess;
import com.fenmevio.qh.thridbean.UserInfoWX;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanlavia.lib.utils.NetUtils;
import com.lanlavia.lib.utils.UI;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate; it parses intents and calls back onReq and onResp on this object.
	 */
	private IWXAPI api;
	/**
	 * Always this activity, set in onCreate, so the response branches can finish it.
	 */
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.entry);
		mActivity=this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Must run after the API object exists, since it turns the incoming intent into an onReq
		// or onResp call.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Denial and cancel both broadcast a null userinfo before finishing; only cancel and the
		// default branch also call UI.closeDialog.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(getApplication(), "用户拒绝授权", Toast.LENGTH_SHORT).show();
			Intent mIntent1 = new Intent(MyFragment.ACTION_NAME);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("userinfo", null);
			mIntent1.putExtras(bundle1);
			sendBroadcast(mIntent1);
			mActivity.finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UI.closeDialog();
			Toast.makeText(getApplication(), "用户取消", Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(MyFragment.ACTION_NAME);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userinfo", null);
			mIntent.putExtras(bundle);
			sendBroadcast(mIntent);
			mActivity.finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Only a SendAuth.Resp carries an authorization code; any other successful response
			// just finishes the activity.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp data = (SendAuth.Resp) resp;
				String code = data.code;
				GetAccess_token(code);
			}
			// the token and user requests answer through the broadcast, not on this empty screen
			mActivity.finish();
			break;
		default:
			UI.closeDialog();
			mActivity.finish();
			break;
		}
	}

	/**
	 * Posts appid, secret, the code and grant_type "authorization_code" to the OAuth token
	 * endpoint. A non-empty reply is parsed into ThridAccess and chained into getUserWX. A null or
	 * empty body sends no broadcast at all.
	 */
	private void GetAccess_token(String code) {
		if (NetUtils.isConnected()) {
			HttpUtils_2 http = new HttpUtils_2(2000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("appid", "YOUR_WX_APP_ID");
			params.addBodyParameter("secret", "YOUR_WX_APP_SECRET");
			params.addBodyParameter("code", code);
			params.addBodyParameter("grant_type", "authorization_code");
			http.send(HttpRequest.HttpMethod.POST, "https://api.weixin.qq.com/sns/oauth2/access_token", params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (result != null && !result.equals("")) {
						Gson gson = new Gson();
						ThridAccess access = gson.fromJson(result, ThridAccess.class);

						// The token and openid from the first reply are the only inputs the
						// profile request needs.
						getUserWX(access.getAccess_token(), access.getOpenid());
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The HTTP error text is shown as is, and then listeners get a null result so
					// they are not left with no answer.
					Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
					Intent mIntent = new Intent(MyFragment.ACTION_NAME);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userinfo", null);
					mIntent.putExtras(bundle);
					sendBroadcast(mIntent);

				}
			});
		} else {
			// With no connection, no request is sent, but the same null broadcast still goes out.
			Toast.makeText(getApplication(), "当前无网络连接...", Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(MyFragment.ACTION_NAME);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userinfo", null);
			mIntent.putExtras(bundle);
			sendBroadcast(mIntent);
		}

	}

	/**
	 * Second step of the login chain. It posts the token and openid to the userinfo endpoint and
	 * broadcasts the parsed UserInfoWX, which putSerializable requires to be Serializable.
	 */
	private void getUserWX(String access_token, String openid) {
		if (NetUtils.isConnected()) {
			HttpUtils_2 http = new HttpUtils_2(2000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("access_token", access_token);
			params.addBodyParameter("openid", openid);
			http.send(HttpRequest.HttpMethod.POST, "https://api.weixin.qq.com/sns/userinfo", params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (result != null && !result.equals("")) {
						Gson gson = new Gson();
						UserInfoWX userinfo = gson.fromJson(result, UserInfoWX.class);
						// A non-null parse is broadcast. A null or empty body sends nothing.
						if (userinfo != null) {
							Intent mIntent = new Intent(MyFragment.ACTION_NAME);
							Bundle bundle = new Bundle();
							bundle.putSerializable("userinfo", userinfo);
							mIntent.putExtras(bundle);
							sendBroadcast(mIntent);
						}
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Intent mIntent = new Intent(MyFragment.ACTION_NAME);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userinfo", null);
					mIntent.putExtras(bundle);
					sendBroadcast(mIntent);
				}
			});
		} else {
			// Unlike the token step, having no connection here only shows a toast and sends no
			// null broadcast.
			Toast.makeText(getApplication(), "当前无网络连接...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Opens the app through its own launcher intent when WeChat delivers a message to it.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only WXAppExtendObject payloads are handled, and their extInfo text is shown as a toast.
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
