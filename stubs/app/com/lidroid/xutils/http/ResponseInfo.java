// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: the answer handed to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
