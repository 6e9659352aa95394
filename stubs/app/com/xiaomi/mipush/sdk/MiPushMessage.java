/*
 * Stand-in for MiPush's MiPushMessage (com.xiaomi.mipush.sdk), written from the app's
 * calls: a pushed message.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private String content;
	private String description;
	private String topic;
	private String alias;

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}
}
