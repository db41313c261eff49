/*
 * Application subclass that, at process start, initializes the utility, toast, verification,
 * analytics, browser-core and device-identifier libraries and reads gid and member from manifest
 * meta-data. postData then sends those values plus IMEI, MAC address and OAID to an activation
 * endpoint. When the server answers with code 404 and a purely numeric message, the static
 * dataHandler re-runs postData after that many minutes. Each run first clears any pending retry,
 * so at most one is queued.
 */
package com.tencent.tmgp.ztxy;

import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ViewUtils;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    public static String KEY = "YOUR_API_KEY";
    /**
     * Filled from manifest meta-data in onCreate and sent by postData; if postData ran earlier
     * they would go out as empty strings.
     */
    public static String MID = "";
    public static String GID = "";
    public static String JPUSH_APPKEY = "";
    /**
     * Written by postData on each run; OAID falls back to an empty string when the identifier
     * supplier or its OAID is null.
     */
    public static String IMEI = "";
    public static String OAID = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this application with the utility library; postData later obtains its context
        // through Utils.getApp().
        Utils.init(this);
        // Default toast style for the whole app: ARGB 0x99000000 is black at alpha 0x99, behind
        // white text.
        ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#99000000"));
        ToastUtils.getDefaultMaker().setTextColor(Color.WHITE);
        //调用sdk初始化接口
        JVerificationInterface.init(this, (code, result) -> Log.d("sssssssssssss", "code = " + code + " msg = " + result));
        JVerificationInterface.setDebugMode(true);
        // Read before UMConfigure.init because MID is passed there as its channel argument.
        GID = APPUtils.getMetaData(this, "gid");
        MID = APPUtils.getMetaData(this, "member");
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, APPUtils.getMetaData(this, "appkey"), MID, UMConfigure.DEVICE_TYPE_PHONE, "");
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("sssssssss", "onViewInitFinished:" + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);

        // A failure in JLibrary.InitEntry is only printed, so the rest of startup still completes.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postData() {
        // Dropping a pending message 0 means a manual call and a scheduled retry cannot both stay
        // queued.
        if (dataHandler != null) {
            dataHandler.removeMessages(0);
        }
        // The identifier callback is moved onto the UI thread before OAID and IMEI are read and
        // the request is built.
        MdidSdkHelper.InitSdk(Utils.getApp(), true, (supported, idSupplier) -> ViewUtils.runOnUiThread(() -> {
                    OAID = idSupplier == null || idSupplier.getOAID() == null ? "" : idSupplier.getOAID();
                    IMEI = PhoneUtils.getIMEI();
                    PostUtil.Builder(Utils.getApp())
                            .url("/mobile/?ct=Activation&ac=cron")
                            .add("first", IMEI)
                            .add("mid", MID)
                            .add("gid", GID)
                            .add("MAC", DeviceUtils.getMacAddress())
                            .add("OAID", OAID)
                            .setShowLoading(false)
                            .setFailedCallBack((code, message) -> {
                                // a 404 with a numeric message means: retry after that many minutes
                                if ("404".equals(code) && isNumeric(message)) {
                                    // Example: message "5" gives 5 * 60 * 1000 = 300000 ms, after
                                    // which dataHandler calls postData again.
                                    int time = Integer.parseInt(message);
                                    dataHandler.sendEmptyMessageDelayed(0, time * 60 * 1000);
                                } else {
                                    LogUtils.e("上传失败:" + code);
                                }
                            })
                            .post(data -> {

                            });
                }
        ));


    }

    /**
     * Returns true only for a non-empty string in which no character fails Character.isDigit. The
     * scan runs from the last character to the first.
     */
    public static boolean isNumeric(String str) {
        if (str.isEmpty()) {
            return false;
        }
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its what value, starts a fresh postData run, which may in
            // turn schedule the next retry.
            postData();
        }
    };
}
