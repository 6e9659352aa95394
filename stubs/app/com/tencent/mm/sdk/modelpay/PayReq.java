/*
 * Stand-in for the old WeChat SDK's PayReq (com.tencent.mm.sdk), written from the app's
 * pay data (RechargePay: appid, partnerid, prepayid, packagevalue, noncestr, timestamp, sign):
 * a WeChat pay request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return PayResp.TYPE;
	}
}
