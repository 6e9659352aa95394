/*
 * Runs connect() then login() off the main thread on the first XmppManager passed. The outcome
 * becomes one of three result codes.
 */
package com.fenmevio.qh.xmpp;

import android.os.AsyncTask;
import android.os.RemoteException;

public class XmppLoginAsyncTask extends AsyncTask<XmppManager, Void, Integer>{

	public static final int LOGIN_OK = 1;
	public static final int LOGIN_ERROR = 2;
	public static final int CONNECTION_ERROR = 3;
	
	@Override
	protected Integer doInBackground(XmppManager... params){
		XmppManager client = params[0];
		try {
			if (client.connect()) {
				if (client.login()) {
					return LOGIN_OK;
				} else {
					return LOGIN_ERROR;
				}
			} else {
				return CONNECTION_ERROR;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		// Reached only after a RemoteException, which counts as a connection error.
		return CONNECTION_ERROR;
	}
}
