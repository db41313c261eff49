/*
 * Single listener object for the game SDK's login, wake-up, relation, crash-report, payment,
 * anti-addiction and registration-window callbacks. Login failures show a toast and post an Evnet
 * on the EventBus default instance: code 8 for ordinary failures and 11 for the real-name cases.
 * Success and unknown flags are handed to YSDKDemoApi. Wake-up, payment and anti-addiction results
 * are also routed to YSDKDemoApi methods (logout, account choice, executeInstruction), and the
 * remaining callbacks only log or supply crash-report text.
 */
package com.tencent.tmgp.ztxy;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener,
        AntiRegisterWindowCloseListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d("YSDK_DEMO---:", "UserLoginRet_called");
        Log.d("YSDK_DEMO---:", "ret.flag" + ret.flag);
        Log.d("YSDK_DEMO---:", ret.toString());
        // Runs on every login callback, before the flag is examined, so role info is reported with
        // fixed literal zone, role and level values even when login failed.
        YSDKApi.reportGameRoleInfo("zoneId", "zoneName", "roleId", "roleName", 9, 9, 9, null);
        // Every listed nonzero flag posts an Evnet carrying the whole ret; the 1xxx and 2xxx
        // cases, 3100 and 3104 differ only in their toast text. Example: flag 3103 shows a toast
        // and posts Evnet(11, ret), while an unlisted flag such as 3102 shows nothing and calls
        // userLogout(2).
        switch (ret.flag) {
            // Besides its toast, 1001 is the one failure case that also writes its message to the
            // error log.
            case 1001:
                LogUtils.e("您取消了授权，请重试");
                ToastUtils.showShort("您取消了授权，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 1002:
                ToastUtils.showShort("QQ登录失败，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 1003:
                ToastUtils.showShort("登录网络异常，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            // qq 未安装手q，或者版本太低
            case 1004:
                ToastUtils.showShort("手机未安装手Q，请安装后重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 1005:
                ToastUtils.showShort("手机手Q版本太低，请升级后重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 2000:
                ToastUtils.showShort("手机未安装微信，请安装后重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 2001:
                ToastUtils.showShort("手机微信版本太低，请升级后重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 2002:
                ToastUtils.showShort("您取消了授权，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 2003:
                ToastUtils.showShort("用户拒绝了授权，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 2004:
                ToastUtils.showShort("微信登录失败，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            case 3100:
                ToastUtils.showShort("您尚未登录或者之前的登录已过期，请重试");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            // The only listed flag without a toast: 3101 logs and posts code 11, the same code
            // 3103 uses.
            case 3101:
                LogUtils.e("您的账号没有进行实名认证，请实名认证后重试");
                EventBus.getDefault().post(new Evnet(11, ret));
                break;
            case 3103:
                ToastUtils.showShort("请先进行实名认证，认证完成需要重新登录");
                EventBus.getDefault().post(new Evnet(11, ret));
                break;
            case 3104:
                ToastUtils.showShort("登录失败，请重新登录");
                EventBus.getDefault().post(new Evnet(8, ret));
                break;
            // Flag 0 is the only path to userLoginSuc; no event is posted here.
            case 0:
                Log.d("YSDK_DEMO---:", "eFlag.Succ" + ret.toString());
                YSDKDemoApi.userLoginSuc();
                break;
            default:
                YSDKDemoApi.userLogout(2);
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.d("YSDK_DEMO---:", "called");
        Log.d("YSDK_DEMO---:", "flag:" + ret.flag);
        Log.d("YSDK_DEMO---:", "msg:" + ret.msg);
        Log.d("YSDK_DEMO---:", "platform:" + ret.platform);
        // Checked in order 3302, 3303, 3301: 3302 does nothing, 3303 asks the user to choose an
        // account, and 3301 and every other flag log out with argument 1, differing only in the
        // log text.
        if (3302 == ret.flag) {
            // nothing to do for this flag
        } else if (ret.flag == 3303) {
            Log.d("YSDK_DEMO---:", "diff account");
            YSDKDemoApi.choseUserToLogin();
        } else if (ret.flag == 3301) {
            Log.d("YSDK_DEMO---:", "need login");
            YSDKDemoApi.userLogout(1);
        } else {
            Log.d("YSDK_DEMO---:", "logout");
            YSDKDemoApi.userLogout(1);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        StringBuilder sb = new StringBuilder();
        sb.append("flag:").append(ret.flag).append("\n");
        sb.append("msg:").append(ret.msg).append("\n");
        sb.append("platform:").append(ret.platform).append("\n");
        // Only the first element of the persons Vector is formatted; a null or empty list yields a
        // fixed fallback line, and the built text is only logged.
        if (ret.persons != null && ret.persons.size() > 0) {

            // todo 目前只获取第一个人的信息
            PersonInfo personInfo = ret.persons.firstElement();
            sb.append("UserInfoResponse json:");
            sb.append("\n");
            sb.append("nick_name: ").append(personInfo.nickName).append("\n");
            sb.append("open_id: ").append(personInfo.openId).append("\n");
            sb.append("userId: ").append(personInfo.userId).append("\n");
            sb.append("gender: ").append(personInfo.gender).append("\n");
            sb.append("picture_small: ").append(personInfo.pictureSmall).append("\n");
            sb.append("picture_middle: ").append(personInfo.pictureMiddle).append("\n");
            sb.append("picture_large: ").append(personInfo.pictureLarge).append("\n");
            sb.append("provice: ").append(personInfo.province).append("\n");
            sb.append("city: ").append(personInfo.city).append("\n");
            sb.append("country: ").append(personInfo.country).append("\n");

        } else {
            sb.append("relationRet.persons is bad");
        }
        Log.d("YSDK_DEMO---:", "OnRelationNotify" + sb.toString());
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returning null attaches no binary extra data to crash reports.
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("YSDK_DEMO---:", "OnCrashExtMessageNotify called");
        Date nowTime = new Date(System.currentTimeMillis());
        // A new formatter is built on every crash call; it uses the default locale and time zone,
        // so the stamp reflects device-local time.
        SimpleDateFormat sdFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        return "new Upload extra crashing message for bugly on "
                + retStrFormatNowDate;

    }

    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d("YSDK_DEMO---:", ret.toString());
        // When ret.ret is 0 the outcome is read from payState, otherwise from flag; every branch
        // only logs, except flag 3100, which also logs out with argument 2.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case PayRet.PAYSTATE_PAYSUCC:
                    LogUtils.e("支付成功：" + ret.toString());
                    break;
                case PayRet.PAYSTATE_PAYCANCEL:
                    LogUtils.e("您取消了支付：" + ret.toString());
                    break;
                // payState values 2 and -1 are matched as literals; any other state falls to the
                // empty default.
                case 2:
                    LogUtils.e("支付异常：" + ret.toString());
                    break;
                case -1:
                    LogUtils.e("用户支付结果未知，建议查询余额：");
                    break;
                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                case 3100:
                    LogUtils.e("登录态过期，请重新登录：");
                    YSDKDemoApi.userLogout(2);
                    break;
                case 4002:
                    LogUtils.e("支付失败，参数错误");
                    break;
                case 4001:
                    LogUtils.e("您取消了支付");
                    break;
                default:
                    LogUtils.e("支付异常");
                    break;
            }

        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // The switch cases are all empty, so every ruleFamily, listed or not, reaches
        // executeInstruction; a nonzero ret skips the instruction entirely.
        if (ret.ret == 0) {  //0实际为eFlag.Succ
            switch (ret.ruleFamily) {
                case "xg_holiday_tip":
                    //假日弹窗提示类
                    break;
                case "xg_holiday_noplay":
                    //假日不让玩
                    break;
                case "xg_work_tip":
                    //工作日弹窗提示类
                    break;
                case "xg_work_noplay":
                    //工作日不让玩类
                    break;
                case "xg_alltime_noplaytime":
                    //您没有游戏时长提示
                    break;
            }
            YSDKDemoApi.executeInstruction(ret);
        }

    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        // Same handling as onTimeLimitNotify: all ruleFamily cases are empty and
        // executeInstruction runs whenever ret.ret is 0.
        if (ret.ret == 0) {  //0实际为eFlag.Succ
            switch (ret.ruleFamily) {
                case "xg_holiday_tip":
                    //假日弹窗提示类
                    break;
                case "xg_holiday_noplay":
                    //假日不让玩
                    break;
                case "xg_work_tip":
                    //工作日弹窗提示类
                    break;
                case "xg_work_noplay":
                    //工作日不让玩类
                    break;
                case "xg_alltime_noplaytime":
                    //您没有游戏时长提示
                    break;
            }
            YSDKDemoApi.executeInstruction(ret);
        }
    }

    @Override
    public void onWindowClose() {
        ToastUtils.showShort("请重新登录游戏");
        // Posts the same event code 8 as the login failure cases, but with an empty string as
        // payload instead of a login result, so a subscriber for code 8 must handle a String
        // payload as well as a UserLoginRet.
        EventBus.getDefault().post(new Evnet(8, ""));
    }
}
