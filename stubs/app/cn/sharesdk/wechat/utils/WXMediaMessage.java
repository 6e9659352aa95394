/*
 * Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils), written from the app's
 * calls: a message from WeChat carrying a media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
}
