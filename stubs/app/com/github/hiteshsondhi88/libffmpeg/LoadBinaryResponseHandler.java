/*
 * Stand-in for libffmpeg's LoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg),
 * written from the app's calls: told when loading the FFmpeg binary fails.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

	public void onFailure() {
	}
}
