/*
 * Hosts the game page in a WebView and bridges it to native payment, login-state, update and
 * dialog features. onCreate sets up the WebView, exposes AppPay to page script as hsWanAndroid,
 * and loads the game URL with the stored uid and token. Payment runs along three paths: the page's
 * Pay call fetches payment methods into a dialog whose choice is posted to the server and then
 * opened in WeChat or Alipay; midashiPay creates an order, calls YSDK recharge and then polls the
 * order's callback URL; and matching pay URLs are diverted into a hidden second WebView. Outcomes
 * reach the page by running gameActSDK["CallbackGamePay"] with "1" after a success and "0" after a
 * cancel. Sticky EventBus events drive the logout, network-failure, ban and bind-phone flows.
 */
package com.tencent.tmgp.ztxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.AliPayResult;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.model.LaunchData;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.model.OrderInfo;
import com.tencent.tmgp.ztxy.model.PayNewYSDKEntry;
import com.tencent.tmgp.ztxy.model.PayResult;
import com.tencent.tmgp.ztxy.model.Payment;
import com.tencent.tmgp.ztxy.model.Server;
import com.tencent.tmgp.ztxy.model.UserData;
import com.tencent.tmgp.ztxy.model.UserOrderInfo;
import com.tencent.tmgp.ztxy.model.WXPayResult;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.util.VersionControl;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;
import com.tencent.tmgp.ztxy.view.BindPhoneDia;
import com.tencent.tmgp.ztxy.view.CosumWidthDialig;
import com.tencent.tmgp.ztxy.view.DragFloatActionButton;
import com.tencent.tmgp.ztxy.view.FreeText;
import com.tencent.tmgp.ztxy.view.GameDialogFragment;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;
import com.tencent.tmgp.ztxy.view.RealNameAuthDF;
import com.tencent.tmgp.ztxy.view.RealNameDialogView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mContext, used throughout, is not declared here and so comes from BaseActivity or one of its
 * ancestors. Every lifecycle callback forwards to YSDKApi so the SDK sees the same lifecycle as
 * the activity.
 */
public class MainActivity extends BaseActivity {
    private WebView webView;
    /**
     * The what code for Alipay results sent from the background pay thread to MyHandler;
     * handleMessage acts only on this value.
     */
    private static final int SDK_PAY_FLAG = 3;
    private ImageView load;
    private APMidasGameRequest request;
    private RealNameDialogView realNameDialogView;
    private MyHandler myHandler;
    private CosumWidthDialig payDialog;
    private Activity mActivity;
    private DragFloatActionButton floatButton;
    private GameDialogFragment dialogFragment;
    Handler bindPhoneHandler;
    /**
     * Order id of the last YSDK recharge that reported payState 0; runnable reads it each time the
     * status poll repeats.
     */
    private String oid = "";
    /**
     * Built while the activity is constructed, which happens on the main thread, so runnableUser
     * runs on the main looper.
     */
    Handler handlerUser = new Handler();
    Runnable runnableUser;
    /**
     * Moment in epoch milliseconds when the current status poll began; queryPayStatue stops
     * retrying once 120000 ms have passed since it. Set only when a YSDK payment reports payState
     * 0.
     */
    private Long time;
    /**
     * Callback URL taken from the YSDK order response; queryPayStatue posts its status check to
     * this address.
     */
    private String callUrl = "";
    private int payChannel;
    /**
     * Login record filled by YSDKApi.getLoginRecord in ysdkRecharge and filled again in
     * queryPayStatue, which reads its tokens, openid, pf and pf_key.
     */
    private UserLoginRet mdsUser;
    Handler handler = new Handler();
    /**
     * Repeats the status query with the stored oid and payChannel. queryPayStatue posts it 10 s
     * apart, and it is removed on success, when the 120 s window ends, and in onDestroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            queryPayStatue(oid, payChannel);
        }
    };
    /**
     * Hidden WebView made by interceptPay for web pay pages; it is removed from the container and
     * nulled when Alipay's interceptor reports back or when the WeChat activity returns with
     * request 446.
     */
    private WebView payWebView;

