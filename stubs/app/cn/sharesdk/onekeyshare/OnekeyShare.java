/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk), written from the app's calls. Sharing
 * is an outside service: show() shares nothing, and the app sets no callback to be told.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
	}
}
