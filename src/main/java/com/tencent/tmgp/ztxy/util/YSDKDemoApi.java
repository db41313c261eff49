/*
 * Handles YSDK login-state and anti-addiction callbacks and reports their outcomes to the screens
 * as Evnet posts on the default EventBus. userLoginSuc reads the stored login record and maps its
 * platform to event code 5, 6 or 7, and only logs when no platform matches. choseUserToLogin asks,
 * through a dialog on the top activity, whether to switch to the account that launched the game.
 * Past the splash screen it clears the saved login and defers the switch until SplashActivity
 * resumes. executeInstruction logs out and posts event 100 for a stop-play instruction, and only
 * toasts any other instruction.
 */
package com.tencent.tmgp.ztxy.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.greenrobot.eventbus.EventBus;

/**
 * YSDK 登录态与防沉迷指令的处理，结果以 Evnet 发给界面。
 */
public class YSDKDemoApi {

    public static BuglyListener sBugylyListener;
    public static UserListener sUserListener;
    public static PayListener sPayListener;
    public static AntiAddictListener sAntiAddictListener;
    public static AntiRegisterWindowCloseListener sRegisterWindowCloseListener;

    /**
     * 登录成功：按登录记录的平台发出 Evnet 5（微信）、6（QQ）、7（游客）
     */
    public static void userLoginSuc() {
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills ret in place and returns the platform value; that same filled ret
        // travels inside the event, so the receiver gets the login record and not just the
        // platform.
        int platform = YSDKApi.getLoginRecord(ret);
        if (platform == ePlatform.WX.val()) {
            EventBus.getDefault().post(new Evnet(5, ret));
        } else if (platform == ePlatform.QQ.val()) {
            EventBus.getDefault().post(new Evnet(6, ret));
        } else if (platform == ePlatform.Guest.val()) {
            EventBus.getDefault().post(new Evnet(7, ret));
        } else {
            LogUtils.e("YSDK 登录记录为空：" + ret.toString());
        }
    }

    public static void userLogout(int type) {
        LogUtils.d("YSDK 登出：" + type);
        YSDKApi.logout();
    }

    /**
     * 被另一个账号拉起：由用户选择。确定则切换到拉起的账号，由登录页的 Evnet 5/6 登录；取消则保持当前账号
     */
    public static void choseUserToLogin() {
        FragmentActivity top = (FragmentActivity) ActivityUtils.getTopActivity();
        MessageDialogFragment.show(top.getSupportFragmentManager(), () -> {
            if (top instanceof SplashActivity) {
                // Already on the login screen, so the switch happens at once, with no saved keys
                // cleared and no activity restarted.
                YSDKApi.switchUser(true);
                return;
            }
            // 游戏中：清除当前登录，回到登录页，登录页就绪后再切换
            SPUtils.getInstance().remove("login_type");
            SPUtils.getInstance().remove("uid");
            SPUtils.getInstance().remove("token");
            // This is registered before finish and startActivity so it cannot miss
            // SplashActivity's first resume. It removes itself on that first resume, so later
            // resumes of the splash screen do not switch again.
            ActivityUtils.addActivityLifecycleCallbacks(new Utils.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity instanceof SplashActivity) {
                        ActivityUtils.removeActivityLifecycleCallbacks(this);
                        YSDKApi.switchUser(true);
                    }
                }
            });
            top.finish();
            top.startActivity(new Intent(top, SplashActivity.class));
        }, "游戏被另一个账号拉起，是否切换到该账号？");
    }

    /**
     * 执行防沉迷指令：提示类只提示，不让玩类提示后退出登录
     */
    public static void executeInstruction(AntiAddictRet ret) {
        if (ret.type == AntiAddictRet.TYPE_LOGOUT) {
            // Logout comes first; event 100 then carries only the content string, not the whole
            // instruction.
            userLogout(1);
            EventBus.getDefault().post(new Evnet(100, ret.content));
        } else {
            ToastUtils.showLong(ret.content);
        }
    }
}
