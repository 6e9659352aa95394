/*
 * Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException
 * (com.github.hiteshsondhi88.libffmpeg), written from the app's calls: the app catches it
 * around FFmpeg.execute. This stand-in runs no command, so it never throws it.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
	private static final long serialVersionUID = 1L;
}
