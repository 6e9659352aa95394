/*
 * Stand-in for libffmpeg's FFmpegExecuteResponseHandler (com.github.hiteshsondhi88.libffmpeg),
 * written from the app's calls: told when an FFmpeg command starts, fails and finishes.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
	void onStart();

	void onFailure(String message);

	void onFinish();
}
