/*
 * Pop-up that wakes the screen over the lock screen, rings, and lists the pending messages held in
 * MessageReceiver's static list. Other code refreshes it by broadcasting ACTION_NAME, which only
 * redraws that shared list. Tapping a message closes the pop-up if it is on top and removes the
 * message. While isActive is false, the tap also sets it and calls checkUsers. Back and lock close
 * the pop-up as well.
 */
package com.fenmevio.qh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenmevio.qh.adapter.MessageAdapter2;
import com.fenmevio.qh.aidl.IDevicePolicyManager;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.receiver.MessageReceiver;
import com.fenmevio.qh.utils.PlayUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.AppManager;

public class FtWindowUI extends BaseUI {

	
	@ViewInject(R.id.uwant_list)
    private ListView mListView;

    private MessageAdapter2 mAdapter;

    /**
     * The broadcast action is the class's simple name, so senders must use the same string for the
     * receiver below to match.
     */
    public static String ACTION_NAME = FtWindowUI.class.getSimpleName();
    
	IDevicePolicyManager mService;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_NAME)){
            	mAdapter.notifyDataSetChanged();
            }
        }
    };
    
	@Override
	protected void initView() {
		// 在锁屏上显示、点亮并保持屏幕常亮
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ui_ftwindow);
		ViewUtils.inject(this);
		isReturn = true;
		PlayUtils.ring();
	}

	@Override
	protected void initData() {
		// The adapter is given MessageReceiver.mList, the same list the click handler removes from
		// and the broadcast refresh redraws.
		mAdapter = new MessageAdapter2(mContext, MessageReceiver.mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Finishes only when this pop-up is the top activity tracked by AppManager, so a
				// tap never closes some other screen.
				if(AppManager.getAppManager().currentActivity().getClass() == FtWindowUI.this.getClass()){
					AppManager.getAppManager().finishActivity();
				}
				MessageReceiver.mList.remove(position);
				
				// isActive guards checkUsers, so it runs once until something resets the flag.
				if(!isActive){
					isActive = true;
					FtWindowUI.this.checkUsers();
				}
			}
		});
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}
	
	/**
	 * Takes a View so it can be wired as a click handler; it just closes the current activity.
	 */
	public void lock(View view){
		AppManager.getAppManager().finishActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through AppManager; every key, back included, is reported as
		// unhandled by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
		}
		return false;
	}
}
