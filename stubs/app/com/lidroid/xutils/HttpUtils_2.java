// Stand-in for xUtils 2's HttpUtils (the maker's copy is named HttpUtils_2), written from the
// app's calls: real HTTP over java.net.HttpURLConnection. send and download run on a background
// thread and deliver RequestCallBack calls on the Android main thread; sendSync blocks.
// THE SETTING: every URL is sent to the backend named by the system property "qh.backend"
// (e.g. "http://127.0.0.1:8080"), keeping its path and query; without it nothing is sent.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils_2 {
	public static final String BACKEND_PROPERTY = "qh.backend";

	private final int connTimeout;
	private int soTimeout = 15000;
	// Only its cookie store is used: HttpManager copies the cookies from it into the WebView.
	private final DefaultHttpClient httpClient = new DefaultHttpClient();

	public HttpUtils_2() {
		this(15000);
	}

	public HttpUtils_2(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/** Sends url to the backend stand-in, keeping path and query; refuses when the setting is missing. */
	public static String toBackend(String url) throws HttpException {
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (backend == null || backend.isEmpty()) {
			throw new HttpException(0, "system property " + BACKEND_PROPERTY + " is not set, not sending " + url);
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.length();
		for (char c : new char[] { '/', '?' }) {
			int i = url.indexOf(c, hostStart);
			if (i >= 0 && i < pathStart) {
				pathStart = i;
			}
		}
		return backend.replaceAll("/+$", "") + url.substring(pathStart);
	}

	public void configCurrentHttpCacheExpiry(long currRequestExpiry) {
		// Only GET answers would be cached; the callers send POST, so nothing is kept.
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		background(() -> {
			try {
				HttpURLConnection conn = open(method, url, params, 0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(conn, out, 0, callBack, main);
				final String body = out.toString(charsetOf(conn));
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
			} catch (HttpException | IOException e) {
				fail(main, callBack, e);
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = open(method, url, params, 0);
		try {
			return new ResponseStream(conn.getInputStream(), charsetOf(conn));
		} catch (IOException e) {
			throw new HttpException(String.valueOf(e), e);
		}
	}

	public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		download(url, target, autoResume, false, callBack);
	}

	/**
	 * GETs url into target. autoResume asks only for the bytes after those already in target;
	 * autoRename moves the file to the name in the answer's Content-Disposition, if any.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		background(() -> {
			try {
				File file = new File(target);
				long have = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(HttpMethod.GET, url, null, have);
				int code = conn.getResponseCode();
				if (code != 416) {
					boolean append = have > 0 && code == 206;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					try (OutputStream out = new FileOutputStream(file, append)) {
						copy(conn, out, append ? have : 0, callBack, main);
					}
					if (autoRename) {
						file = renamed(file, conn.getHeaderField("Content-Disposition"));
					}
				}
				final File result = file;
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>(result)));
			} catch (HttpException | IOException e) {
				fail(main, callBack, e);
			}
		});
	}

	private static void background(Runnable task) {
		Thread thread = new Thread(task, "HttpUtils_2");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Connects, sends the kept cookies and, for POST, the form as the body, keeps the
	 * answer's cookies, and throws for a status of 300 or more (416 is let through when resuming
	 * from resumeFrom > 0: the file is already whole). Redirects are not followed.
	 */
	private HttpURLConnection open(HttpMethod method, String url, RequestParams params, long resumeFrom) throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(toBackend(url)).openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setInstanceFollowRedirects(false);
			URL original = new URL(url);
			String cookies = cookieHeader(original);
			if (!cookies.isEmpty()) {
				conn.setRequestProperty("Cookie", cookies);
			}
			if (resumeFrom > 0) {
				conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
			}
			if (method == HttpMethod.POST) {
				byte[] body = (params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			keepCookies(original, conn);
			if (code >= 300 && !(code == 416 && resumeFrom > 0)) {
				conn.disconnect();
				throw new HttpException(code, conn.getResponseMessage());
			}
			return conn;
		} catch (IOException e) {
			throw new HttpException(String.valueOf(e), e);
		}
	}

	/** Copies the body to out, reporting progress on the main thread; already counts bytes kept from before. */
	private static void copy(HttpURLConnection conn, OutputStream out, long already, final RequestCallBack<?> callBack,
			Handler main) throws IOException {
		long length = conn.getContentLengthLong();
		final long total = length < 0 ? -1 : already + length;
		long current = already;
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				final long now = current;
				main.post(() -> callBack.onLoading(total, now, false));
			}
		}
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e), e);
		main.post(() -> callBack.onFailure(error, error.getMessage()));
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
		return m.find() ? m.group(1) : "UTF-8";
	}

	private static File renamed(File file, String disposition) throws IOException {
		Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition == null ? "" : disposition);
		if (!m.find()) {
			return file;
		}
		String name = new File(m.group(1).trim()).getName();
		File to = new File(file.getParentFile(), name);
		if (name.isEmpty() || to.equals(file)) {
			return file;
		}
		to.delete();
		if (!file.renameTo(to)) {
			throw new IOException("cannot rename " + file + " to " + to);
		}
		return to;
	}

	/** Stores the answer's Set-Cookie values, under the host the app asked for. */
	private void keepCookies(URL original, HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				for (HttpCookie c : HttpCookie.parse(value)) {
					BasicClientCookie cookie = new BasicClientCookie(c.getName(), c.getValue());
					cookie.setDomain(c.getDomain() != null ? c.getDomain().replaceFirst("^\\.", "") : original.getHost());
					cookie.setPath(c.getPath() != null ? c.getPath() : "/");
					if (c.getMaxAge() >= 0) {
						cookie.setExpiryDate(new Date(System.currentTimeMillis() + c.getMaxAge() * 1000));
					}
					httpClient.getCookieStore().addCookie(cookie);
				}
			}
		}
	}

	private String cookieHeader(URL original) {
		StringBuilder sb = new StringBuilder();
		String host = original.getHost();
		String path = original.getPath().isEmpty() ? "/" : original.getPath();
		Date now = new Date();
		for (Cookie c : httpClient.getCookieStore().getCookies()) {
			boolean domainOk = host.equalsIgnoreCase(c.getDomain()) || host.toLowerCase().endsWith("." + c.getDomain().toLowerCase());
			if (domainOk && path.startsWith(c.getPath()) && !c.isExpired(now)) {
				sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
			}
		}
		return sb.toString();
	}
}
