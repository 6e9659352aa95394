/*
 * Reports a chat input state code and a speech-to-text result; toString prints both.
 */
package com.fenmevio.qh.bean;

public class ChatInputStatus extends BaseBean {

	public int status;// 1=输入中,2=发送完成,3=正在录音,4=停止录音
	public String string;// 语音转文字结果

	@Override
	public String toString() {
		return "ChatInputStatus [status=" + status + ", string=" + string + "]";
	}

}
