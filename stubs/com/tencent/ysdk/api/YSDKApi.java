// Stand-in for Tencent YSDK (not served). It plays the device's QQ and WeChat apps and YSDK itself:
// login answers at once with a login record for the platform (open_id kept per platform, fresh tokens
// per login), kept in the app's SharedPreferences as YSDK keeps its own; recharge answers unpaid.
// Answers reach the listeners on the main looper, as the SDK delivers them.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.security.SecureRandom;
import java.util.HashMap;

public class YSDKApi {

    /** Intent extra (an ePlatform value) with which QQ or WeChat wakes the app, read by handleIntent. */
    public static final String EXTRA_WAKEUP_PLATFORM = "ysdk_wakeup_platform";

    // flag values as the app's YSDKCallback reads them
    private static final int FLAG_SUCC = 0;
    private static final int FLAG_NOT_LOGGED_IN = 3100;
    private static final int WAKEUP_NEED_LOGIN = 3301;
    private static final int WAKEUP_SAME_ACCOUNT = 3302;
    private static final int WAKEUP_DIFF_ACCOUNT = 3303;

    private static final String PREFS = "ysdk_login_record";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Context appContext;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener registerWindowCloseListener;
    private static boolean antiAddictLogEnable;
    private static ePlatform wakeupPlatform = ePlatform.None;

    public static void onCreate(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        registerWindowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnable = enable;
    }

    /** QQ and WeChat count as installed on this device. */
    public static boolean isPlatformInstalled(ePlatform platform) {
        return platform == ePlatform.QQ || platform == ePlatform.WX;
    }

    public static void login(ePlatform platform) {
        SharedPreferences sp = prefs();
        String openIdKey = "open_id_" + platform.val();
        String openId = sp.getString(openIdKey, null);
        if (openId == null) {
            openId = randomHex(16);
        }
        sp.edit()
                .putString(openIdKey, openId)
                .putInt("platform", platform.val())
                .putString("open_id", openId)
                .putString("access_token", randomHex(16))
                .putString("pay_token", platform == ePlatform.QQ ? randomHex(16) : "")
                .putString("refresh_token", platform == ePlatform.WX ? randomHex(16) : "")
                .putString("pf", "desktop_m_" + platform.name().toLowerCase())
                .putString("pf_key", randomHex(16))
                .apply();
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        UserListener listener = userListener;
        if (listener != null) {
            post(() -> listener.OnLoginNotify(ret));
        }
    }

    /** Fills ret with the current login record and returns its platform (0 when nobody is logged in). */
    public static int getLoginRecord(UserLoginRet ret) {
        SharedPreferences sp = prefs();
        int platform = sp.getInt("platform", ePlatform.None.val());
        ret.platform = platform;
        if (platform == ePlatform.None.val()) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
            ret.open_id = "";
            ret.pf = "";
            ret.pf_key = "";
            ret.setTokens("", "", "");
            return platform;
        }
        ret.flag = FLAG_SUCC;
        ret.msg = "success";
        ret.open_id = sp.getString("open_id", "");
        ret.pf = sp.getString("pf", "");
        ret.pf_key = sp.getString("pf_key", "");
        ret.setTokens(sp.getString("access_token", ""), sp.getString("pay_token", ""),
                sp.getString("refresh_token", ""));
        return platform;
    }

    /** Answers the profile of the user logged in on that platform (one person). */
    public static void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        SharedPreferences sp = prefs();
        UserRelationRet ret = new UserRelationRet();
        ret.platform = platform.val();
        if (sp.getInt("platform", ePlatform.None.val()) != platform.val()) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
        } else {
            ret.flag = FLAG_SUCC;
            ret.msg = "success";
            PersonInfo person = new PersonInfo();
            person.openId = sp.getString("open_id", "");
            person.userId = person.openId;
            person.nickName = (platform == ePlatform.QQ ? "QQ用户" : "微信用户") + person.openId.substring(0, 6);
            person.country = "中国";
            ret.persons.add(person);
        }
        post(() -> listener.OnRelationNotify(ret));
    }

    public static void logout() {
        prefs().edit()
                .remove("platform")
                .remove("open_id")
                .remove("access_token")
                .remove("pay_token")
                .remove("refresh_token")
                .remove("pf")
                .remove("pf_key")
                .apply();
        wakeupPlatform = ePlatform.None;
    }

    /**
     * A wake-up by QQ or WeChat (intent extra EXTRA_WAKEUP_PLATFORM) is compared with the login record and
     * answered through OnWakeupNotify: 3301 nobody logged in, 3302 same platform, 3303 another platform.
     */
    public static void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_WAKEUP_PLATFORM)) {
            return;
        }
        int woken = intent.getIntExtra(EXTRA_WAKEUP_PLATFORM, ePlatform.None.val());
        int current = prefs().getInt("platform", ePlatform.None.val());
        WakeupRet ret = new WakeupRet();
        ret.platform = woken;
        if (current == ePlatform.None.val()) {
            ret.flag = WAKEUP_NEED_LOGIN;
            ret.msg = "need login";
        } else if (current == woken) {
            ret.flag = WAKEUP_SAME_ACCOUNT;
            ret.msg = "same account";
        } else {
            ret.flag = WAKEUP_DIFF_ACCOUNT;
            ret.msg = "diff account";
            wakeupPlatform = ePlatform.getEnum(woken);
        }
        UserListener listener = userListener;
        if (listener != null) {
            post(() -> listener.OnWakeupNotify(ret));
        }
    }

    /** After a 3303 wake-up: true logs in with the platform that woke the app, false keeps the current user. */
    public static boolean switchUser(boolean switchToLaunchUser) {
        ePlatform platform = wakeupPlatform;
        wakeupPlatform = ePlatform.None;
        if (switchToLaunchUser && platform != ePlatform.None) {
            login(platform);
            return true;
        }
        return false;
    }

    /** The role report goes to Tencent's servers, which no run here reaches: nothing leaves the device. */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long fight, long userLevel, long vipLevel, HashMap<String, String> params) {
    }

    /** Answers unpaid: the user cancels in the Midas page. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ysdkExtInfo = ysdkExtInfo;
        if (getLoginRecord(new UserLoginRet()) == ePlatform.None.val()) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
        } else {
            ret.ret = 0;
            ret.flag = FLAG_SUCC;
            ret.payState = PayRet.PAYSTATE_PAYCANCEL;
            ret.msg = "用户取消支付";
        }
        post(() -> listener.OnPayNotify(ret));
    }

    private static SharedPreferences prefs() {
        if (appContext == null) {
            throw new IllegalStateException("YSDKApi.onCreate must be called first");
        }
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
