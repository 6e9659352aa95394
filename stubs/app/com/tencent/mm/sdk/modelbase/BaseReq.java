/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk), written from the app's
 * calls: a request handed to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
