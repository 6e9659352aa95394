/*
 * Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk.wechat.utils), written from the
 * app's calls: app data carried in a WXMediaMessage.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
