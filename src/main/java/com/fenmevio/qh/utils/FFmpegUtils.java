/*
 * Wraps the FFmpeg library to convert a media file with fixed audio and variable video settings.
 * The constructor fetches the library instance and starts loading its binary. execute then
 * assembles an argument list and runs it, reporting through the caller's handler.
 */
package com.fenmevio.qh.utils;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lanlavia.lib.utils.StringUtils;

public class FFmpegUtils {
	private FFmpeg ffmpeg;

	/**
	 * Load failures are only logged, so a caller learns of them only when a later execute fails.
	 */
	public FFmpegUtils(Context context) {
		ffmpeg = FFmpeg.getInstance(context);
		loadFFMpegBinary();
	}

	private void loadFFMpegBinary() {
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onFailure() {
					Log.i("One", "加载FFmpeg失败");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			Log.i("One", "加载FFmpeg失败," + e.getMessage());
		}
	}

	/**
	 * Empty frameRate and wh fall back to 29.97 and 320x180. The command is split on single
	 * spaces, so from and to must not contain spaces or they become separate arguments.
	 */
	public void execute(String from, String to, String frameRate, String wh,
			FFmpegExecuteResponseHandler callBack) {
		frameRate = StringUtils.isEmpty(frameRate) ? "29.97" : frameRate;
		wh = StringUtils.isEmpty(wh) ? "320x180" : wh;
		String[] command = ("-y -i " + from + " -ar " + 44100 + " -r "
				+ frameRate + " -s " + wh + " -strict -2 " + to).split(" ");
		try {
			ffmpeg.execute(command, callBack);
		} catch (FFmpegCommandAlreadyRunningException e) {
			// Calling onFailure and then onFinish lets the caller close its progress handling even
			// though the command never ran.
			if (callBack != null) {
				callBack.onFailure(e.getMessage());
				callBack.onFinish();
			}
		}
	}
}
