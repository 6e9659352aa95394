/*
 * Sends POST requests through one shared HttpUtils_2 client and turns the JSON replies into
 * BaseBean objects for a MyRequestCallBack. send() is asynchronous: the library callback checks a
 * boolean "result", then either deserializes into callBack.getClazz() or reports "code" and "msg".
 * sendCode() runs a blocking request on a long-pool thread, copies the client's cookies into the
 * WebView CookieManager, inflates a zlib-compressed body, checks an integer "code" and posts the
 * outcome to the main thread. Both paths can save the raw JSON under the URL through
 * UI.saveString.
 */
package com.fenmevio.qh.http;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.bean.BaseBean;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.utils.TaskUtils;
import com.fenmevio.qh.utils.user.StreamTools;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.LogUtils;
import com.lanlavia.lib.utils.UI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.Inflater;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpManager {
	/**
	 * Static and created only by the constructor, so every caller shares this client and its
	 * settings. A timeout change made by one request carries over to all later ones.
	 */
	private static HttpUtils_2 http;
	private static HttpManager instance;

	private HttpManager() {
		http = new HttpUtils_2();
		http.configCurrentHttpCacheExpiry(10000);
		http.configSoTimeout(5000);
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building an instance, which would replace the shared client.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Sends without caching the reply.
	 */
	public void send(final String url, com.lidroid.xutils.http.RequestParams params, MyRequestCallBack callBack) {
		send(url, params, false, callBack);
	}

	/**
	 * @param url
	 * @param params
	 * @param isCache
	 *            是否缓存
	 * @param callBack
	 */
	public void send(final String url, final com.lidroid.xutils.http.RequestParams params, final boolean isCache, final MyRequestCallBack callBack) {
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				if (callBack != null) {
					callBack.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				LogUtils.mTag = "网络数据";
				LogUtils.d(url + "\njson:" + json);
				// The raw text is saved before any parsing, so error replies and malformed JSON
				// are cached too when isCache is true.
				if (isCache) {//XXX 没有进行数据更新判断
					UI.saveString(url, json);
				}
				if (callBack != null) {
					JsonObject root;
					boolean result;
					// If the reply is not a JSON object, or "result" is missing (null primitive)
					// or not a boolean, the failure is reported as -200 with an empty message.
					try {
						JsonParser parser = new JsonParser();
						JsonElement element = parser.parse(json);
						root = element.getAsJsonObject();
						JsonPrimitive flagJson = root.getAsJsonPrimitive("result");
						result = flagJson.getAsBoolean();
					} catch (Exception e) {
						callBack.onFailure(-200, "");
						return;
					}
					if (result) {
						try {
							// An exception from deserialization, from the caller's own onSuccess,
							// or from the reward and task steps below is reported as
							// onFailure(-200, ""). That can happen after onSuccess has already
							// run.
							BaseBean baseBean = (BaseBean) GsonUtil.jsonToBean(json, callBack.getClazz());
							callBack.onSuccess(baseBean);
							// A toast is shown only when tasked is present with a nonzero award
							// and a title. For example, an award of 5 shows "+5赠送金", and
							// MyFragment.taskFinish is set.
							if(baseBean != null && baseBean.tasked != null && baseBean.tasked.award !=0 && baseBean.tasked.title !=null){
								UI.showToastSafe2(baseBean.tasked.title, "+"+ baseBean.tasked.award+"赠送金");
								MyFragment.taskFinish=true;
							}
							// Runs after every successful reply, but only once MainUI.mainContext
							// is set.
							if(MainUI.mainContext !=null){
								TaskUtils.isTaskEverydayLogin(MainUI.mainContext );
							}
						} catch (Exception e) {
							if (callBack != null) {
								callBack.onFailure(-200,"");
							}
						}
					} else {
						// The code stays -200 when "code" is missing (null, so the call throws) or
						// is not an int, and the server's msg is logged instead.
						JsonPrimitive codeJson = root.getAsJsonPrimitive("code");
						int code = -200;
						try{
							 code = codeJson.getAsInt();
						}catch(Exception e){
							Log.e("HTTP", String.valueOf(root.get("msg")));
							e.printStackTrace();
						}
						JsonPrimitive msgJson = root.getAsJsonPrimitive("msg");						
						String msg = msgJson != null ? msgJson.getAsString() : "";
						if (callBack != null) {
							// If the caller's onFailure throws, it is called a second time with
							// -200 and the same message.
							try{
								callBack.onFailure(code, msg);							
								
							}catch(Exception e){
								Log.e("HTTP", msg);
								
								callBack.onFailure(-200, msg);
							}
						}
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (callBack != null) {
					// Transport errors pass the library's exception code with a fixed message.
					callBack.onFailure(error.getExceptionCode(), "网络不给力");
				}
			}
		});

	}

	/**
	 * 用httputils访问服务器
	 * 
	 * @param url
	 * @param requestParams
	 * @param isCache
	 * @param callBack
	 */
	@SuppressWarnings("rawtypes")
	public void sendCode(String url, com.lidroid.xutils.http.RequestParams requestParams, boolean isCache, MyRequestCallBack callBack) {
		// onStart fires in the task constructor, on the caller's thread, before the task is
		// queued. All later callbacks arrive through the main thread.
		DecodeTaskRunnable task = new DecodeTaskRunnable(url, requestParams, isCache, callBack);
		ThreadManager.getLongPool().execute(task);
	}
	@SuppressWarnings("rawtypes")
	public void sendCode(String url, com.lidroid.xutils.http.RequestParams requestParams, boolean isCache, MyRequestCallBack callBack, String clazz) {
		// Raises the socket timeout on the shared client to 90000. This persists for every later
		// request made through either send or sendCode.
		http.configSoTimeout(90000);		
		DecodeTaskRunnable task = new DecodeTaskRunnable(url, requestParams, isCache, callBack);
		ThreadManager.getLongPool().execute(task);
	}

	/**
	 * 解析任务
	 * 
	 */
	@SuppressWarnings("rawtypes")
	private class DecodeTaskRunnable implements Runnable {
		private MyRequestCallBack callBack;
		private boolean isCache;
		private String url;
		private com.lidroid.xutils.http.RequestParams requestParams;
		private ResponseStream responseStream;

		public DecodeTaskRunnable(String url, com.lidroid.xutils.http.RequestParams requestParams, boolean isCache, MyRequestCallBack callBack) {
			this.url = url;
			this.requestParams = requestParams;
			this.isCache = isCache;
			this.callBack = callBack;
			if (callBack != null) {
				callBack.onStart();
			}
		}

		@Override
		public void run() {
			try {
				// A blocking call, acceptable here because run() executes on a pool thread.
				responseStream = http.sendSync(HttpRequest.HttpMethod.POST, url, requestParams);
				DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
				// Each client cookie is rewritten as a cookie string for the request URL. Max-Age
				// is the remaining lifetime in whole seconds, floored at 0: an expiry 90500 ms
				// ahead gives ";Max-Age=90". Cookies without an expiry get no Max-Age.
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if (!cookies.isEmpty()) {
					// createInstance must precede CookieSyncManager.getInstance(), which otherwise
					// throws IllegalStateException.
					CookieSyncManager.createInstance(UI.getContext());
					CookieManager cookieManager = CookieManager.getInstance();
					for (int i = 0; i < cookies.size(); i++) {
						Cookie cookie = cookies.get(i);
						String cookieString = cookie.getName() + "=" + cookie.getValue() + ";Domain=" + cookie.getDomain()
								+ (cookie.getExpiryDate() != null ? ";Max-Age=" + Math.max(0, (cookie.getExpiryDate().getTime() - System.currentTimeMillis()) / 1000) : "")
								+ ";Path=" + cookie.getPath();
						cookieManager.setCookie(url, cookieString);
					}
					CookieSyncManager.getInstance().sync();
				}
				if (responseStream == null) {
					//服务器失败
					UI.runInMainThread(new Runnable() {

						@Override
						public void run() {
							if (callBack != null) {
								callBack.onFailure(9999, "网络异常");
							}
						}
					});
				} else {
					String resonseData = "";
					InputStream is = responseStream.getBaseStream();
					byte[] data = null;
					try {
						data = StreamTools.readInputStream(is);
					} catch (IOException e) {
						e.printStackTrace();
						postFailure(9999, "网络异常");
						return;
					}
					// The body is treated as zlib-deflated. The buffer is twice the compressed
					// length, so 1000 compressed bytes give a 2000-byte buffer, and the loop keeps
					// filling it and appending until the stream ends.
					Inflater inflater = new Inflater();
					inflater.setInput(data);
					byte[] result = new byte[data.length * 2];
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream(result.length);
						while (!inflater.finished()) {
							int n = inflater.inflate(result);
							// Stops when nothing was produced and the inflater wants more input or
							// a dictionary, so truncated data cannot loop forever.
							if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
								break;
							}
							out.write(result, 0, n);
						}
						resonseData = new String(out.toByteArray(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
						postFailure(-200, "");
						return;
					} finally {
						// end() frees the inflater's native memory, and sits in finally so it also
						// runs on the failure return.
						inflater.end();
					}

					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(resonseData.trim());
					LogUtils.mTag = "网络数据";
					LogUtils.d(resonseData.trim());
					// Unlike send(), this caches the inflated, trimmed text rather than the raw
					// bytes.
					if (isCache) {
						UI.saveString(url, resonseData.trim());
					}
					JsonObject root = element.getAsJsonObject();
					// Success here means "code" equal to 0; send() instead reads the boolean
					// "result".
					final int code = root.getAsJsonPrimitive("code").getAsInt();
					if (code == 0) {
						if (callBack != null) {
						final String resonseDatas = resonseData;
							// Deserialization and onSuccess both run on the main thread, using the
							// callback's class.
							UI.runInMainThread(new Runnable() {	
								@Override
								public void run() {
									BaseBean base = (BaseBean) new Gson().fromJson(resonseDatas.trim(), callBack.getClazz());
									callBack.onSuccess(base);
									if(base != null && base.tasked!=null ){
										if(base.tasked.award!=0)
										;
									}
								}
							});
						}
					} else {
						// On a nonzero code the message comes from "error_description", not "msg".
						final String msg = root.getAsJsonPrimitive("error_description").getAsString();
						UI.runInMainThread(new Runnable() {
							@Override
							public void run() {
								if (callBack != null) {
									callBack.onFailure(code, msg);
								}
							}
						});
					}
				}
			} catch (HttpException e) {
				e.printStackTrace();
				// Transport errors from sendSync report the exception code with the same message
				// send() uses.
				postFailure(e.getExceptionCode(), "网络不给力");
			}
		}

		/**
		 * Moves onFailure to the main thread and checks for a null callback there.
		 */
		private void postFailure(final int code, final String msg) {
			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.onFailure(code, msg);
					}
				}
			});
		}

	}
}
