// Stand-in for JPush (not served): the app's push receiver base. A broadcast with ACTION_RECEIVE_MESSAGE
// and the EXTRA_* extras (what the push service sends for a custom message) becomes onMessage.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        CustomMessage message = new CustomMessage();
        message.messageId = intent.getStringExtra(EXTRA_MSG_ID);
        message.message = intent.getStringExtra(EXTRA_MESSAGE);
        message.extra = intent.getStringExtra(EXTRA_EXTRA);
        message.title = intent.getStringExtra(EXTRA_TITLE);
        message.contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
