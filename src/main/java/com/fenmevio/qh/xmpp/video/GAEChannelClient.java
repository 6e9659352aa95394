package com.fenmevio.qh.xmpp.video;

/**
 * The call's channel. The offer, answer and candidates travel as XMPP messages (see VideoUI);
 * this class only names what the call screen is told about the channel.
 */
public class GAEChannelClient {

	/** Told when the channel opens, brings a message, closes or fails. */
	public interface MessageHandler {
		void onOpen();

		int onMessage(String msg, String fromuser);

		void onClose();

		void onError(int code, String description);
	}
}
