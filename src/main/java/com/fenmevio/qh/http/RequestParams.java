/*
 * Request parameters that start with the device type, a uuid and the app version as POST body
 * fields.
 */
package com.fenmevio.qh.http;

import com.lanlavia.lib.utils.SystemUtils;

public class RequestParams extends com.lidroid.xutils.http.RequestParams {
	public RequestParams() {
		addBodyParameter("device", "android");
		String uuid = SystemUtils.getUuid();
		addBodyParameter("uuid", uuid);
		addBodyParameter("appversion", SystemUtils.getVersion());
	}
}
