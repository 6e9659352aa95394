/*
 * Base64 helpers. Strings for XMPP bodies are encoded and decoded with the platform default
 * charset and Base64.DEFAULT, which inserts line breaks. Whole files are converted to and from
 * Base64 text.
 */
package com.fenmevio.qh.xmpp;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class XmppBase64 {
	public static String encodeBody(String body) {
		return new String(Base64.encode(body.getBytes(), Base64.DEFAULT));
	}
	/**
	 * 对传过来的数据 进行解码，失败时返回空字符串
	 */
	public static String dencodeBody(String body) {
		String  content;
		try {
			content = new String(Base64.decode(body.getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			content="";
		}
		return content;
	}
	public static String encodeBase64File(String path) {
		File file = new File(path);
		try {
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized to the file length and filled by a single read call.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			// On any error it returns null instead of throwing.
			return null;
		}
	}
	public static void decoderBase64File(String base64Code, String savePath)
			throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		out.write(buffer);
		out.close();
	}
}
