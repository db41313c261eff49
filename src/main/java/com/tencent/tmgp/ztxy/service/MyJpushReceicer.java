/*
 * Receives JPush custom messages and reads their extra JSON into the nested Type bean with Gson. A
 * message of type "3" becomes a sticky force-logout event on the default EventBus, carrying the
 * message text.
 */
package com.tencent.tmgp.ztxy.service;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.util.Constants;

import org.greenrobot.eventbus.EventBus;

public class MyJpushReceicer extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        //类型3 :单设备登录判断—-是否显示弹框
        String extraJson = customMessage.extra;
        Gson gson = new Gson();
        // Gson returns null for a null or empty extra, and the check below turns that into an
        // early return.
        Type type = gson.fromJson(extraJson, Type.class);
        if (type == null || type.getType() == null) {
            return;
        }
        switch(type.getType()) {
            case "3":
                // Posted sticky so that a subscriber that registers after the push still receives
                // the latest force-logout event; any type other than "3" is ignored.
                EventBus.getDefault().postSticky(new Evnet(Constants.EVENT_FORCE_LOGOUT, type.getMsg()));
                break;
        }
    }

    public static class Type {
        private String type;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
