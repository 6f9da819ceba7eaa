/*
 * Handles JPush broadcasts by their action string. Registration, custom message and notification
 * arrival are only logged. When a notification is tapped, the extras JSON is read, and an http or
 * https url in it opens WebActivity with that url and a title. Any other action is logged together
 * with its action name.
 */
package com.quaberel.xigua.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quaberel.xigua.ui.activity.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The manager is fetched on the first broadcast only, then kept on this receiver instance.
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            Log.i("TAG", "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            Log.i("TAG", "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            Log.i("TAG", "接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            Log.i("TAG", "用户点击打开了通知");

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                JSONObject extrasJson = new JSONObject(extra);
                // getString throws JSONException when a key is absent, so the catch below also
                // covers extras that lack url or title; in that case no activity starts. After
                // trimming, startsWith("http") accepts both http and https.
                if (extrasJson.getString("url") != null
                        && extrasJson.getString("url").trim().startsWith("http")) {
                    // The untrimmed value is passed on, not the trimmed one checked above.
                    String url = extrasJson.getString("url");

                    Intent intentWeb = new Intent(context, WebActivity.class);
                    // These extra keys are the same ones AboutUsActivity uses when it opens
                    // WebActivity.
                    intentWeb.putExtra("INTENT_WEB_URL", url);
                    if (extrasJson.getString("title") != null) {
                        intentWeb.putExtra("INTENT_WEB_TITLE", extrasJson.getString("title"));
                    }
                    // A receiver context is not an activity, so a new task is required
                    intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentWeb);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("TAG", "Unhandled intent - " + intent.getAction());
        }
    }
}
