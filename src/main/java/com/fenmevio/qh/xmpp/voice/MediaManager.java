/*
 * Keeps one MediaPlayer for all voice playback. playSound resets it before loading the next file,
 * so a new call ends the one playing, and a failed load resets it again for the next call.
 */
package com.fenmevio.qh.xmpp.voice;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time; stop() ends the one playing.
 */
public class MediaManager {

	private static MediaPlayer sPlayer;

	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (sPlayer == null) {
			sPlayer = new MediaPlayer();
		} else {
			sPlayer.reset();
		}
		try {
			sPlayer.setDataSource(filePath);
			sPlayer.setOnCompletionListener(onCompletionListener);
			sPlayer.prepare();
			sPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			sPlayer.reset();
		}
	}

	public static void stop() {
		if (sPlayer != null && sPlayer.isPlaying()) {
			sPlayer.stop();
		}
	}
}
