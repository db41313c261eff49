/*
 * Runs the launch and login screen: it wires the YSDK listeners, asks for runtime permissions,
 * then either resumes a cached login or shows a bottom dialog of login buttons fetched from the
 * server. The buttons start a YSDK platform login, a JVerification one-click phone login, a phone
 * form, or a device-derived guest login. Platform results come back as Evnet objects through
 * EventBus into onEvent, then pass through loginPost and threeLogin. Successful server logins call
 * info.login() and getLoginGameUrl(), which opens MainActivity with the game URL and finishes this
 * screen. The dialog field, bindPhoneDelaySeconds and SPUtils keys such as uid, token, login_type
 * and WX_QQ carry state between these steps.
 */
package com.tencent.tmgp.ztxy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ViewUtils;
import com.bumptech.glide.Glide;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.YSDKCallback;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.model.LoginGameUrlInfo;
import com.tencent.tmgp.ztxy.model.LoginIcon;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.model.UserInfoWx;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.util.PostUtil.FailedCallBack;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;
import com.tencent.tmgp.ztxy.view.CosumWidthDialig;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;
import com.tencent.tmgp.ztxy.view.PhoneRegisterFragment;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mContext, passed to PostUtil, Glide and the dialogs, is inherited from BaseActivity. Each
 * lifecycle override below forwards to the matching YSDKApi call after its super call.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Holds the dialog shown by showDialog while a platform login (events 5 and 6) is checked with
     * the server. Only cancelProDialog closes it, on both outcomes of the YSDK query in loginPost.
     * oneLogin keeps its own local dialog of the same name instead.
     */
    private ProgressDialog progressDialog;

    /**
     * Seconds value carried by every sticky Evnet(Constants.BIND_PHONE). It starts at 0, and only
     * a guest login in anonymityClick copies info.getTime() into it. Cached, platform and
     * one-click logins therefore post 0 unless a guest login ran earlier in this instance.
     */
    private int bindPhoneDelaySeconds = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //判断当前Activity是否存在栈中
            //Is the Activity has been running in the current Task Stack(Also named as '
            // Activity Stack'). If so, we needn't launch 'SplashActivity' again.
            if (!this.isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            // On API 23 and above, start(), the entry to the login flow, runs only once the
            // STORAGE, PHONE and SMS permissions are granted.
            requestPermission();
            APPUtils.updateActivity(this);

            //设置YSDK回调
            YSDKCallback callback = new YSDKCallback();
            YSDKDemoApi.sBugylyListener = callback;
            YSDKDemoApi.sUserListener = callback;
            YSDKDemoApi.sPayListener = callback;
            YSDKDemoApi.sAntiAddictListener = callback;
            YSDKDemoApi.sRegisterWindowCloseListener = callback;
            //YSDK初始化
            YSDKApi.onCreate(this);
            YSDKApi.setUserListener(YSDKDemoApi.sUserListener);//添加监听
            YSDKApi.setBuglyListener(YSDKDemoApi.sBugylyListener);
            YSDKApi.setAntiAddictListener(YSDKDemoApi.sAntiAddictListener);
            YSDKApi.setAntiRegisterWindowCloseListener(YSDKDemoApi.sRegisterWindowCloseListener);
            YSDKApi.setAntiAddictLogEnable(true);// 打开防沉迷log


            // Registration enables onEvent, and onDestroy unregisters. The platform and guest
            // login results handled as events 5, 6 and 7 reach this screen only while it stays
            // registered.
            EventBus.getDefault().register(this);
            // The full-screen flag is set before setContentView, so the splash image is laid out
            // without the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
            ImageView image =findViewById(R.id.image);
            Glide.with(mContext).load(R.drawable.launch).into(image);

            // isShowBanned is reset on every creation of this screen. The hsmini key marks that
            // first-run setup has happened. On the first launch, install_time gets the current
            // time in milliseconds and hsmini is created as false. Later launches find the key and
            // keep the original install_time.
            SPUtils.getInstance().put("isShowBanned", false);
            if (!SPUtils.getInstance().contains("hsmini")) {
                SPUtils.getInstance().put("install_time", System.currentTimeMillis());
                SPUtils.getInstance().put("hsmini", false);
            }
        }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("SplashActivity_SplashActivity_onNewIntent");
        // A dialog that exists but is hidden was closed by cancelDialog, for instance in onStop,
        // so the buttons are fetched again and a new dialog is built. When the dialog was never
        // built, nothing is shown here.
        if(cosumWidthDialig!=null && !cosumWidthDialig.isShowing()){
            getLoginIcon();
        }
        // Every new intent is forwarded to YSDK, whether or not the dialog was rebuilt.
        YSDKApi.handleIntent(intent);
    }

    private void requestPermission() {
        // Below API 23, permissions are granted at install time, so start() runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.PHONE, PermissionConstants.SMS)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            start();
                        }

                        @Override
                        public void onDenied() {
                            // A denial shows a toast and asks again after 650 ms. This repeats
                            // until the permissions are granted, so start() is never reached while
                            // any requested group is refused.
                            ToastUtils.showLong("需要权限才可以运行");
                            new Handler().postDelayed(() -> requestPermission(), 650);
                        }
                    }).request();
        } else {
            start();
        }
    }

    private void showDialog(String message) {

        // Each call builds a new non-cancelable dialog and stores it in the field. The user cannot
        // dismiss it with back or outside taps; cancelProDialog closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void cancelProDialog() {

        // The checks make this a no-op when showDialog never ran or the dialog is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }


    /**
     * 事件订阅方法
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Evnet event) {
        // Delivered on the main thread, so the dialogs can be shown directly. Platform events 5
        // (regType "3", login_type "2") and 6 (regType "4", login_type "1") show the progress
        // dialog first. The guest event 7 (regType "5", login_type "3") shows none, because
        // loginPost makes no request for it.
        if (event.getEvent() == 5) {//微信登录成功
            showDialog("正在登录");
            loginPost((UserLoginRet) event.getData(), "3");
            SPUtils.getInstance().put("login_type", "2");
        }

        if (event.getEvent() == 6) {//QQ登录成功
            showDialog("正在登录");
            loginPost((UserLoginRet) event.getData(), "4");
            SPUtils.getInstance().put("login_type", "1");
        }

        if (event.getEvent() == 7) {//游客登陆登陆成功
            LogUtils.d("游客登陆" + event.getData());
            loginPost((UserLoginRet) event.getData(), "5");
            SPUtils.getInstance().put("login_type", "3");
        }

        // The login dialog is built (again) unless it is showing, so no second copy stacks up; after a
        // start from a cached login it was never built.
        if (event.getEvent() == 8) {//登出后重新显示登录弹窗
            YSDKDemoApi.userLogout(1);
            if(cosumWidthDialig == null || !cosumWidthDialig.isShowing()){
                getLoginIcon();
            }
        }

        if (event.getEvent()==11){//取消登录弹窗
            // Closes the login dialog but keeps the object, so a later onNewIntent sees a hidden
            // dialog and rebuilds the buttons.
            cancelDialog();
        }


        if(event.getEvent()==Constants.EVENT_NETWORK){
            // The confirm action clears login_type, uid and token, dismisses the snackbar and
            // fetches the buttons again, sending the user back to choosing a login.
            MessageDialogFragmentMDS.show(getSupportFragmentManager(), () -> {
                SPUtils.getInstance().remove("login_type");
                SPUtils.getInstance().remove("uid");
                SPUtils.getInstance().remove("token");
                SnackbarUtils.dismiss();
                getLoginIcon();
            }, "网络连接失败,请检查网络设置或尝试重新连接");
        }

    }

    private void start() {

        // The callback fills MyApplication.IMEI and MyApplication.OAID. It uses "" when no
        // supplier or OAID is given, and the equals("") checks in anonymityClick rely on that to
        // move on to the next identifier.
        MdidSdkHelper.InitSdk(Utils.getApp(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                MyApplication.IMEI = PhoneUtils.getIMEI();
                MyApplication.OAID = idSupplier != null && idSupplier.getOAID() != null ? idSupplier.getOAID() : "";
            }
        });
        YSDKApi.onCreate(this);
        // With a cached login, the YSDK login record is read only for the log line. The sticky
        // BIND_PHONE event carries bindPhoneDelaySeconds, still 0 because no guest login has run
        // yet, and the game URL is requested after 1800 ms.
        if (APPUtils.isLogin()) {//判断是否有登录缓存
            UserLoginRet ret = new UserLoginRet();
            int rst = YSDKApi.getLoginRecord(ret);
            LogUtils.e("Token_WX_Access-" + "登录获取:--" + rst);

            EventBus.getDefault().postSticky(new Evnet(Constants.BIND_PHONE, bindPhoneDelaySeconds));
            new Handler().postDelayed(() -> getLoginGameUrl(), 1800);

        } else {
            ToastUtils.showShort("请先登录");
            // Without a cached login, JVerification preLogin starts with a 5000 ms timeout ahead
            // of any one-click login in oneLogin, and its result is ignored. The login buttons are
            // then fetched.
            JVerificationInterface.preLogin(this, 5000, new PreLoginListener() {
                @Override
                public void onResult(int i, String s) {

                }
            });
            getLoginIcon();
        }

    }

    public void getLoginIcon(){
        // Each successful response first sends the device report of mobileData, then builds a new
        // dialog. onNewIntent and event 8 check isShowing before calling this, so a visible dialog
        // is not stacked. No FailedCallBack is set for this request.
        PostUtil.Builder(mContext)
                .setShowLoading(false)
                .url("/mobile/activation/getLoginBtn")
                .add("mid",MyApplication.MID)
                .add("gid",MyApplication.GID)
                .post(result -> {
                    mobileData();
                    LoginIcon icon = new Gson().fromJson(result,new TypeToken<LoginIcon>(){}.getType());
                    Log.e("login:","icon:"+icon.getBtns().getWx());
                    showLoginPopuoWindow(icon);
                });
    }

    public void getLoginGameUrl() {
        PostUtil.Builder(mContext)

                .setShowLoading(false)
                .url("/?ct=azgame&ac=getLoginGameUrl")
                .add("gid", MyApplication.GID)
                .setFailedCallBack(new FailedCallBack() {
                    @Override
                    public void onFailed(String code, String message) {
                        // A code of "301" or "202", or the message "登录已过期", clears uid, token and
                        // login_type and rebuilds the login dialog. The message is then also
                        // handled below: sent to APPUtils.userBanned when it contains "封禁",
                        // otherwise shown as a toast.
                        if ("301".equals(code) || "202".equals(code)||"登录已过期".equals(message)) {
                            ToastUtils.showShort("登录已过期,请重新登录");
                            SPUtils.getInstance().remove("uid");
                            SPUtils.getInstance().remove("token");
                            SPUtils.getInstance().remove("login_type");
                            getLoginIcon();
                        }
                        if (message.contains("封禁")) {
                            APPUtils.userBanned(getSupportFragmentManager(), message, 0);
                        } else {
                            ToastUtils.showShort(message);
                        }
                    }
                })
                .post(result -> {
                    LoginGameUrlInfo info = new Gson().fromJson(result, LoginGameUrlInfo.class);
                    // In this class, only loginPost writes WX_QQ, setting "5" for a guest login
                    // (event 7); in that case the YSDK guest login is started again before
                    // leaving. MainActivity gets the URL in the game_url extra, and finish()
                    // removes this screen so back does not return to login.
                    if(SPUtils.getInstance().getString("WX_QQ", "0").equals("5")){
                        YSDKApi.login(ePlatform.Guest);
                    }
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("game_url",info.getGameLoginUrl());
                    startActivity(intent);
                    finish();
                });
        // These two lines sit outside the callbacks, so they run whatever the response.
        // isAnonymityBind is cleared and a sticky BIND_PHONE event is posted. EventBus keeps one
        // sticky event per class, so this replaces any earlier sticky Evnet, such as the one from
        // start().
        SPUtils.getInstance().put("isAnonymityBind",false);
        EventBus.getDefault().postSticky(new Evnet(Constants.BIND_PHONE, bindPhoneDelaySeconds));
    }

    /**
     * The login-button dialog. It is null until the first getLoginIcon response and replaced by a
     * new instance on each later one. onNewIntent, event 8, cancelDialog and onDestroy check it
     * for null.
     */
    private CosumWidthDialig cosumWidthDialig;
    private void showLoginPopuoWindow(LoginIcon loginIcon) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_login, null);
        FrameLayout wx = inflate.findViewById(R.id.wx);
        FrameLayout qq = inflate.findViewById(R.id.qq);
        FrameLayout phone = inflate.findViewById(R.id.phone);
        FrameLayout tourists = inflate.findViewById(R.id.anonymity);

        // A flag of 0 hides its button and any other value keeps it. For example, wx=1, qq=0,
        // mobile=1, any=0 leaves only the wx and phone buttons.
        if(loginIcon.getBtns().getWx()==0){
            wx.setVisibility(View.GONE);
        }
        if(loginIcon.getBtns().getQq()==0){
            qq.setVisibility(View.GONE);
        }
        if(loginIcon.getBtns().getMobile()==0){
            phone.setVisibility(View.GONE);
        }
        if(loginIcon.getBtns().getAny()==0){
            tourists.setVisibility(View.GONE);
        }

        // The QQ and WX buttons start the YSDK login only when the matching app is installed.
        // Their successes are handled later in onEvent as events 6 and 5.
        qq.setOnClickListener(v -> {
            if (YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
                YSDKApi.login(ePlatform.QQ);
            } else {
                ToastUtils.showShort("请先安装QQ客户端");
            }

        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
                    YSDKApi.login(ePlatform.WX);
                } else {
                    ToastUtils.showShort("请先安装微信客户端");
                }

            }
        });
        phone.setOnClickListener(v -> {
            phoneClick();
        });
        // The guest request is sent only when APPUtils.isFastClick() returns true.
        tourists.setOnClickListener(v -> {
            if (APPUtils.isFastClick()) {
                    anonymityClick();
            }
        });
        // isAnonymity is reset each time the dialog is built; a successful guest login sets it to
        // true.
        SPUtils.getInstance().put("isAnonymity",false);
        // The dialog spans the screen width, sits at the bottom and ignores back and outside taps.
        // It is closed from code only, by cancelDialog or onDestroy.
        cosumWidthDialig = new CosumWidthDialig(mContext,ScreenUtils.getScreenWidth());
        cosumWidthDialig.setCancelable(false);
        cosumWidthDialig.setCanceledOnTouchOutside(false);
        cosumWidthDialig.setView(inflate);
        cosumWidthDialig.getWindow().setGravity(Gravity.BOTTOM);
        cosumWidthDialig.show();

    }

    private void phoneClick() {
        // isLogined is set after a successful one-click login. Until then the JVerification flow
        // runs; afterwards the phone form opens directly with loginText "手机登录".
        if (!SPUtils.getInstance().getBoolean("isLogined", false)) {
            oneLogin(false);
        } else {
            PhoneRegisterFragment phoneRegisterFragment = new PhoneRegisterFragment();
            Bundle args = new Bundle();
            args.putString("loginText", "手机登录");
            phoneRegisterFragment.setArguments(args);
            phoneRegisterFragment.show(getSupportFragmentManager(), "");
        }
    }

    private void anonymityClick(){

        String account = "";
        // The account comes from the first non-empty identifier among MAC address, OAID, IMEI and
        // Android ID, in that order. That value plus GID is hashed with MD5 and lowercased to 32
        // hex characters. If all four are empty, the account stays "".
        if (DeviceUtils.getMacAddress().equals("")) {
            if (MyApplication.OAID.equals("")) {
                if (PhoneUtils.getIMEI().equals("")) {
                    if (DeviceUtils.getAndroidID().equals("")) {
                        account = "";
                    } else {
                        account = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID() + MyApplication.GID).toLowerCase();
                    }
                } else {
                    account = EncryptUtils.encryptMD5ToString(PhoneUtils.getIMEI() + MyApplication.GID).toLowerCase();
                }
            } else {
                account = EncryptUtils.encryptMD5ToString(MyApplication.OAID + MyApplication.GID).toLowerCase();
            }
        } else {
            account = EncryptUtils.encryptMD5ToString(DeviceUtils.getMacAddress() + MyApplication.GID).toLowerCase();
        }
        String password = "";
        // The password is the first 7 characters of the account; for example, an account starting
        // "3f2a9c1d" gives "3f2a9c1". An empty account gives an empty password.
        if (account.length() > 7) {
            password = account.substring(0, 7);
        }
        long ts = System.currentTimeMillis();
        // sign joins account, MID, password, GID, ts and KEY in that order, and its lowercase MD5
        // is sent. With MID "m", GID "g", ts 1000 and KEY "k", the string is account + "m" +
        // password + "g1000k". ts is also sent on its own; KEY is not.
        String sign = account + MyApplication.MID + password + MyApplication.GID + ts + MyApplication.KEY;
        PostUtil.Builder(mContext)

                .url("/mobile/login/anyLogin")
                .add("device",DeviceUtils.getManufacturer()+" "+DeviceUtils.getModel())
                .add("account", account)
                .add("regType", "0")
                .add("gid", MyApplication.GID)
                .add("mid", MyApplication.MID)
                .add("member", MyApplication.MID)
                .add("ts", String.valueOf(ts))
                .add("password", password)
                .add("sign", EncryptUtils.encryptMD5ToString(sign).toLowerCase())
                .setFailedCallBack(new FailedCallBack() {
                    @Override
                    public void onFailed(String code, String message) {
                        // Messages containing "封禁" go to APPUtils.userBanned, and any other
                        // message is shown as a toast. The login dialog stays open for another
                        // choice.
                        if (message.contains("封禁")) {
                            APPUtils.userBanned(getSupportFragmentManager(), message, 0);
                        } else {
                            ToastUtils.showShort(message);
                        }
                    }
                })
                .post(result -> {
                    // info.login() runs before the uid is used. The JPush alias is the uid with
                    // sequence 0, and isAnonymity marks the session as a guest one.
                    ToastUtils.showShort("登录成功");
                    LoginInfo info = new Gson().fromJson(result, LoginInfo.class);
                    info.login();
                    YSDKApi.login(ePlatform.Guest);
                    JPushInterface.setAlias(this, 0, info.getUid());
                    SPUtils.getInstance().put("isAnonymity",true);
                    // bindPhoneDelaySeconds must be set before getLoginGameUrl(), because that method
                    // posts the sticky Evnet(BIND_PHONE) carrying this value. Passing true to put()
                    // writes the preference with a synchronous commit.
                    bindPhoneDelaySeconds = info.getTime();
                    SPUtils.getInstance().put("isAnonymityTime",bindPhoneDelaySeconds,true);
                    getLoginGameUrl();
                });

    }


    public ProgressDialog oneLogin(boolean chcksNet) {
        // Builds and returns its own progress dialog; phoneClick does not use the returned value.
        // The dialog closes when loginAuth reports any result or the auth page reports cmd 2.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("加载中.....");
        progressDialog.show();

        // The portrait layout comes from getDialogPortraitConfig; the second argument, the
        // landscape config, is a default builder.
        JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(), new JVerifyUIConfig.Builder().build());

        JVerificationInterface.loginAuth(this, true, (code, content, operator) -> {
            progressDialog.cancel();
            // Only 6000 carries a login token in content, which is posted as loginToken. Any code other
            // than 6000 and 6002 falls back to the phone registration form.
            if (code == 6000) {
                // exID and unionid are both DeviceUtils.getUniqueDeviceId values, the first with
                // the current time as its prefix. appid and appId carry the same MD5 of the
                // package name.
                PostUtil.Builder(mContext)
                        .url("/mobile/login/phoneOneClickLogin")
                        .add("device",DeviceUtils.getManufacturer()+" "+DeviceUtils.getModel())
                        .add("loginToken", content)
                        .add("exID", DeviceUtils.getUniqueDeviceId(String.valueOf(System.currentTimeMillis())))
                        .add("mid", MyApplication.MID)
                        .add("gid",MyApplication.GID)
                        .add("appid", EncryptUtils.encryptMD5ToString(getPackageName()).toLowerCase())
                        .add("appId", EncryptUtils.encryptMD5ToString(getPackageName()).toLowerCase())
                        .add("unionid", DeviceUtils.getUniqueDeviceId())
                        .setFailedCallBack(new FailedCallBack() {
                            @Override
                            public void onFailed(String code, String message) {
                                if (message.contains("封禁")) {
                                    APPUtils.userBanned(getSupportFragmentManager(), message, 0);
                                } else {
                                    ToastUtils.showShort(message);
                                }
                            }
                        })
                        .post(result -> {
                            ToastUtils.showShort("登录成功");
                            YSDKApi.login(ePlatform.Guest);
                            LoginInfo info = new Gson().fromJson(result, LoginInfo.class);
                            info.login();
                            JPushInterface.setAlias(this, 0, info.getUid());
                            getLoginGameUrl();
                            // isLogined is written after getLoginGameUrl() is called, so the next
                            // phoneClick opens the phone form directly.
                            SPUtils.getInstance().put("isLogined", true);
                        });
            } else if (code == 6002) {//登录取消
            } else {
                // chcksNet only decides whether the unsupported toast appears; the form opens
                // either way. phoneClick passes false.
                if (chcksNet) {
                    ToastUtils.showShort("您暂不支持一键登录");
                }
                PhoneRegisterFragment phoneRegisterFragment = new PhoneRegisterFragment();
                phoneRegisterFragment.show(getSupportFragmentManager(), "");
            }

        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                if (cmd == 2) {//授权页取消了
                    progressDialog.cancel();
                }

            }
        });

        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus to match onCreate, and dismisses a visible dialog so its
        // window does not outlive the activity.
        EventBus.getDefault().unregister(this);
        if(cosumWidthDialig!=null&&cosumWidthDialig.isShowing()){
            cosumWidthDialig.dismiss();
        }
        YSDKApi.onDestroy(this);

    }


    private void loginPost(UserLoginRet resp, String regType) {
        // regType "5" (guest) only records WX_QQ = "5" for getLoginGameUrl, and no request is made
        // here. "3" queries ePlatform.WX; any other value queries ePlatform.QQ.
        if(regType.equals("5")){
            SPUtils.getInstance().put("WX_QQ","5");
        }else {
            YSDKApi.queryUserInfo(regType.equals("3") ? ePlatform.WX : ePlatform.QQ, new UserRelationListener() {
                @Override
                public void OnRelationNotify(UserRelationRet userRelationRet) {
                    // A failed query holds no person: the login stops and can be chosen again.
                    if (userRelationRet.persons == null || userRelationRet.persons.isEmpty()) {
                        cancelProDialog();
                        YSDKDemoApi.userLogout(1);
                        ToastUtils.showShort("登录失败，请重试");
                        return;
                    }
                    // Only the first person is used. Its profile plus pf, pf_key and both tokens
                    // of the login result form UserInfoWx, whose JSON becomes the account sent by
                    // threeLogin. pictureMiddle fills both picture fields.
                    PersonInfo personInfo = userRelationRet.persons.get(0);
                    LogUtils.d("YSDK--userRelationRet" + userRelationRet);
                    LogUtils.d("YSDK--personInfo" + personInfo);
                    UserInfoWx userInfo = new UserInfoWx(personInfo.nickName, personInfo.openId, personInfo.userId, personInfo.gender, personInfo.country, personInfo.province, personInfo.city, personInfo.pictureMiddle, personInfo.pictureMiddle, resp.pf, resp.pf_key, resp.getAccessToken(), resp.getPayToken());
                    String userInfoJson = new Gson().toJson(userInfo);
                    cancelProDialog();
                    // threeLogin runs on a new thread. Looper.prepare() gives that thread a
                    // message queue, so Looper-bound code reached from it can run, and
                    // Looper.loop() then keeps the thread processing messages.
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            threeLogin(userInfoJson, regType);
                            Looper.loop();
                        }
                    }.start();
                }
            });
        }
    }

        private void threeLogin (String account, String regType){
            // Sends the platform profile JSON as the account, with regType "3" or "4" as passed
            // from loginPost.
            PostUtil.Builder(this)
                    .url("/?ct=azregister&ac=index")
                    .add("account", account)
                    .add("device",DeviceUtils.getManufacturer()+" "+DeviceUtils.getModel())
                    .add("password", "123456")
                    .add("member", MyApplication.MID)
                    .add("gid", MyApplication.GID)
                    .add("regType", regType)
                    .setFailedCallBack(new FailedCallBack() {
                        @Override
                        public void onFailed(String code, String message) {
                            // A failure closes the login dialog and logs out of YSDK. Unless the
                            // user is banned, the buttons are fetched again, which builds a fresh
                            // dialog.
                            cancelDialog();
                            YSDKDemoApi.userLogout(1);
                            if (message.contains("封禁")) {
                                APPUtils.userBanned(getSupportFragmentManager(), message, 0);
                            } else {
                                ToastUtils.showShort(message);
                                getLoginIcon();
                            }
                        }
                    })
                    .post(result -> {
                        ToastUtils.showShort("登录成功");
                        // Success closes the dialog and stores info.getTime() as isAnonymityTime
                        // with a synchronous commit. It leaves bindPhoneDelaySeconds unchanged, so
                        // the BIND_PHONE event from getLoginGameUrl carries the field's current
                        // value.
                        cancelDialog();
                        LoginInfo info = new Gson().fromJson(result, LoginInfo.class);
                        info.login();
                        SPUtils.getInstance().put("isAnonymityTime",info.getTime(),true);
                        JPushInterface.setAlias(this, 0, info.getUid());
                        getLoginGameUrl();
                    });
        }

        public void cancelDialog() {
            // cancel() also fires any cancel listener the dialog has before dismissing it. The
            // instance stays, so onNewIntent can detect it as hidden.
            if (cosumWidthDialig!=null&&cosumWidthDialig.isShowing()) {
                cosumWidthDialig.cancel();
            }
        }


        @Override
        protected void onRestart() {
            LogUtils.d("SplashActivity_onRestart"+(cosumWidthDialig!=null&&cosumWidthDialig.isShowing()));
            super.onRestart();
            YSDKApi.onRestart(this);
        }

        @Override
        protected void onResume() {
            LogUtils.d("SplashActivity_onResume");
            super.onResume();
            YSDKApi.onResume(this);
        }

        @Override
        protected void onPause() {
            LogUtils.d("SplashActivity_onPause");
            super.onPause();
            YSDKApi.onPause(this);
        }

        @Override
        protected void onStop() {
            LogUtils.d("SplashActivity_onStop");
            super.onStop();
            // Leaving the screen, for example to a platform login app, closes the login dialog. A
            // failed platform login rebuilds it through getLoginIcon, and onNewIntent rebuilds it
            // when the activity gets a new intent.
            cancelDialog();
            YSDKApi.onStop(this);
        }


    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LogUtils.d("SplashActivity_onActivityResult");
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }


    private JVerifyUIConfig getDialogPortraitConfig() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int uiWidth;
        // uiWidth is the shorter screen side in dp, so the dialog width is the same in either
        // orientation. For example, a 1080 x 2340 px display at density 3 gives 360 dp, so the
        // dialog is 290 dp wide and 315 dp high.
        if (outSize.x > outSize.y) {
            uiWidth = ConvertUtils.px2dp(outSize.y);
        } else {
            uiWidth = ConvertUtils.px2dp(outSize.x);
        }
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder()
                .setDialogTheme(uiWidth-70, 315, 0, 0, false);
        builder.setLogoHidden(true);
        builder.setNumFieldOffsetY(104);
        builder.setNumberColor(Color.BLACK);
        builder.setSloganOffsetY(135);
        builder.setSloganTextColor(0xFFD0D0D9);
        builder.setLogBtnOffsetY(161);
        builder.setPrivacyOffsetY(15);
        builder.setCheckedImgPath("cb_chosen");
        builder.setUncheckedImgPath("cb_unchosen");
        // This later call replaces Color.BLACK set above, so 0xFF222328 is the number color the
        // builder keeps.
        builder.setNumberColor(0xFF222328);
        builder.setLogBtnImgPath("shape_btn_normal");
        builder.setPrivacyState(true);
        builder.setLogBtnText("一键登录");
        builder.setLogBtnHeight(44);
        builder.setLogBtnWidth(250);
        builder.setAppPrivacyColor(0xFFBBBCC5, 0xFF8998FF);
        builder.setPrivacyText("登录即同意《",
                "", "", "》并授权" + getApplicationName() + "获取本机号码");
        builder.setPrivacyCheckboxHidden(true);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(10);

            // A header row sits at the top, 20 dp down and centered, holding the 58 dp logo and
            // the bold app name. Passing false as the second addCustomView argument keeps the auth
            // page open when the row is tapped.
            LinearLayout linearLayout = new LinearLayout(this);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, ConvertUtils.dp2px(20.0f), 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            linearLayout.setLayoutParams(layoutParams);

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.logo);
            TextView textView = new TextView(this);
            textView.setText(getApplicationName());
            textView.setTextSize(19f);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ConvertUtils.dp2px(58.0f), ConvertUtils.dp2px(58.0f));
        LinearLayout.LayoutParams textParams =
           new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(8, ConvertUtils.dp2px(14.0f), 0, 0);
            linearLayout.addView(imageView, imageParams);
            linearLayout.addView(textView, textParams);
            builder.addCustomView(linearLayout, false, null);
        // A 30 dp close icon sits in the top-right corner, 4 dp from both edges. Passing true
        // makes a tap close the auth page.
        ImageView iv = new ImageView(this);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(30.0f), ConvertUtils.dp2px(30.0f));
        lp1.setMargins(0, ConvertUtils.dp2px(4.0f), ConvertUtils.dp2px(4.0f), 0);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        iv.setLayoutParams(lp1);
            iv.setImageResource(R.drawable.btn_close);
            builder.addCustomView(iv, true, null);
        // A text 72 dp above the bottom closes the auth page and opens the phone form. loginText
        // "立即登录" is passed only when isLogined is set; otherwise the fragment gets no arguments.
        TextView callphone = new TextView(mContext);
        callphone.setText("手机号码登录");
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams1.setMargins(0, 0, 0, ConvertUtils.dp2px(72.0F));
        callphone.setLayoutParams(layoutParams1);
        builder.addCustomView(callphone, true, (context, view) -> {
            PhoneRegisterFragment phoneRegisterFragment = new PhoneRegisterFragment();
            Bundle args = new Bundle();
            if (SPUtils.getInstance().getBoolean("isLogined", false)){
                args.putString("loginText", "立即登录");
                phoneRegisterFragment.setArguments(args);
            }

            phoneRegisterFragment.show(getSupportFragmentManager(), "");
        });

        return builder.build();
    }

    public String getApplicationName() {
        // Reads the label of this package's ApplicationInfo. It is used in the privacy text and in
        // the header of the auth page.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static void mobileData(){
        // Static, so it uses only the app context from Utils.getApp(); getLoginIcon calls it
        // before each login dialog is built. The report is posted from the identifier callback on
        // the UI thread, so that callback's OAID can be included. Both the result and failures are
        // ignored.
        Pair<String, String> imeis =getImei();

        String model =android.os.Build.MODEL;
        // The manufacturer text is removed from the model, with a case-sensitive match, and the
        // brand is prefixed when it differs from the manufacturer. For example, MODEL "Acme X1",
        // manufacturer "Acme" and BRAND "Nova" give model " X1" and deviceType "Nova  X1"; with
        // BRAND "Acme", deviceType is " X1".
        if (model.contains(DeviceUtils.getManufacturer())) {
            model =model.replace(DeviceUtils.getManufacturer(), "");
        }

        String deviceType =!android.os.Build.BRAND.equals(DeviceUtils.getManufacturer()) ?android.os.Build.BRAND +" "+ model : model;
        MdidSdkHelper.InitSdk(Utils.getApp(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // first and second are the two IMEI slots from getImei. UA is the Base64
                        // of the Build field JSON from getSystemInfoJson, and signal comes from
                        // getNetWorkType.
                        PostUtil.Builder(Utils.getApp())
                                .url("/mobile/activation/index")
                                .add("first", imeis.first)
                                .add("second", imeis.second)
                                .add("os", "Android")
                                .add("deviceName", DeviceUtils.getManufacturer())
                                .add("deviceType", deviceType)
                                .add("ver", DeviceUtils.getSDKVersionName())
                                .add("signal", getNetWorkType())
                                .add("mid", MyApplication.MID)
                                .add("gid", MyApplication.GID)
                                .add("ANDROIDID", DeviceUtils.getAndroidID())
                                .add("UUID", PhoneUtils.getIMEI())
                                .add("MAC", DeviceUtils.getMacAddress())
                                .add("UA", EncodeUtils.base64Encode2String(getSystemInfoJson().getBytes()))
                                .add("OAID", idSupplier != null && idSupplier.getOAID() != null ? idSupplier.getOAID() : "")
                                .setShowLoading(false)
                                .setFailedCallBack((code, message) -> {

                                })
                                .post(result -> {

                                });
                    }
                });
            }
        });

    }

    private static String getNetWorkType() {
        // Only WIFI, 4G, 3G and ETHERNET are named; any other NetworkType value leaves "unknown".
        String type = "unknown";
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();

        switch (networkType) {
            case NETWORK_WIFI:
                type = "wifi";
                break;
            case NETWORK_4G:
                type = "4g";
                break;
            case NETWORK_3G:
                type = "3g";
                break;
            case NETWORK_ETHERNET:
                type = "ethernet";
                break;
        }
        return type;
    }


    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static Pair<String, String> getImei() {
        String imei1 = "";
        String imei2 = "";
        // API 29 and above returns two empty strings without touching TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new Pair<String, String>("", "");
        }
        TelephonyManager telephonyManager = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 to 28 reads slots 0 and 1 directly and returns them without the length check
            // below.
            return new Pair<String, String>(telephonyManager.getImei(0), telephonyManager.getImei(1));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 25 first tries the ril.gsm.imei system property. "A,B" gives (A, B); any
            // other part count keeps only the first part, so a single value "A" gives (A, "").
            String imeiStr = getSystemPropertyByReflect("ril.gsm.imei");
            if (!TextUtils.isEmpty(imeiStr)) {
                String[] imeiArray = imeiStr.split(",");
                if (imeiArray.length == 2) {
                    return new Pair<String, String>(imeiArray[0], imeiArray[1]);
                } else {
                    return new Pair<String, String>(imeiArray[0], "");
                }
            } else {
                // Without the property, slot 0 comes from getDeviceId(), and slot 1 from
                // getDeviceId(int) looked up by reflection. A missing method or a failed call
                // leaves imei2 as "".
                imei1 = telephonyManager.getDeviceId();
                try {
                    //反射调用其中的getDeviceId()
                    Method method = telephonyManager.getClass().getMethod("getDeviceId", int.class);
                    if (method.invoke(telephonyManager, 1) != null) {
                        imei2 = (String) method.invoke(telephonyManager, 1);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below API 21, only a single id of at least 15 characters is returned; anything
            // shorter gives two empty strings.
            imei1 = telephonyManager.getDeviceId();
            if (imei1 != null && imei1.length() >= 15) {
                return new Pair<String, String>(imei1, "");
            } else {
                return new Pair<String, String>("", "");
            }
        }

        // Values shorter than 15 characters are blanked, so a 14-character id becomes "". Null
        // values pass through unchanged.
        if (imei1 != null && imei1.length() < 15) imei1 = "";
        if (imei2 != null && imei2.length() < 15) imei2 = "";
        return new Pair<String, String>(imei1, imei2);
    }

    private static String getSystemInfoJson() {

        Map<String, String> map = new HashMap<>();
        // Collects each static String field of Build except UNKNOWN, such as MODEL and BRAND, as
        // name to value.
        Field[] fields = Build.class.getDeclaredFields();

        try {
            for (Field field : fields) {
                field.setAccessible(true);
                // The type check matches because toString() of String.class is "class
                // java.lang.String". One try wraps the whole loop, so an exception such as a null
                // field value stops the scan, and the JSON holds only the fields read before it.
                if (field.getType().toString().endsWith("java.lang.String") && Modifier.isStatic(field.getModifiers()) && !field.getName().equals("UNKNOWN")) {
                    map.put(field.getName(), field.get(Build.class).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Gson().toJson(map);
    }

    //兼容获取设备IMEI
    private static String getSystemPropertyByReflect(String key) {
        try {
            // Calls the static SystemProperties.get(key, "") by reflection; the class passed as
            // receiver is ignored for a static method. Any exception yields "", which getImei
            // treats as no property.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(clz, key, "");
        } catch (Exception e) {
        }
        return "";
    }
}
