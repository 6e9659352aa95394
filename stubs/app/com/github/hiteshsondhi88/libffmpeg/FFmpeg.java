/*
 * Stand-in for libffmpeg's FFmpeg (com.github.hiteshsondhi88.libffmpeg), written from the
 * app's calls. The real one runs a native FFmpeg binary; there is none here, so loadBinary
 * reports the binary as not supported and execute reports every command as failed through
 * its handler.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpeg {
	private static final String NO_BINARY = "no FFmpeg binary on this host";
	private static FFmpeg sInstance;

	private FFmpeg() {
	}

	public static synchronized FFmpeg getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FFmpeg();
		}
		return sInstance;
	}

	public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
		throw new FFmpegNotSupportedException(NO_BINARY);
	}

	public void execute(String[] command, FFmpegExecuteResponseHandler handler)
			throws FFmpegCommandAlreadyRunningException {
		if (handler != null) {
			handler.onStart();
			handler.onFailure(NO_BINARY);
			handler.onFinish();
		}
	}
}
