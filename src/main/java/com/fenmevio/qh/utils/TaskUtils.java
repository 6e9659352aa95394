/*
 * Reports task-system events to the server at most once per key. Each public method builds a key
 * from the logged-in user's jid and calls getIsDoTask. The server call goes through
 * BaseApplication only when that key has not yet been recorded in the task's own preferences file.
 */
package com.fenmevio.qh.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevio.qh.base.BaseApplication;
import com.fenmevio.qh.bean.Doing;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.MyFragment;
import com.lanlavia.lib.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 任务统计
 */
public class TaskUtils {
    /**
     * Each constant names a separate preferences file, so the same key string can be tracked
     * independently for each task.
     */
    private static final String Task_Login = "task_everyday_login";
    private static final String TASK_CHAT_1 = "task_id_add_chat_1";
    private static final String TASK_EVALUATION = "task_step_evaluation";
    private static final String TASK_FRIEND1 = "task_add_friend1";
    private static final String TASK_FRIEND10 = "task_add_friend10";

    @SuppressLint("SimpleDateFormat")
    public static void isTaskEverydayLogin(Context context) {
        // 当前登录用户的账号
        String jid = User.getInstance().jid;
        if (!StringUtils.isEmpty(jid)) {
            Date currentDate = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
            String startTime = df.format(currentDate);
            // The key starts with the day as yyyyMMdd, then "jid" and the jid. A new day gives a
            // new key, so the login report fires at most once per day per user.
            String key = startTime + "jid" + jid;
            if (getIsDoTask(context, Task_Login, key, jid)) {
                // 每日登录记录
                BaseApplication.httpTaskLoginrecord(Doing.TASK_ID_LOGIN, Doing.TASK_STEP_LOGIN, "每月登录20次");
            }
        }
    }

    /**
     * 任务系统 参与聊天
     */
    public static void isHttpTaskChat_1(Context context) {
        // 当前登录用户的账号
        String jid = User.getInstance().jid;
        // This key has no date, so the chat report fires once per user for as long as the stored
        // entry remains. The evaluation and friend tasks below work the same way.
        String key = "jid" + jid;

        if (getIsDoTask(context, TASK_CHAT_1, key, jid)) {
            // 聊天消息
            BaseApplication.httpTask(Doing.TASK_ID_ADD_CHAT_1, Doing.TASK_STEP_CHAT_ONCE, "参与聊天");
        }
    }

    /**
     * 任务系统 评价订单
     */
    public static void isHttpTaskEvaluate_1(Context context) {
        String jid = User.getInstance().jid;
        String key = "jid" + jid;

        if (getIsDoTask(context, TASK_EVALUATION, key, jid)) {
            // 评价订单
            BaseApplication.httpTask(Doing.TASK_ID_BUY, Doing.TASK_STEP_EVALUATION, "评价订单");
        }
    }

    /**
     * 任务系统 与1名用户成为好友
     */
    public static void isHttpTaskAddFriend_1(Context context) {
        String jid = User.getInstance().jid;
        String key = "jid" + jid;

        if (getIsDoTask(context, TASK_FRIEND1, key, jid)) {
            BaseApplication.httpTask(Doing.TASK_ID_ADD_Friend_1, Doing.TASK_STEP_FRIEND1, "与1名用户成为好友");
        }
    }

    /**
     * 任务系统 与10名用户成为好友
     */
    public static void isHttpTaskAddFriend_10(Context context) {
        String jid = User.getInstance().jid;
        String key = "jid" + jid;

        if (getIsDoTask(context, TASK_FRIEND10, key, jid)) {
            BaseApplication.httpTask(Doing.TASK_ID_ADD_Friend_10, Doing.TASK_STEP_FRIEND10, "与10名用户成为好友");
        }
    }

    /**
     * Returns false for an empty jid. Otherwise it returns true only when the stored value under
     * key differs from jid. In that case it stores jid, sets MyFragment.taskFinish, and returns
     * true, so a second call with the same key returns false.
     */
    private static boolean getIsDoTask(Context activity, String sp, String key, String jid) {
        SharedPreferences shdp = activity.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (!StringUtils.isEmpty(jid)) {
            String loginAccount = shdp.getString(key, "");//第二个参数是获取的为空时返回的值
            if (StringUtils.isEmpty(loginAccount)
                    || !loginAccount.equals(jid)) {
                shdp.edit().putString(key, jid).commit();//保存
                MyFragment.taskFinish = true;
                return true;
            }
        }
        return false;
    }
}
