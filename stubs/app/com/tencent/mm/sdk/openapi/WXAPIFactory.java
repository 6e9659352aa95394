/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk), written from the
 * app's calls. WeChat sign-in and pay are outside services, so this is a plain stand-in:
 * WeChat is never installed and nothing is ever signed in or paid. sendReq starts the app's
 * wxapi entry activity (WXEntryActivity for sign-in, WXPayEntryActivity for pay) with the
 * answer WeChat gives when nothing happened: a sign-in the user backed out of (ERR_USER_CANCEL),
 * a payment that failed (ERR_COMM); that activity's handleIntent hands it to its onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxapi_stand_in_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_resp_err_code";
	private static final String EXTRA_TRANSACTION = "wxapi_stand_in_resp_transaction";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static final class StandInApi implements IWXAPI {
		private final Context mContext;

		StandInApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String entry;
			if (req.getType() == PayResp.TYPE) {
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req.getType() == SendAuth.TYPE) {
				entry = ".wxapi.WXEntryActivity";
			} else {
				return false;
			}
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + entry));
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, req.getType() == PayResp.TYPE ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				mContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == PayResp.TYPE) {
				resp = new PayResp();
			} else if (type == SendAuth.TYPE) {
				resp = new SendAuth.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
