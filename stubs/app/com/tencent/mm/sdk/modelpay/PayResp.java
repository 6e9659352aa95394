/*
 * Stand-in for the old WeChat SDK's PayResp (com.tencent.mm.sdk), written from the app's
 * calls: the pay answer; WXPayEntryActivity recognises it by getType() == 5.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
