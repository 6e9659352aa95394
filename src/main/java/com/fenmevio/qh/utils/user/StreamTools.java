package com.fenmevio.qh.utils.user;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 * 
 */
public class StreamTools {

	/**
	 * Reads the stream to its end and closes it. A null stream gives an empty array.
	 */
	public static byte[] readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (is == null) {
			return baos.toByteArray();
		}
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return baos.toByteArray();
	}
}
