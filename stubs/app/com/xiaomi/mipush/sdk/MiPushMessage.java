/*
 * Stand-in for MiPush's MiPushMessage (com.xiaomi.mipush.sdk), written from the app's
 * calls: a pushed message, as a push broadcast carries it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String content;
	private String description;
	private String topic;
	private String alias;

	public MiPushMessage(String content, String description) {
		this.content = content;
		this.description = description;
	}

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
