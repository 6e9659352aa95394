/*
 * Stand-in for libffmpeg's FFmpegNotSupportedException (com.github.hiteshsondhi88.libffmpeg),
 * written from the app's calls: the FFmpeg binary cannot run here.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FFmpegNotSupportedException(String message) {
		super(message);
	}
}
