package com.fenmevio.qh.base;

import android.app.Application;

import com.fenmevio.qh.bean.Expression;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.db.dbUpdate.UpdateDB;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.utils.PreferencesUtil;
import com.lanlavia.lib.utils.UI;

import org.jivesoftware.smackx.debugger.android.AndroidDebugger;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

	/** 17 expressions and the delete cell fill the three rows of six of one page. */
	private static final int EXPRESSIONS_PER_PAGE = 17;

	@Override
	public void onCreate() {
		super.onCreate();
		UI.init(this);
		// PreferencesUtil's static methods need this instance first.
		new PreferencesUtil(this);
		// The game database must be in place before any GameDao opens it.
		new UpdateDB(this).copyDb("game.sqlite");
		// XmppManager turns Smack's debugger on; this one logs instead of opening a window.
		System.setProperty("smack.debuggerClass", AndroidDebugger.class.getName());
	}

	/** The expressions in pages, each ending with the delete cell (drawable id -1). */
	public static List<List<Expression>> getExpressions() {
		List<List<Expression>> pages = new ArrayList<List<Expression>>();
		List<Expression> all = Expression.expressionList;
		for (int i = 0; i < all.size(); i += EXPRESSIONS_PER_PAGE) {
			List<Expression> page = new ArrayList<Expression>(all.subList(i, Math.min(i + EXPRESSIONS_PER_PAGE, all.size())));
			page.add(new Expression(-1, ""));
			pages.add(page);
		}
		return pages;
	}

	/** Tells the server the push token of this device for the signed-in user ("null" on quit). */
	public static void submitToken(String token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("token", token);
		HttpManager.getInstance().send("https://api.app.example/api/user/token", params, null);
	}

	/** Reports a finished task; the server's answer carries the reward that HttpManager shows. */
	public static void httpTask(int taskId, String key, String title) {
		sendTask("https://api.app.example/api/task/finish", taskId, key, title);
	}

	/** Reports today's login for the monthly login task. */
	public static void httpTaskLoginrecord(int taskId, String key, String title) {
		sendTask("https://api.app.example/api/task/loginrecord", taskId, key, title);
	}

	private static void sendTask(String url, int taskId, String key, String title) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("task_id", String.valueOf(taskId));
		params.addBodyParameter("key", key);
		params.addBodyParameter("title", title);
		HttpManager.getInstance().send(url, params, new MyRequestCallBack<Success>() {

			@Override
			public void onSuccess(Success obj) {
			}

			@Override
			public void onFailure(int error, String msg) {
			}
		});
	}
}