    /**
     * Same WebView as getmWebView; both return the game view.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("Activity_onPause");
        // 应用切后台
        YSDKApi.onPause(this);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onStop() {
        LogUtils.e("Activity_onStop");
        super.onStop();
        YSDKApi.onStop(this);

    }

    @Override
    protected void onResume() {
        LogUtils.e("Activity_onResume");
        super.onResume();
        YSDKApi.onResume(this);
        MobclickAgent.onResume(this);
        // Passing false keeps status bar icons in their light (non-dark) style each time the
        // activity returns to the front.
        BarUtils.setStatusBarLightMode(this, false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("Activity_onNewIntent");
        // Every new intent delivered to this activity is handed to YSDK.
        YSDKApi.handleIntent(intent);

    }

    @Override
    protected void onRestart() {
        LogUtils.e("Activity_onRestart");
        // YSDK is told about the restart before the superclass runs its own restart work.
        YSDKApi.onRestart(this);
        super.onRestart();

    }


    /**
     * Schedules the first run of runnableUser after 5000 ms; the runnable then reschedules itself.
     * Calling this again starts a second chain beside the first, since each call posts one more
     * runnable.
     */
    public void refuseUser() {
        handlerUser.postDelayed(runnableUser, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscriber is sticky, so registering here replays the latest posted Evnet straight
        // into onEvent.
        EventBus.getDefault().register(this);

        // Runs before setContentView, so any version request is already on its way while the
        // layout is built.
        checkVersion();

        setContentView(R.layout.activity_main);

        realNameDialogView = findViewById(R.id.realView);
        // The real-name view starts hidden; AppPay.showRealNameAuth reveals it.
        realNameDialogView.setV(false);
        // Sets the default toast maker's gravity, so every ToastUtils toast shown after this
        // appears centred on screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        load = findViewById(R.id.load);
        floatButton = findViewById(R.id.float_button);
        webView = findViewById(R.id.web_view);
        YSDKApi.onCreate(this);
        runnableUser = new Runnable() {
            @Override
            public void run() {
                //这里编写定时操作
                LogUtils.e("Token_WX_Access--------" + "runnableUser");

                // Only logs the platform and openid of the current login record; nothing else
                // reads what it fetches.
                UserLoginRet userLoginRet = new UserLoginRet();
                int platform = YSDKApi.getLoginRecord(userLoginRet);
                LogUtils.e("Token_WX_Access--" + "runnableUser：--" + platform);
                LogUtils.e("Token_WX_Access--" + "runnableUser:" +
                        "\nopenid:" + userLoginRet.open_id
                );
                // Reschedules itself with 30 * 60 * 1000 = 1,800,000 ms, so after the first 5 s
                // delay it repeats every 30 minutes until onDestroy removes it.
                handlerUser.postDelayed(this, 30 * 60 * 1000);
            }
        };
        refuseUser();

        mActivity = this;

        // Animated loading image that covers the page until onPageFinished hides it.
        Glide.with(mContext).load(R.drawable.load_ok).into(load);
        // The float button builds one dialog lazily and reuses it with empty arguments;
        // onBackPressed instead builds a fresh dialog carrying game_id each time.
        floatButton.setOnClickListener(v -> {
            if (dialogFragment == null) {
                dialogFragment = new GameDialogFragment();
                Bundle bundle = new Bundle();
                dialogFragment.setArguments(bundle);
            }
            dialogFragment.show(getSupportFragmentManager(), "GameDialogFragment");
        });


        // Methods of AppPay marked @JavascriptInterface become callable from page script through
        // the name hsWanAndroid.
        webView.addJavascriptInterface(new AppPay(), "hsWanAndroid");
        myHandler = new MyHandler(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Hides the loading image whenever any page in this view finishes loading, later
                // navigations included.
                load.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                LogUtils.dTag("sssssssss",url);
                // A URL such as "/?ct=alipay&ac=pay&oid=9" or "/?ct=gamePay&ac=wxWapDoPay" is
                // never loaded in the game view; interceptPay opens it in a separate hidden
                // WebView, and returning true keeps the game page where it is.
                if (url.contains("?ct=alipay&ac=pay")||url.contains("?ct=gamePay&ac=wxWapDoPay")) {
                    interceptPay(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }

            }
        });

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        settings.setUseWideViewPort(true); //支持缩放，设置为使用webView推荐的窗口
        settings.setSupportMultipleWindows(false);//多窗口
        settings.setAppCacheEnabled(true);//是否使用缓存
        settings.setDomStorageEnabled(true);//DOM Storage
        settings.setJavaScriptEnabled(true);

        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        settings.setAllowFileAccess(true);    // 是否可访问本地文件

        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setAppCacheMaxSize(Long.MAX_VALUE);//设置缓冲大小
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(1); // 不允许混合内容：游戏页带着 JS 桥
        }


        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient());


        // With no game_url extra nothing is loaded, and the view stays blank behind the loading
        // image.
        String mGameUrl = getIntent().getStringExtra("game_url");
        if (mGameUrl != null) {
            // Chooses the separator from whether the URL already has a query: "/play" becomes
            // "/play?uid=7&token=t" and "/play?s=2" becomes "/play?s=2&uid=7&token=t". The stored
            // values are appended as they are, without encoding.
            String url = mGameUrl + (mGameUrl.contains("?") ? "&" : "?") + "uid=" +
                    SPUtils.getInstance().getString("uid") +
                    "&token=" + SPUtils.getInstance().getString("token");
            webView.loadUrl(url);
        }

        // Fetches the customer-service list only when the static cache is still empty.
        serverList();
        MyApplication.postData();
    }

    /**
     * Requests version data only when at least 30 whole days have passed since install_time and
     * istodayshowup is not set. Integer division drops partial days, so 29.9 days counts as 29 and
     * skips. With no stored install_time the default 0 makes the age the whole epoch time, so the
     * check passes. getVersion sets istodayshowup after a response, which makes later launches
     * skip the request.
     */
    private void checkVersion() {
        long installTime = SPUtils.getInstance().getLong("install_time", 0);
        long l = System.currentTimeMillis() - installTime;



        if (l / 1000 / 60 / 60 / 24 >= 30 &&
                !SPUtils.getInstance().getBoolean("istodayshowup")) {
            getVersion();
        }
    }

    /**
     * MyHandler reaches the page through this after resolving its weak reference.
     */
    public WebView getmWebView() {
        return webView;
    }

    /**
     * Removes every pending runnable and message so no delayed poll, login log, pay result or
     * bind-phone check runs against the activity after it is gone; EventBus unregistration pairs
     * with the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (runnableUser != null) {
            handlerUser.removeCallbacks(runnableUser);
        }
        LogUtils.e("Activity_onDestroy");
        YSDKApi.onDestroy(this);
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        if (bindPhoneHandler != null) {
            bindPhoneHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does not call super, so back never closes this activity; each press shows a new
     * GameDialogFragment carrying the launch intent's game_id.
     */
    @Override
    public void onBackPressed() {
        GameDialogFragment dialogFragment = new GameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_id", getIntent().getStringExtra("game_id"));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "GameDialogFragment");
    }

    /**
     * 微信支付
     */
    public void getWxPayResult(WXPayResult wxPayResult) {
        // The WeChat API is created with a null app id; the request's appId field carries the id
        // from the server payment data instead.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        PayReq request = new PayReq();
        request.appId = wxPayResult.getData().getPayment().getAppid();
        request.partnerId = wxPayResult.getData().getPayment().getPartnerid();
        request.prepayId = wxPayResult.getData().getPayment().getPrepayid();
        request.packageValue = wxPayResult.getData().getPayment().getPackageX();
        request.nonceStr = wxPayResult.getData().getPayment().getNoncestr();
        // PayReq takes the timestamp as a string, so the numeric server value is converted here.
        request.timeStamp = String.valueOf(wxPayResult.getData().getPayment().getTimestamp());
        request.sign = wxPayResult.getData().getPayment().getSign();
        // Only hands the request to WeChat; no result is handled in this method.
        msgApi.sendReq(request);
    }

    /**
     * 支付宝支付
     */
    public void getAliPayResult(AliPayResult model) {
        // payV2 blocks until Alipay finishes, so it runs on a new thread and hands its result map
        // to myHandler, which shows the toast and tells the page on the main thread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(MainActivity.this);
            Map<String, String> result = alipay.payV2(model.getData().getPayment(), true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            myHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Posts the chosen payment to the server. payType follows the pay dialog: 1 WeChat, 2 Alipay,
     * 3 platform coin, 4 voucher. A ticket_id of -1 means no voucher or stamp and is left out of
     * the request.
     */
    private void pay(UserOrderInfo orderInfo, int payType, int ticket_id) {
        PostUtil request = PostUtil.Builder(mContext).url("/?ct=azpay&ac=getPaymentInfo")
                .add("serverid", orderInfo.getServerid())
                .add("amount", orderInfo.getAmount())
                .add("extinfo", orderInfo.getExtinfo())
                .add("sign", orderInfo.getSign())
                .add("appid", orderInfo.getAppid())
                .add("member", MyApplication.MID)
                .add("payType", payType + "");

        if (ticket_id != -1) {
            request.add("ticket_id", ticket_id + "");
        }
        request.post(json -> {
            // For types 3 and 4 no client SDK is opened: a successful response alone shows the
            // success toast and sends "1" to the page.
            if (payType == 3 || payType == 4) {
                ToastUtils.showShort("支付成功");
                webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"1\")");
            } else {
                Gson gson = new Gson();
                if (payType == 1) {
                    WXPayResult wxPayResult = new WXPayResult();
                    wxPayResult.setData(gson.fromJson(json, WXPayResult.DataBean.class));
                    getWxPayResult(wxPayResult);
                } else {
                    AliPayResult aliPayResult = new AliPayResult();
                    aliPayResult.setData(gson.fromJson(json, AliPayResult.DataBean.class));
                    getAliPayResult(aliPayResult);
                }

            }
        });
    }


    private void ysdkRecharge(UserOrderInfo orderInfo) {
        // Refreshing mdsUser here gives queryPayStatue a filled login record once the payment
        // reports success.
        mdsUser = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(mdsUser);
        LogUtils.e("Token_WX_Access--" + "支付调起：--" + platform);
        LogUtils.e("Token_WX_Access--" + "支付调起:" +
                "\nopenid:" + mdsUser.open_id
        );
        // Creates the server order first; YSDK recharge is launched only from the success
        // callback, using the zone, money and callback URL the server returns.
        PostUtil.Builder(mContext)
                .url("/mobile/AppGame/applicationTreasurePayOrder")
                .add("uid", LoginInfo.getCurrentUser().getUid())
                .add("appId", orderInfo.getAppid())
                .add("serverId", orderInfo.getServer_id())
                .add("money", orderInfo.getAmount())
                .add("extinfo", orderInfo.getExtinfo())
                .add("sign", orderInfo.getSign())
                .setFailedCallBack(new PostUtil.FailedCallBack() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onFailed(String code, String msg) {
                        // These codes and that message clear the stored login, log out of YSDK and
                        // open SplashActivity; other failures do nothing here. This activity is
                        // not finished by this branch.
                        if ("301".equals(code) || "202".equals(code) || "登录已过期".equals(msg)) {
                            SPUtils.getInstance().remove("uid");
                            SPUtils.getInstance().remove("token");
                            SPUtils.getInstance().remove("login_type");
                            YSDKDemoApi.userLogout(2);
                            startActivity(new Intent(mActivity, SplashActivity.class));
                        }
                    }
                })
                .post(new PostUtil.PostCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.d("订单：" + s);
                        UserOrderInfo userOrderInfo = new Gson().fromJson(s, UserOrderInfo.class);
                        // Saved before the recharge starts so the later status poll knows where to
                        // post.
                        callUrl = userOrderInfo.getCallback_url();
                        String zoneid = userOrderInfo.getZoneId();
                        String money = userOrderInfo.getMoney();

                        // The coin icon is sent to recharge as PNG bytes; PNG is lossless, so the
                        // quality argument 100 has no effect on the output.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_yuanbao);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapByte = baos.toByteArray();

                        // The raw order JSON s is passed along, and on success the ysdkExtInfo of
                        // the result is parsed as OrderInfo for the log below.
                        YSDKApi.recharge(zoneid, money, false, bitmapByte, s, new PayListener() {
                            @Override
                            public void OnPayNotify(PayRet payRet) {
                                // ret 0 means the call finished and payState tells the outcome;
                                // any other ret is classified by flag instead.
                                if (payRet.ret == 0) {
                                    switch (payRet.payState) {
                                        case 0:
                                            //支付成功，开始轮询查询到账结果
                                            LogUtils.i("支付成功1" + payRet.toString());
                                            LogUtils.i("支付成功2---" + new Gson().fromJson(payRet.ysdkExtInfo, OrderInfo.class).toString());
                                            // oid, payChannel and time are stored before the first
                                            // query so the retry runnable and the 120 s window
                                            // have them.
                                            oid = userOrderInfo.getOid();
                                            payChannel = payRet.payChannel;
                                            time = System.currentTimeMillis();
                                            ToastUtils.showShort("正在查询支付结果，到账时间可能会有延迟");
                                            queryPayStatue(userOrderInfo.getOid(), payChannel);
                                            break;
                                        case -1:
                                            ToastUtils.showShort("用户支付结果未知：" + payRet.toString());
                                            break;
                                        case 1:
                                            //用户主动取消
                                            ToastUtils.showShort("您取消了支付：" + payRet.toString());
                                            break;
                                        case 2:
                                            ToastUtils.showShort("支付异常：" + payRet.toString());
                                            break;
                                    }
                                } else {
                                    switch (payRet.flag) {
                                        case 3100:
                                            // Only flag 3100 acts by logging out; every other flag
                                            // is just logged.
                                            YSDKDemoApi.userLogout(2);
                                            break;
                                        case 3102:
                                            LogUtils.d("登陆态过期，自动重新登陆中" + payRet.toString());
                                            break;
                                        case 4002:
                                            LogUtils.d("支付参数错误" + payRet.toString());
                                            break;
                                        case 4001:
                                            LogUtils.d("用户取消支付" + payRet.toString());
                                            //用户主动取消支付
                                            break;
                                        default:
                                            LogUtils.d("支付异常" + payRet.toString());
                                            break;
                                    }
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Re-reads the login record into mdsUser and sends the order id, channel and one token pair to
     * callUrl without a loading dialog. Ret "0" ends the poll; anything else, or a failure,
     * retries after 10 s while fewer than 120000 ms have passed since time. Example: started at T,
     * a non-zero reply at T+115 s schedules a retry at about T+125 s, and a non-zero reply to that
     * one stops polling because 125000 is not below 120000.
     */
    private void queryPayStatue(String oid, int money_type) {

        int platform = YSDKApi.getLoginRecord(mdsUser);
        String accessToken = mdsUser.getAccessToken();

        String payToken = mdsUser.getPayToken();

        String refreshToken = mdsUser.getRefreshToken();

        String openid = mdsUser.open_id;

        int flag = mdsUser.flag;

        String msg = mdsUser.msg;

        String pf = mdsUser.pf;

        String pf_key = mdsUser.pf_key;
        LogUtils.e("accessToken:" + msg);
        LogUtils.e("---platform:" + platform);

        String Token_QQ_Access = "";
        String Token_QQ_Pay = "";
        String Token_WX_Refresh = "";
        String Token_WX_Access = "";
        // Platform 1 is treated as QQ and fills the QQ pair; any other value fills the WeChat
        // pair. The unused pair is sent as empty strings.
        if (platform == 1) {
            //手Q
            Token_QQ_Access = accessToken;
            Token_QQ_Pay = payToken;
        } else {
            //微信
            Token_WX_Access = accessToken;
            Token_WX_Refresh = refreshToken;
        }

        // Uses pay_url with callUrl from the order response instead of a fixed path like the other
        // requests.
        PostUtil postUtils = PostUtil.Builder(mContext)
                .pay_url(callUrl)
                .add("Token_QQ_Access", Token_QQ_Access)
                .add("Token_QQ_Pay", Token_QQ_Pay)
                .add("Token_WX_Refresh", Token_WX_Refresh)
                .add("Token_WX_Access", Token_WX_Access)
                .add("openid", openid)
                .add("pf", pf)
                .add("pf_key", pf_key)
                .add("login_type", platform + "")
                .add("oid", oid)
                .add("money_type", "" + money_type)
                .setShowLoading(false);

        postUtils.post(new PostUtil.PostCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("支付成功回调：" + response);
                PayNewYSDKEntry payNewYSDKEntry = new Gson().fromJson(response, PayNewYSDKEntry.class);
                // Compares ret as a string; only exactly "0" counts as credited.
                if (payNewYSDKEntry.getRet().equals("0")) {
                    ToastUtils.showShort("充值成功");
                    handler.removeCallbacks(runnable);
                } else {
                    // 处理过程
                    long l = System.currentTimeMillis() - time;
                    if (l < 120000) {
                        handler.postDelayed(runnable, 10000); // 10秒后重试
                    } else {

                        handler.removeCallbacks(runnable);
                    }
                }
            }
        });

        // Request failures use the same 120 s window as a non-zero ret, retrying every 10 s.
        postUtils.setFailedCallBack(new PostUtil.FailedCallBack() {
            @Override
            public void onFailed(String code, String msg) {
                long l = System.currentTimeMillis() - time;
                if (l < 120000) {
                    handler.postDelayed(runnable, 10000); // 10秒后重试
                } else {

                    handler.removeCallbacks(runnable);
                }
            }
        });
    }

    /**
     * The parsed list goes into the static GameDialogFragment.servers, so once it is set later
     * calls skip the request for the rest of the process.
     */
    private void serverList() {
        if (GameDialogFragment.servers == null) {

            PostUtil.Builder(mContext).setShowLoading(false)
                    .url("/?ct=azgame&ac=getCustomerService")
                    .post(json -> {
                        GameDialogFragment.servers = new Gson().fromJson(json, new TypeToken<List<Server>>() {
                        }.getType());
                    });
        }
    }

    /**
     * Also reached from script through AppPay.appUpdate, which skips checkVersion's 30-day rule.
     */
    public void getVersion() {
        PostUtil.Builder(this).url("/?ct=azindex&ac=index")
                .setShowLoading(false)
                .post(json -> {
                    LaunchData launchData = new Gson().fromJson(json, LaunchData.class);

                    // download_url is stored before VersionControl.checkVersion is called, and
                    // istodayshowup is set only after that call, so a failed request leaves the
                    // flag unset and the next launch tries again.
                    SPUtils.getInstance().put("download_url", launchData.getList().getDefaultConfig().getApkUrl());
                    VersionControl.checkVersion(this);
                    SPUtils.getInstance().put("istodayshowup", true);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts the VersionControl service only when the install-permission screen returns
        // RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == Constants.INSTALL_PERMISS_CODE) {
            startService(new Intent(mContext, VersionControl.class));
        }
        LogUtils.d("activity_onActivityResult");
        // Every activity result is also forwarded to YSDK, whatever its request code.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        // 446 is the request code interceptPay uses for the WeChat pay intent; on return the
        // hidden pay view is dropped and SplashActivity.mobileData runs 500 ms later.
        if (requestCode == 446) {
            if (payWebView != null) {
                ((RelativeLayout) findViewById(R.id.container)).removeView(payWebView);
                payWebView = null;
            }
            new Handler().postDelayed(SplashActivity::mobileData, 500);
        }

    }


    /**
     * Needs bindPhoneHandler to be set first; onEvent creates it just before calling. After second
     * * 1000 ms, for example 60 gives 60000 ms and 0 runs at once, it fetches member info and
     * shows a non-cancelable BindPhoneDia when bindPhone is not 1. showAllowingStateLoss lets the
     * dialog appear even after the activity has saved its state.
     */
    private void checkBindPhone(Context context, FragmentManager fragmentManager, int second) {
        int delay = second * 1000;
        bindPhoneHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PostUtil.Builder(context).url("/?ct=azmember&ac=getMemberInfo")
                        .setShowLoading(false).post(s -> {
                    UserData userData = new Gson().fromJson(s, UserData.class);
                    if (userData.getBindPhone() != 1) {
                        BindPhoneDia bindPhoneDia = new BindPhoneDia();
                        bindPhoneDia.setCancelable(false);
                        bindPhoneDia.showAllowingStateLoss(fragmentManager, "");
                    }
                });
            }
        }, delay);
    }

    /**
     * Sticky and on the main thread, so an event posted before registration or from a worker
     * thread still reaches this UI code.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Evnet event) {
        switch (event.getEvent()) {
            // Cases 100 and EVENT_NETWORK do the same cleanup when the dialog is confirmed,
            // clearing stored login, closing this activity and opening SplashActivity; they differ
            // only in the message shown.
            case 100:
                String message1 = (String) event.getData();
                MessageDialogFragmentMDS.show(getSupportFragmentManager(), () -> {
                    SPUtils.getInstance().remove("login_type");
                    SPUtils.getInstance().remove("uid");
                    SPUtils.getInstance().remove("token");
                    SnackbarUtils.dismiss();
                    finish();
                    startActivity(new Intent(this, SplashActivity.class));

                }, message1);
                break;
            case Constants.EVENT_NETWORK:
                MessageDialogFragmentMDS.show(getSupportFragmentManager(), () -> {
                    SPUtils.getInstance().remove("login_type");
                    SPUtils.getInstance().remove("uid");
                    SPUtils.getInstance().remove("token");
                    SnackbarUtils.dismiss();
                    finish();
                    startActivity(new Intent(this, SplashActivity.class));

                }, "网络连接失败,请检查网络设置或尝试重新连接");
                break;
            case Constants.EVENT_FORCE_LOGOUT:
                APPUtils.userBanned(getSupportFragmentManager(), event.getData().toString(), 1);
                break;
            case Constants.BIND_PHONE:
                // A delay of 0 falls back to the stored isAnonymityTime, which itself defaults to
                // 0; for example data 0 with a stored 60 gives a 60 s delay.
                int delaySeconds = (int) event.getData();
                if (delaySeconds == 0) {
                    delaySeconds = SPUtils.getInstance().getInt("isAnonymityTime", 0);
                }

                // A fresh handler replaces the field each time before scheduling; checkBindPhone
                // posts on whatever the field holds.
                bindPhoneHandler = new Handler();
                checkBindPhone(mContext, getSupportFragmentManager(), delaySeconds);
                break;
            // Events 1 and 0 pass straight to the page's pay callback with that value.
            case 1:
                webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"1\")");
                break;
            case 0:
                webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"0\")");
                break;


        }
    }

    /**
     * Shows a loading dialog, then loads the pay URL in a transparent full-size WebView added to
     * the container. The view uses the game view's settings except that mixed content is allowed.
     * WeChat pay links are opened through the system with request 446. Other URLs are offered to
     * Alipay's interceptor, which removes the view, reports 6001 or 9000 to the page and triggers
     * mobileData. An HTTP error before WeChat launches closes the loading dialog and removes the
     * view.
     */
    private void interceptPay(String url) {
        AlertDialog loading=new AlertDialog.Builder(mContext, R.style.LoadingDialog)
                .setView(R.layout.dialog_loading).create();
        loading.show();
        payWebView = new WebView(mContext);
        payWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Alpha 0 keeps the pay view invisible while it still takes part in layout and loads its
        // pages.
        payWebView.setAlpha(0);
        WebSettings settings = payWebView.getSettings();
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        settings.setUseWideViewPort(true); //支持缩放，设置为使用webView推荐的窗口
        settings.setSupportMultipleWindows(false);//多窗口
        settings.setAppCacheEnabled(true);//是否使用缓存
        settings.setDomStorageEnabled(true);//DOM Storage
        settings.setJavaScriptEnabled(true);

        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        settings.setAllowFileAccess(true);    // 是否可访问本地文件

        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setAppCacheMaxSize(Long.MAX_VALUE);//设置缓冲大小
        settings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(0); // 允许混合内容
        }

        payWebView.setWebViewClient(new WebViewClient() {
            // Set once the WeChat pay link has been launched; after that, HTTP errors no longer
            // tear the view down.
            private boolean isLoadUrl = false;

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtils.dTag("ssssssss","onReceivedHttpError:"+request.getUrl());
                if (!isLoadUrl) {
                    loading.cancel();
                    ((RelativeLayout) findViewById(R.id.container)).removeView(payWebView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                LogUtils.d("ssssssss",url2);
                if (url2.startsWith("weixin://wap/pay?")) {
                    isLoadUrl = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url2));
                    startActivityForResult(intent, 446);
                    loading.cancel();
                    return true;
                }
                PayTask task = new PayTask(MainActivity.this);
                // payInterceptorWithUrl returns true when Alipay takes over the URL and later
                // reports through the callback. The callback is wrapped in runOnUiThread because
                // it changes views and loads script in the game view.
                boolean isIntercepted = task.payInterceptorWithUrl(url2, true, model -> MainActivity.this.runOnUiThread(() -> {
                    ((RelativeLayout) findViewById(R.id.container)).removeView(payWebView);
                    payWebView=null;
                    // "6001"    //用户中途取消支付操作
                    // "9000"    //订单支付成功
                    String resultCode = model.getResultCode();
                    // Result codes other than 6001 and 9000 send nothing to the page, but the view
                    // is still removed and mobileData still runs.
                    if ("6001".equals(resultCode)) {
                        webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"0\")");
                        ToastUtils.showShort("支付取消");
                    } else if ("9000".equals(resultCode)) {
                        ToastUtils.showShort("支付成功");
                        webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"1\")");
                    }
                    new Handler().postDelayed(SplashActivity::mobileData, 500);
                }));
                if (isIntercepted) {
                    loading.cancel();
                    return true;
                } else {
                    // URLs the interceptor does not take load normally inside the hidden view.
                    return super.shouldOverrideUrlLoading(view, url2);
                }
            }
        });

        payWebView.setWebChromeClient(new WebChromeClient() {
        });

        ((RelativeLayout) findViewById(R.id.container)).addView(payWebView);

        payWebView.loadUrl(url);

    }


    /**
     * Static with a weak reference so queued pay messages do not keep the activity alive. Built
     * without a Looper argument, so it binds to the thread that creates it, the main thread in
     * onCreate.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String result = "0";
                    // Only status 9000 maps to "1"; any other status, null included, sends "0"
                    // with a cancel toast.
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtils.showShort("支付成功");
                        result = "1";
                    } else {
                        ToastUtils.showShort("支付取消");
                    }
                    MainActivity activity = mActivity.get();
                    // If the activity has already been collected, the toast still shows but the
                    // page is not told.
                    if (activity != null)
                        activity.getmWebView().loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"" + result + "\")");

                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    public class AppPay {
        /**
         * Declared but not read by any method shown here.
         */
        RealNameAuthDF realNameAuthDF;

        //       JavascriptInterface 这个注解必不能少，否则会全方位阻止Android调用的
        @JavascriptInterface
        public void load(String url) {

            // Opens WebViewActivity with the URL the page passes in.
            WebViewActivity.load(MainActivity.this, url, true, "");
        }

        /**
         * Amount shown as the price in the pay dialog; set from the order in both Pay and
         * getPaymentList.
         */
        private String money = "0";

        @JavascriptInterface
        public void Pay(String orderJson) {

            UserOrderInfo userOrderInfo = new Gson().fromJson(orderJson, UserOrderInfo.class);
            money = userOrderInfo.getAmount();
            getPaymentList(userOrderInfo);
        }

        public void logOut(String message) {
            ToastUtils.showLong(message);
        }


        @JavascriptInterface
        public void toUserPage() {
            startActivity(new Intent(mContext, WalletAct.class));
        }

        @JavascriptInterface
        public void gotowallet() {
            startActivity(new Intent(mContext, WalletAct.class));
        }

        @JavascriptInterface
        public String getInstallTime() {
            // Returns the stored install time in milliseconds as text, or "0" when it was never
            // stored.
            return String.valueOf(SPUtils.getInstance().getLong("install_time", 0));
        }

        @JavascriptInterface
        public String getDeviceInfo() {

            // Builds the JSON by concatenation, giving {"imei":"X","oaid":"Y"}; the values are
            // inserted as they are, without escaping.
            return "{\"imei\":\"" + MyApplication.IMEI + "\",\"oaid\":\"" + MyApplication.OAID + "\"}";
        }

        @JavascriptInterface
        public String getVersion() {
            // Always reports "1" to the page.
            return "1";
        }

        @JavascriptInterface
        public void appUpdate() {
            // Calls the activity's getVersion directly, bypassing checkVersion's 30-day and
            // istodayshowup conditions.
            MainActivity.this.getVersion();
        }

        @JavascriptInterface
        public void midashiPay(String orderJson) {
            LogUtils.d("S:" + orderJson);
            UserOrderInfo userOrderInfo = new Gson().fromJson(orderJson, UserOrderInfo.class);
            ysdkRecharge(userOrderInfo);
        }


        @JavascriptInterface
        public void goToBag() {
            // Opens MyBagAct over the game activity.
            startActivity(new Intent(mContext, MyBagAct.class));
        }

        /**
         * Builds the pay dialog at screen width minus 44 dp. The top list holds payment methods,
         * one selectable at a time; the lower list shows vouchers followed by welfare stamps. A
         * voucher replaces any method, while a stamp goes with WeChat or Alipay. The pay button
         * turns the checked state stored on the beans into payType and ticket_id.
         */
        private void showPayDialog(UserOrderInfo userOrderInfo, final Payment payment) {
            payDialog = new CosumWidthDialig(mContext, ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(44));

            View payView = LayoutInflater.from(mContext).inflate(R.layout.doalog_pay, null);

            TextView tv_price = payView.findViewById(R.id.tv_price);
            tv_price.setText("¥:" + money);

            ListView listView = payView.findViewById(R.id.list_view);
            ListView listViewMore = payView.findViewById(R.id.list_view_more);
            LinearLayout ll_more = payView.findViewById(R.id.ll_more);
            ImageView iv_close = payView.findViewById(R.id.iv_close);

            View iv_arrow = payView.findViewById(R.id.iv_arrow);
            iv_arrow.setOnClickListener(v -> {
                // The arrow only toggles the lower list; the section around it is shown or hidden
                // by select.
                boolean isGone = listViewMore.getVisibility() == View.GONE;
                if (isGone) {
                    listViewMore.setVisibility(View.VISIBLE);
                } else {
                    listViewMore.setVisibility(View.GONE);
                }
            });
            // More than five vouchers and stamps together fix the lower list at 150 dp; for
            // example 3 vouchers and 3 stamps give 6, so the list gets 150 dp.
            int totalElements = payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size();
            if (totalElements > 5) {
                listViewMore.getLayoutParams().height = ConvertUtils.dp2px(150);
            }
            listView.setAdapter(new BaseAdapter() {
                // Ensures the first recommended row is auto-checked once; later rebinds leave the
                // user's choice alone.
                boolean isFirstRender = true;

                @Override
                public int getCount() {
                    return payment.getList().getPaymentMethodList().size();
                }

                @Override
                public Payment.ListBean.PaymentMethodListBean getItem(int position) {
                    return payment.getList().getPaymentMethodList().get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Item ids are not used; rows are matched through the beans' own getId.
                    return 0;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses recycled rows; every view in the row is rebound below, so stale state
                    // does not leak.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_payment_dialog, null);
                    }
                    Payment.ListBean.PaymentMethodListBean item = getItem(position);

                    ImageView iv_logo = convertView.findViewById(R.id.iv_logo);
                    TextView tv_name = convertView.findViewById(R.id.tv_name);
                    final CheckBox checkBox = convertView.findViewById(R.id.check_box);
                    FreeText tv_recommend = convertView.findViewById(R.id.tv_recommend);
                    FreeText tv_total = convertView.findViewById(R.id.tv_total);
                    // The listener is cleared before setChecked so rebinding a recycled row does
                    // not fire select for its old item.
                    checkBox.setOnCheckedChangeListener(null);

                    Glide.with(mContext).load(item.getLogo()).into(iv_logo);
                    tv_name.setText(item.getName());
                    checkBox.setChecked(item.isChecked());
                    // Tapping the row or the box both run select, making the whole row a hit
                    // target.
                    convertView.findViewById(R.id.container).setOnClickListener(v -> {
                        select(item);
                    });

                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        select(item);
                    });
                    tv_recommend.setVisibility(item.getRec() == 1 ? View.VISIBLE : View.GONE);

                    // The check is posted so it runs after layout; setChecked then fires the
                    // listener, which calls select and reveals the voucher section for that
                    // method. If the item is already checked, the state does not change and no
                    // listener fires.
                    if (isFirstRender) {
                        boolean isRec = item.getRec() == 1;
                        if (isRec) {
                            new Handler().post(() -> {
                                checkBox.setChecked(true);
                            });
                            isFirstRender = false;
                        }
                    }
                    // Only methods with a total show a balance line.
                    if (item.getTotal() != null) {
                        tv_total.setVisibility(View.VISIBLE);
                        tv_total.setText("余额:" + item.getTotal());
                    } else {
                        tv_total.setVisibility(View.GONE);
                    }
                    return convertView;
                }

                // Single-selects by id: the tapped method is checked and every other method
                // unchecked. Choosing the one named 平台币 hides the voucher section; any other
                // method shows it when vouchers or stamps exist. Each call installs a new lower
                // adapter, so selectPosition restarts at -1. Vouchers and stamps are not cleared
                // here.
                private void select(Payment.ListBean.PaymentMethodListBean item) {
                    item.setChecked(true);
                    for (Payment.ListBean.PaymentMethodListBean item1 : payment.getList().getPaymentMethodList()) {
                        if (item1.getId() != item.getId()) {
                            item1.setChecked(false);
                        }
                    }
                    if ("平台币".equals(item.getName())) {
                        ll_more.setVisibility(View.GONE);
                    } else {
                        int size = payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size();

                        if (size > 0) {
                            ll_more.setVisibility(View.VISIBLE);
                            listViewMore.setAdapter(new BaseAdapter() {
                                // Index into the combined list of vouchers then stamps; -1 means
                                // nothing chosen yet.
                                private int selectPosition = -1;

                                @Override
                                public int getCount() {
                                    return payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size();
                                }

                                @Override
                                public Object getItem(int position) {
                                    // Rows bind straight from the payment lists, so getItem is not
                                    // used.
                                    return null;
                                }

                                @Override
                                public long getItemId(int position) {
                                    return 0;
                                }

                                @SuppressLint("SetTextI18n")
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    if (convertView == null) {
                                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_payment_dialog, null);
                                    }
                                    ImageView iv_logo = convertView.findViewById(R.id.iv_logo);
                                    TextView tv_name = convertView.findViewById(R.id.tv_name);
                                    final CheckBox checkBox = convertView.findViewById(R.id.check_box);

                                    checkBox.setOnCheckedChangeListener(null);

                                    // Only the row at selectPosition shows as checked; every other
                                    // row is unchecked on each bind.
                                    checkBox.setChecked(position == selectPosition);

                                    // Indices below the voucher count are vouchers, and the rest
                                    // map to stamps after subtracting it. With 2 vouchers and 3
                                    // stamps, position 3 is stamp index 1.
                                    if (position < payment.getList().getVoucherList().size()) {
                                        Payment.ListBean.VoucherListBean voucherListBean = payment.getList().getVoucherList().get(position);
                                        Glide.with(mContext).load(voucherListBean.getLogo()).into(iv_logo);
                                        tv_name.setText(voucherListBean.getName());
                                        convertView.findViewById(R.id.container).setOnClickListener(v -> {
                                            selectVocher(voucherListBean, position);
                                        });
                                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                            selectVocher(voucherListBean, position);
                                        });
                                    } else {
                                        Payment.ListBean.WelfareStampsListBean welfareStampsListBean = payment.getList().getWelfareStampsList().get(position - payment.getList().getVoucherList().size());
                                        Glide.with(mContext).load(welfareStampsListBean.getLogo()).into(iv_logo);
                                        tv_name.setText(welfareStampsListBean.getName());
                                        convertView.findViewById(R.id.container).setOnClickListener(v -> {
                                            selectWalfare(welfareStampsListBean, position);
                                        });
                                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                            selectWalfare(welfareStampsListBean, position);
                                        });
                                    }

                                    return convertView;
                                }

                                // A stamp needs a method beside it. When the previous pick was not
                                // a stamp, including the initial -1, and no method is checked,
                                // every method with rec 1 is checked and the top list refreshed.
                                // Then vouchers are cleared and only this stamp stays checked.
                                private void selectWalfare(Payment.ListBean.WelfareStampsListBean welfareStampsListBean, int position) {
                                    if (selectPosition < payment.getList().getVoucherList().size()) {
                                        boolean isSelect = false;
                                        for (Payment.ListBean.PaymentMethodListBean item : payment.getList().getPaymentMethodList()) {
                                            if (item.isChecked()) {
                                                isSelect = true;
                                            }
                                        }
                                        if (!isSelect) {
                                            for (Payment.ListBean.PaymentMethodListBean item : payment.getList().getPaymentMethodList()) {
                                                if (item.getRec() == 1) {
                                                    item.setChecked(true);
                                                }
                                            }
                                            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    for (Payment.ListBean.VoucherListBean item : payment.getList().getVoucherList()) {
                                        item.setChecked(false);
                                    }
                                    for (Payment.ListBean.WelfareStampsListBean item : payment.getList().getWelfareStampsList()) {
                                        item.setChecked(item == welfareStampsListBean);
                                    }
                                    this.selectPosition = position;
                                    notifyDataSetChanged();
                                }

                                // A voucher stands alone: every method and stamp is unchecked so
                                // the pay button sends type 4. Both lists refresh, the top one to
                                // clear its boxes.
                                private void selectVocher(Payment.ListBean.VoucherListBean voucherListBean, int position) {
                                    selectPosition = position;
                                    for (Payment.ListBean.PaymentMethodListBean item : payment.getList().getPaymentMethodList()) {
                                        item.setChecked(false);
                                    }
                                    for (Payment.ListBean.VoucherListBean item : payment.getList().getVoucherList()) {
                                        item.setChecked(item == voucherListBean);
                                    }
                                    for (Payment.ListBean.WelfareStampsListBean item : payment.getList().getWelfareStampsList()) {
                                        item.setChecked(false);
                                    }
                                    BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                                    adapter.notifyDataSetChanged();
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    // Refreshes the method list so every checkbox reflects the new single
                    // selection.
                    notifyDataSetChanged();
                }

            });
            payDialog.setView(payView);
            payView.findViewById(R.id.tv_pay).setOnClickListener(v -> {
                //1微信，2支付宝，3平台币，4优惠券
                int payType = -1;
                // -1 means no ticket, and pay leaves ticket_id out of the request.
                int ticket_id = -1;
                // If more than one method were checked, the last checked one in list order would
                // win.
                for (Payment.ListBean.PaymentMethodListBean paymentMethodListBean : payment.getList().getPaymentMethodList()) {
                    if (paymentMethodListBean.isChecked()) {
                        payType = paymentMethodListBean.getId();
                    }
                }
                // With no method checked, a checked voucher becomes type 4 with its id; with
                // neither, a toast asks for a choice and the dialog stays open. Example: voucher 5
                // alone gives pay(order, 4, 5).
                if (payType == -1) {
                    boolean isSelect = false;
                    for (Payment.ListBean.VoucherListBean voucherListBean : payment.getList().getVoucherList()) {
                        if (voucherListBean.isChecked()) {
                            payType = 4;
                            isSelect = true;
                            ticket_id = voucherListBean.getId();
                        }
                    }
                    if (!isSelect) {
                        ToastUtils.showShort("请选择支付方式");
                        return;
                    }
                } else {
                    // Only WeChat and Alipay carry a stamp; for example WeChat with stamp 12 gives
                    // pay(order, 1, 12). Type 3 sends no ticket.
                    if (payType == 1 || payType == 2) {

                        for (Payment.ListBean.WelfareStampsListBean listBean : payment.getList().getWelfareStampsList()) {
                            if (listBean.isChecked()) {
                                ticket_id = listBean.getId();
                            }
                        }
                    }
                }

                pay(userOrderInfo, payType, ticket_id);

                // The dialog closes as soon as the request is sent; the page hears the result only
                // through the payment paths.
                payDialog.cancel();

            });

            iv_close.setOnClickListener(v -> {
                payDialog.cancel();
                // Closing with the X tells the page "0", the same value as a cancelled payment.
                webView.loadUrl("javascript:gameActSDK[\"CallbackGamePay\"](\"0\")");

            });
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.show();
            // Clearing the field on cancel lets showRealNameAuth's null check see that no dialog
            // is open.
            payDialog.setOnCancelListener(dialog ->

                    payDialog = null);
        }


        private void getPaymentList(UserOrderInfo userOrderInfo) {
            LogUtils.dTag("ssssaaaaa", userOrderInfo.toString());
            // Resets money from the order so the dialog price matches the amount sent to the
            // server.
            money = userOrderInfo.getAmount();
            PostUtil.Builder(mContext)
                    .url("/?ct=azpay&ac=getPaymentList")
                    .setLoadingText("正在获取支付列表")
                    .add("appid", userOrderInfo.getAppid())
                    .add("money", money)
                    .post(s -> {
                        // The dialog is built only after the list arrives; a failed request shows
                        // no dialog.
                        showPayDialog(userOrderInfo, new Gson().fromJson(s, Payment.class));

                    });

        }

        /**
         * View work is moved to the UI thread with runOnUiThread. Type 1 hides the next button and
         * any other type shows it. Cancelling the real-name view also cancels an open pay dialog.
         */
        @JavascriptInterface
        public void showRealNameAuth(int type) {
            runOnUiThread(() -> {
                realNameDialogView.setV(true);
                realNameDialogView.setNextVisible(type != 1);
                realNameDialogView.setCancelClickCallBack(() -> {
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.cancel();

                    }
                });
            });

        }
    }

}
