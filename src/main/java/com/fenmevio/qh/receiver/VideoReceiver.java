/*
 * Routes video-call signalling: the Body arrives under VideoReceiver's simple class name and its
 * value is decoded with XmppBase64.dencodeBody. While FtWindowUI.isReturn is set, one broadcast is
 * swallowed and the flag is cleared. Otherwise "request" or "validated" opens VideoReceiveUI, and
 * the three reply values are re-sent inside the package under the TYPE_ actions with the Body
 * under WHO_BODY.
 */
package com.fenmevio.qh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenmevio.qh.FtWindowUI;
import com.fenmevio.qh.VideoReceiveUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.lanlavia.lib.utils.UI;

public class VideoReceiver extends BroadcastReceiver{
	/**
	 * Actions re-broadcast to the call screens; each carries the original Body under WHO_BODY.
	 */
	public static final String TYPE_RETURNALLOW = "com.fenmevio.qh.returnallow";

	public static final String TYPE_RETURNNOTALLOW = "com.fenmevio.qh.returnnotallow";

	public static final String WHO_BODY = "whoBody";

	public static final String TYPE_RETURNBYE = "com.fenmevio.qh.returnbye";

	/** Held only by apps signed as this one: the call screens' receivers take broadcasts from them alone. */
	public static final String PERMISSION = "com.fenmevio.qh.permission.VIDEO";
	@Override
	public void onReceive(Context context, Intent intent) {
		Body body = (Body) intent.getSerializableExtra(VideoReceiver.class.getSimpleName());
		String value = XmppBase64.dencodeBody(body.value);
		// Clearing the flag means only the one broadcast that finds it set is skipped; the next
		// broadcast is handled normally.
		if(FtWindowUI.isReturn){
			FtWindowUI.isReturn = false;
		}else if(value.equals("request")||value.equals("validated")){
			Log.i("One", "接收请求视频");
			Intent intent2 = new Intent(context, VideoReceiveUI.class);
			intent2.putExtra(WHO_BODY, body);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					 Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent2);
		}else if(value.equals("returnAllow")){
            // The package restriction keeps these reply broadcasts inside this app.
            Intent intent2 = new Intent();
            intent2.setAction(TYPE_RETURNALLOW);
            intent2.putExtra(WHO_BODY, body);
            intent2.setPackage(UI.getContext().getPackageName());
            UI.getContext().sendBroadcast(intent2);
		} else if (value.equals("returnbye")) {
			Intent intent2 = new Intent();
            intent2.setAction(TYPE_RETURNBYE);
            intent2.putExtra(WHO_BODY, body);
            intent2.setPackage(UI.getContext().getPackageName());
            UI.getContext().sendBroadcast(intent2);
		} else if (value.equals("returnNotAllow")) {
			Intent intent2 = new Intent();
            intent2.setAction(TYPE_RETURNNOTALLOW);
            intent2.putExtra(WHO_BODY, body);
            intent2.setPackage(UI.getContext().getPackageName());
            UI.getContext().sendBroadcast(intent2);
		}
	}
}
