/*
 * Handles callbacks from the Aliyun push SDK. A notification whose systemid is 7 is rebroadcast
 * with action "android.intent.action.progress" and extras type=7 and haveNew=true; other systemids
 * do nothing further. A message always opens InformationActivity in a new task, carrying a student
 * number from the JSON content when its school prefix matches the stored schoolCode, or "-1" when
 * the content holds either failure marker. The opened and removed callbacks only delegate to the
 * SDK.
 */
package com.evtato.hqb.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.evtato.hqb.activity.InformationActivity;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 阿里云推送
 */
public class ALiYunReceiver extends MessageReceiver {

    /**
     * 推送通知的回调方法
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);
        Intent intent = new Intent();
        // A missing or non-numeric systemid makes Integer.valueOf throw NumberFormatException,
        // which this method does not catch.
        int systemid= Integer.valueOf(extraMap.get("systemid"));
        switch (systemid){
            case 7:
                  intent.setAction("android.intent.action.progress");
                  intent.putExtra("type",7);
                  intent.putExtra("haveNew",true);
                  //业务名称
                final Map<String, Object> chage = new HashMap<>();
                  chage.put("business"+extraMap.get("business"),extraMap.get("business"));
                context.sendBroadcast(intent);
                  break;
            default:
                break;
        }
    }

    /**
     * 收到消息的回调方法
     *
     * @param context
     * @param cPushMessage
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {

        Log.i("info",cPushMessage.getContent());
        Intent intent = new Intent(context,InformationActivity.class);
        try {
            // Content holding either marker is not parsed as JSON and marks the student as "-1".
            if (cPushMessage.getContent().contains("失败") || cPushMessage.getContent().contains("不存在")){
                intent.putExtra("stuno","-1");
            }else {
                JSONObject object = new JSONObject(cPushMessage.getContent());
                String stuno = JSONCatch.parseString("student_key",object);
                // student_key holds a five-character school code, one skipped character, then the
                // student number; e.g. "ABCDE-12345" gives jgid "ABCDE" and stuno "12345". A key
                // shorter than six characters throws StringIndexOutOfBoundsException, which is not
                // caught.
                String jgid = stuno.substring(0,5);
                // When the school code differs, no extras are added but the activity is still
                // started.
                if (SharePreUtils.read(context,"schoolCode").equals(jgid)){
                    intent.putExtra("stuno",stuno.substring(6,stuno.length()));
                    intent.putExtra("userid",JSONCatch.parseString("userid",object));
                }
            }
        } catch (JSONException e) {
            // Invalid JSON leaves the intent without extras; the activity is still launched below.
            e.printStackTrace();
        }
        // A receiver context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        super.onMessage(context, cPushMessage);
    }

    /**
     * 从通知栏打开通知的扩展处理
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        super.onNotificationOpened(context, title, summary, extraMap);
    }

    /**
     * 通知被删除时，收到删除回调
     *
     * @param messageId
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        super.onNotificationRemoved(context, messageId);
    }
}
