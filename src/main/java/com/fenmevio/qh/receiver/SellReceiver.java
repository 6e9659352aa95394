/*
 * Reads a Body from the extra keyed by Body's simple class name and routes it by its value. A
 * "request" either only marks MainUI.status or, when a session is already in progress, alerts an
 * open ChatUI, opens ChatUI with the body and rings. Listed reply values are forwarded as a
 * package-scoped "sell" broadcast carrying the same Body, and other values are ignored.
 */
package com.fenmevio.qh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.utils.PlayUtils;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

import java.io.File;

public class SellReceiver extends BroadcastReceiver{
	
	public static final String CURRENT_CHAT = "current_chat";

	@Override
	public void onReceive(Context context, Intent intent) {
		Body body = (Body) intent.getSerializableExtra(Body.class.getSimpleName());
		if(body.value.equals("request")){//有请求时的逻辑
			// Status 0 or 1 is switched to 3 and no screen opens; 2 or higher opens the chat
			// screen.
			if(MainUI.status < 2){
				MainUI.status = 3;//接收请求
			}else{
				if(AppManager.getAppManager().currentActivity() instanceof ChatUI){
					Intent intent2 = new Intent();
					// The action is the canonical class name plus File.separator plus
					// "current_chat", e.g. "com.fenmevio.qh.receiver.SellReceiver/current_chat" on
					// Android, which tells the ChatUI already shown that a new request arrived.
					intent2.setAction(SellReceiver.class.getCanonicalName() + File.separator + CURRENT_CHAT);
					UI.getContext().sendBroadcast(intent2);
				}
				
				Intent intent2 = new Intent(context, ChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Body.class.getSimpleName(), body);
				intent2.putExtras(bundle);
				// NEW_TASK is needed to start an activity from a receiver context;
				// EXCLUDE_FROM_RECENTS keeps this chat screen out of the recents list.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						 Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent2);
				PlayUtils.ring();
			}
		}else if(body.value.equals("allow") 
				|| body.value.equals("notallow") 
				|| body.value.equals("sellerOrderEnd") 
				|| body.value.equals("endorder")
				|| body.value.equals("allow")
				|| body.value.equals("reject")
				|| body.value.equals("endorder")){//其他文本消息
			Intent intent2 = new Intent();
			// Listeners must match the action "com.fenmevio.qh.receiver.SellReceiver/sell" and
			// read the Body under its simple class name.
			intent2.setAction(SellReceiver.class.getCanonicalName() + File.separator + "sell");
			intent2.putExtra(Body.class.getSimpleName(), body);
			intent2.setPackage(UI.getContext().getPackageName());
			UI.getContext().sendBroadcast(intent2);
		}
	}

}
