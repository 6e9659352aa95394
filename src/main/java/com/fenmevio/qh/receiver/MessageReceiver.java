/*
 * Handles push callbacks from the Xiaomi push SDK and turns the JSON content of each notification
 * into screen launches or in-app broadcasts chosen by its skipPage value. When a notification
 * arrives while the keyguard is locked or FtWindowUI is on top, chat, order and alert items are
 * queued in the static mList and FtWindowUI is started or told to refresh. Other items trigger
 * "base.dialog" or auction broadcasts. A click can first bring the app up through GuidanceUI and
 * then sends similar broadcasts. Command and register results record the registration id, alias,
 * topic and accepted time window, and the id is kept in preferences after the first successful
 * registration.
 */
package com.fenmevio.qh.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevio.qh.AuctionUI;
import com.fenmevio.qh.FtWindowUI;
import com.fenmevio.qh.GuidanceUI;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.FtMessageBean;
import com.fenmevio.qh.bean.MPushModel;
import com.fenmevio.qh.utils.PreferencesUtil;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.UI;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * PushMessageReceiver 是个抽象类，该类继承了 BroadcastReceiver。 <br>
 */
@SuppressLint("NewApi")
public class MessageReceiver extends PushMessageReceiver {
	
	/**
	 * Static so other classes can read the registration id without holding this receiver; written
	 * by onCommandResult and onReceiveRegisterResult.
	 */
	public static String mRegId;
	/**
	 * The message callbacks overwrite these; a non-empty topic wins, and the alias is only taken
	 * when the topic is empty.
	 */
	private String mTopic;
	private String mAlias;
	private String mMessage;
	private String mCommand;
	private String mStartTime;
	private String mEndTime;
	private String mReason;
	private long mResultCode = -1;
    /**
     * Static list shared by every instance. Chat-type pushes are grouped into one FtMessageBean
     * per sender jid, while order and alert pushes add one entry each; no method here removes
     * entries.
     */
    public static List<FtMessageBean> mList=new ArrayList<FtMessageBean>();
    /**
     * Scratch state for onNotificationMessageArrived: isAdd is reset to false for each chat-type
     * push and records whether an existing sender entry took the text.
     */
    FtMessageBean msgModel;
	Boolean isAdd;

	
	/**
	 * 接收服务器发来的消息（通过命令发送消息）
	 */
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
	   // Pass-through messages are only recorded here; no screen or broadcast follows.
	   mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	/**
	 * 这里通知栏提示消息信息被点击的时候触发，我们可以用过打开一个Activity实现页面的跳转，
	 * 也可以用来处理一些应用逻辑。
	 */
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		mMessage =message.getContent();
		// Only a non-null content is parsed; its skipPage field selects one of the branches below.
		if(mMessage!=null){
		    MPushModel pushModel=GsonUtil.jsonToBean(mMessage,MPushModel.class);

			// If none of the first 20 running tasks has this app's activity on top, GuidanceUI is
			// started in a new task before the page-specific broadcasts.
			if (!isRunningForeground(context)) {
				Intent i = new Intent(context, GuidanceUI.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				// Blocks this callback's thread for 3 seconds after starting GuidanceUI and before
				// the broadcasts below are sent.
				SystemClock.sleep(3000);
			}
		    	// Chat-type pages send the alert action with changeIndex 1; order, userdetail and
		    	// webview pages send nothing.
		    	if (pushModel.skipPage.equals("chat")||
                        pushModel.skipPage.equals("voice")||
		    		    pushModel.skipPage.equals("image")||pushModel.skipPage.equals("video")||pushModel.skipPage.equals("voice_chat")||pushModel.skipPage.equals("card")) {
			
		          Intent intent = new Intent();
		          intent.setAction("com.fenmevio.qh.receiver.MessageReceiver.alert");
		          intent.putExtra("changeIndex",1);
		          context.sendBroadcast(intent);
	
		
			}else if(pushModel.skipPage.equals("order")||pushModel.skipPage.equals("userdetail")||pushModel.skipPage.equals("webview")){
		
			}else if (pushModel.skipPage.equals("alert")) {
                // isshow 1 and 2 both send the bare alert action and then a package-scoped
                // base.dialog whose type equals isshow and whose skiptype is 1; any other isshow
                // sends nothing.
                if (pushModel.isshow == 1) {
                    Intent intent = new Intent();
                    intent.setAction("com.fenmevio.qh.receiver.MessageReceiver.alert");
                    context.sendBroadcast(intent);
                    intent = new Intent();
                    intent.setAction("base.dialog");
                    intent.putExtra("type", 1);
                    intent.putExtra("skiptype", 1);
                    intent.putExtra("pushModel",pushModel);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } else if (pushModel.isshow == 2) {

                    Intent intent = new Intent();
                    intent.setAction("com.fenmevio.qh.receiver.MessageReceiver.alert");
                    context.sendBroadcast(intent);

                    intent = new Intent();
                    intent.setAction("base.dialog");
                    intent.putExtra("skiptype", 1);
                    intent.putExtra("pushModel",pushModel);
                    intent.putExtra("type", 2);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

		    }else if (pushModel.skipPage.equals("auctionList")) {
                Log.i("One",pushModel.toString());
		    	// isshow is set to 1 just before the test, so this page sends the base.dialog
		    	// broadcast with type 1 and skiptype 2.
		    	pushModel.isshow=1;
		    	if(pushModel.isshow==1){
		    		Intent intent = new Intent();
				   	intent.setAction("base.dialog");
				   	intent.putExtra("type",1);
				   	intent.putExtra("skiptype",2);
				   	intent.putExtra("pushModel",pushModel);
				   	intent.setPackage(context.getPackageName());
				   	context.sendBroadcast(intent);
		    	}else if(pushModel.isshow==2){
					Intent intent = new Intent();
					intent.setAction("base.dialog");
					intent.putExtra("pushModel",pushModel);
					intent.putExtra("type",2);
					intent.putExtra("skiptype",2);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}else {
					Intent intent = new Intent();
					intent.setAction("base.auction");
					context.sendBroadcast(intent);
		    	}
		    }
		}
		// Topic or alias is recorded after handling, and also when the content was null.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}


	/**
	 * Reads the process list through UI.getContext() rather than a passed context; it returns true
	 * only when a process whose name equals the package name has IMPORTANCE_FOREGROUND, and false
	 * when the list is null.
	 */
	public  boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) UI
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = UI.getContext()
				.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	/**
	 * onNotificationMessageArrived 是表示在收到对应的消息之后触发. <br>
	 * 而 onNotificationMessageClicked 是表示在点击对应的消息之后触发.
	 */

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		// The description is the human-readable text stored in mList, while getContent() carries
		// the JSON parsed into MPushModel.
		String content= message.getDescription();
	    mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		
		PowerManager pm = (PowerManager) UI.getContext()
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; it is released
		// right away, so no wake lock stays held after this call.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		wl.acquire();
		wl.release();

        if(mMessage!=null){
		    MPushModel pushModel=GsonUtil.jsonToBean(mMessage,MPushModel.class);
		    // Chat, voice, image, video, voice_chat and card pushes are queued only while the
		    // keyguard is locked or FtWindowUI is the current activity; otherwise nothing happens
		    // for them.
		    if(pushModel.skipPage.equals("chat")||pushModel.skipPage.equals("voice")||
                    pushModel.skipPage.equals("image")||pushModel.skipPage.equals("video")||pushModel.skipPage.equals("voice_chat")
                    ||pushModel.skipPage.equals("card")){
				isAdd=false;
				KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
				if(km.inKeyguardRestrictedInputMode()||AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
					// The timestamp is stored as text, e.g. "2020-01-31 18:05:09"; for a grouped
					// sender it is replaced by the time of the latest push.
					SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String data=myFmt2.format(new Date());
					if(mList.size()>0){

						// Example: two pushes from the same from_user_jid produce one entry whose
						// cList holds both descriptions and whose time is the second push's time.
						// A new jid falls through to a new entry.
						for(int i=0;i<mList.size();i++){
							if(pushModel.from_user_jid.equals(mList.get(i).jid)){
								mList.get(i).cList.add(content);
								mList.get(i).time=data;
								isAdd=true;
								break;
							}
						}

						if(!isAdd){
							msgModel=new FtMessageBean();
							msgModel.cList=new ArrayList<String>();
							msgModel.jid=pushModel.from_user_jid;
							msgModel.time=data;
							msgModel.cList.add(content);
							mList.add(msgModel);
						}

					}else {
						msgModel=new FtMessageBean();
						msgModel.cList=new ArrayList<String>();
						msgModel.jid=pushModel.from_user_jid;
						msgModel.time=data;
						msgModel.cList.add(content);
						mList.add(msgModel);

					}
					// FtWindowUI on top while locked is finished and started again. FtWindowUI on
					// top while unlocked is sent its ACTION_NAME broadcast to refresh. Locked with
					// another screen on top starts FtWindowUI in a new task.
					if(AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
						if(km.inKeyguardRestrictedInputMode()){
							AppManager.getAppManager().finishActivity(FtWindowUI.class);
							Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UI.getContext().startActivity(intent);
						}else{
							Intent mIntent = new Intent(FtWindowUI.ACTION_NAME);
							UI.getContext().sendBroadcast(mIntent);
						}
					}else{
						if(km.inKeyguardRestrictedInputMode()){
							Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UI.getContext().startActivity(intent);
						}
					}

				}

			}else if(pushModel.skipPage.equals("order")){
				// Order pushes always get their own entry, with the text in orderContent and an
				// empty cList, so they are never merged by jid.
				KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
				if(km.inKeyguardRestrictedInputMode()||AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
					SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String data=myFmt2.format(new Date());
					msgModel=new FtMessageBean();
					msgModel.cList=new ArrayList<String>();
					msgModel.jid=pushModel.from_user_jid;
					msgModel.orderContent=content;
					msgModel.time=data;
					mList.add(msgModel);
				}
				if(AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
					if(km.inKeyguardRestrictedInputMode()){
						AppManager.getAppManager().finishActivity(FtWindowUI.class);
						Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UI.getContext().startActivity(intent);
					}else{
						Intent mIntent = new Intent(FtWindowUI.ACTION_NAME);
						UI.getContext().sendBroadcast(mIntent);
					}
				}else{
					if(km.inKeyguardRestrictedInputMode()){
						Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UI.getContext().startActivity(intent);
					}
				}
			}else if(pushModel.skipPage.equals("userdetail")||pushModel.skipPage.equals("webview")){

			}else if (pushModel.skipPage.equals("alert")) {
				// Alert entries take their text from pushModel.msg and carry the sender nickname
				// but no jid.
				KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		        if(km.inKeyguardRestrictedInputMode()||AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
		        	SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String data=myFmt2.format(new Date());
					msgModel=new FtMessageBean();
					msgModel.cList=new ArrayList<String>();
					msgModel.orderContent=pushModel.msg;
			        msgModel.time=data;
			        msgModel.nickname=pushModel.nickname;
					mList.add(msgModel);
					if(AppManager.getAppManager().currentActivity() instanceof FtWindowUI){
						if(km.inKeyguardRestrictedInputMode()){
							AppManager.getAppManager().finishActivity(FtWindowUI.class);
							Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UI.getContext().startActivity(intent);
						}else{
							Intent mIntent = new Intent(FtWindowUI.ACTION_NAME);
							UI.getContext().sendBroadcast(mIntent);
						}
					}else{
						if(km.inKeyguardRestrictedInputMode()){
							Intent intent= new Intent(UI.getContext(), FtWindowUI.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UI.getContext().startActivity(intent);
						}
					}
		        }else {
		        	// Unlocked with FtWindowUI not on top, an alert becomes a base.dialog
		        	// broadcast, but only when isAppOnForeground() confirms the app process is in
		        	// the foreground.
		        	if (pushModel.isshow == 1) {
		        		if(isAppOnForeground()){				
		        			Intent intent = new Intent();
		                	intent.setAction("base.dialog");
		                	intent.putExtra("type",1);
		                	intent.putExtra("skiptype",1);
		                	intent.putExtra("pushModel",pushModel);
		                	intent.setPackage(context.getPackageName());
		                	context.sendBroadcast(intent);
		        		}
					}else if (pushModel.isshow == 2) {
						if(isAppOnForeground()){
							Intent intent = new Intent();
		        			intent.setAction("base.dialog");
		        			intent.putExtra("skiptype",1);
		        			intent.putExtra("pushModel",pushModel);
							intent.putExtra("type",2);
		        			intent.setPackage(context.getPackageName());
		        			context.sendBroadcast(intent);
						}
					} 
		        }
		        
			}else if (pushModel.skipPage.equals("auctionList")&&BaseUI.isActive==true) {
		    	if(pushModel.isshow==1){
		    				    			
		        	Intent intent = new Intent();
		        	intent.setAction("base.dialog");
		        	intent.putExtra("type",1);
		        	intent.putExtra("skiptype",2);
		        	intent.putExtra("pushModel",pushModel);
		        	intent.setPackage(context.getPackageName());
		        	context.sendBroadcast(intent);
		        	
		    	}else if(pushModel.isshow==2){
		    		
		    		Intent intent = new Intent();
		        	intent.setAction("base.dialog");
		        	intent.putExtra("pushModel",pushModel);
					intent.putExtra("type",2);
		        	intent.putExtra("skiptype",2);
		        	intent.setPackage(context.getPackageName());
		        	context.sendBroadcast(intent);
		    		
		    	}else {
		    		// When isshow is neither 1 nor 2, an open AuctionUI is told to refresh; any
		    		// other screen gets the base.auction broadcast instead.
		    		if(AppManager.getAppManager().currentActivity() instanceof AuctionUI){			    			
		        		Intent intent = new Intent();
		            	intent.setAction("auction.refesh");
		            	context.sendBroadcast(intent);
		    		}else{		    		
		    			Intent intent = new Intent();
		    			intent.setAction("base.auction");
		    			context.sendBroadcast(intent);
		    		}
		    	}
		    }
		}

	}



	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists yield null for the absent arguments rather than
		// throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Each command's values are stored only when the result code is 0; failed commands leave
		// the fields unchanged.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			} 
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			} 
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			} 
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			} 
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			} 
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// accept-time carries two arguments, the start and end of the accepted push
				// window.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			} 
		}
	}


	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
                // A saved regid takes precedence: after the first success stores cmdArg1, later
                // successful registrations keep the stored value even if the SDK reports a
                // different id.
                if (PreferencesUtil.isHaveKey("regid")) {
                    mRegId = PreferencesUtil.getUserInfo("regid");
                }else{
                    mRegId = cmdArg1;
                    PreferencesUtil.saveUserInfo("regid", mRegId);
                }
                Log.i("One", "mRegId:"+mRegId);
            }
		}
	}

	/**
	 * Scans at most 20 running tasks and returns true at the first one whose top activity belongs
	 * to this package; tasks with an empty package name are skipped.
	 */
	public boolean isRunningForeground(Context context) {
		boolean ishave = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskList = manager
				.getRunningTasks(20);
		for (int i = 0; i < taskList.size(); i++) {
			if (!TextUtils.isEmpty( taskList.get(i).topActivity.getPackageName())){
				 ishave = taskList.get(i).topActivity.getPackageName()
					      .equals(context.getPackageName());
					Log.i("topname",
						       taskList.get(i).topActivity.getPackageName()
						        + context.getPackageName());
					if (ishave)
					     return true;
			}
			  
		}
		return false;
	}

}
