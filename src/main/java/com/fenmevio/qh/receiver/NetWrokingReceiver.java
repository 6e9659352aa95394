/*
 * Converts a connectivity change into an app broadcast carrying "yaner" as "1" when the active
 * network is connected and "0" otherwise. The broadcast goes out through HomeFragment.homeContext
 * and is dropped while that context is null.
 */
package com.fenmevio.qh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmevio.qh.fragment.HomeFragment;

public class NetWrokingReceiver extends BroadcastReceiver {

	/**
	 * Action that HomeFragment's side listens for; it is the class's own qualified name.
	 */
	private final String ACTION_NAME="com.fenmevio.qh.receiver.NetWrokingReceiver";

	@Override
	public void onReceive(Context context, Intent arg1) {
		ConnectivityManager manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (manager != null) {
	        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	        Intent mIntent = new Intent(ACTION_NAME);
			// A null active network, as in airplane mode, counts as disconnected and sends "0".
			if(networkInfo != null && networkInfo.isConnected()){
				mIntent.putExtra("yaner", "1");
			}else{
				mIntent.putExtra("yaner", "0");
			}
			if (HomeFragment.homeContext!=null) {
				HomeFragment.homeContext.sendBroadcast(mIntent);
			}
	            

	        }
	}

}
