// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: only the method enum is used.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
