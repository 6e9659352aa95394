package com.fenmevio.qh.http;

import android.util.Log;

import com.fenmevio.qh.bean.ChatImage;
import com.lidroid.xutils.HttpUtils_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传到云存储
 * 
 */
public class HttpCloud {

	/**
	 * PUTs the file at path to "http://" + domain.put with the Authorization header handed out by
	 * /api/images/chat. Like every request it goes to the backend named by the app's setting
	 * (HttpUtils_2). True for an answer of 200-299; false when the file is missing, the setting is
	 * not set or the upload fails. Blocks, so call it off the main thread.
	 */
	public static boolean uploadFile(ChatImage obj, String path) {
		if (obj == null || obj.data == null || obj.data.domain == null || obj.data.param == null
				|| path == null) {
			return false;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String url = HttpUtils_2.toBackend("http://" + obj.data.domain.put);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			if (obj.data.param.Authorization != null) {
				conn.setRequestProperty("Authorization", obj.data.param.Authorization);
			}
			conn.setRequestProperty("Content-Type", "image/jpeg");
			conn.setFixedLengthStreamingMode(file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			int code = conn.getResponseCode();
			Log.i("HttpCloud", "upload " + file.getName() + ": " + code);
			return code >= 200 && code < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
