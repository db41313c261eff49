/*
 * Hosts an in-app X5 WebView page whose URL and title come from the launching Intent, and bridges
 * the page to native screens. Before a page on the same host as Constants.BASE_URL loads,
 * synCookies writes the stored uid and token into the cookie jar, and onDestroy wipes every cookie
 * again. Page JavaScript calls into JsInterface for navigation, user info, game launch and update
 * checks. File-upload requests from the page go through openFileChooser or onShowFileChooser,
 * which park their callback in a field until onActivityResult answers it.
 */
package com.tencent.tmgp.ztxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.LaunchData;
import com.tencent.tmgp.ztxy.model.LoginGameUrlInfo;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.util.VersionControl;

import java.io.File;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Callback from the single-Uri openFileChooser path; it is set before the picker starts and
     * cleared after every result.
     */
    ValueCallback valueCallback;
    /**
     * Callback from onShowFileChooser, which expects an array of Uris; it is cleared together with
     * valueCallback.
     */
    ValueCallback valueCallbacks;
    TextView title;

    /**
     * File Uri the camera is told to record into; it becomes the upload result when the capture
     * intent returns without data.
     */
    private Uri videoUri;

    /**
     * Starts this activity with the extras that onCreate reads; a null title leaves the layout's
     * own title text in place.
     */
    public static void load(Context context, String url, boolean isShowBar, String title) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("title", title)
                .putExtra("isShowBar", isShowBar)
                .putExtra("url", url));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // 设置深色图标
        BarUtils.setStatusBarLightMode(this, true);

        webView = findViewById(R.id.web_view);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置http和https混合模式：1 = MIXED_CONTENT_NEVER_ALLOW（不允许）
            webSettings.setMixedContentMode(1);
        }


        if (getIntent().getStringExtra("title") != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        String url = getIntent().getStringExtra("url");
        // Cookies are written before loadUrl so that the first request already carries uid and
        // token; without a url extra nothing is loaded.
        if (url != null) {
            synCookies(url);
            webView.loadUrl(url);
        }
        webView.addJavascriptInterface(new JsInterface(), "hsWanAndroid");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cookies are refreshed for each navigated URL, so links that stay on the own host
                // keep the login cookies; returning the super result lets the WebView load the
                // link itself.
                synCookies(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }


            // Single-Uri upload path: an acceptType containing image opens the gallery as request
            // 2, and any other type records a video as request 1.
            @SuppressWarnings("deprecation")
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                valueCallback = uploadMsg;
                if (acceptType.contains("image")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                } else {
                    // Each recording gets a new file name built from the current time in
                    // milliseconds, in the public Movies folder, so earlier captures are not
                    // overwritten.
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES).toString() + "/452wan" + System.currentTimeMillis() + ".mp4";
                    videoUri = Uri.fromFile(new File(path));

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Quality 0 asks the camera for low quality, and the duration limit stops
                    // recording after 30 seconds.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

                    startActivityForResult(intent, 1);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                valueCallbacks = filePathCallback;
                // Returning true tells the WebView that this activity owns filePathCallback and
                // will answer it; onActivityResult does so with the chosen Uri or with null.
                startActivityForResult(fileChooserParams.createIntent(), 2);
                return true;
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are removed for all hosts, not only the own host, so the login cookies do not
        // outlive this page.
        clearCookies();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Acts only when the URL's host matches Constants.BASE_URL; uid and token are read from
     * SPUtils on every call, so a newer login is picked up at the next navigation.
     */
    public void synCookies(String url) {
        if (!isOwnHost(url)) {
            return; // 只给本站页面带上登录信息
        }
        // CookieSyncManager has to exist before getInstance is used, and sync() runs after all
        // three cookies are written.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);//允许接受 cookie
        cookieManager.setCookie(url, "uid=" + SPUtils.getInstance().getString("uid"));
        cookieManager.setCookie(url, "token=" + SPUtils.getInstance().getString("token"));
        cookieManager.setCookie(url, "mini=1");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Compares hosts ignoring case, so a host that differs only in letter case still matches; a
     * null URL or a URL without a host gives false.
     */
    private static boolean isOwnHost(String url) {
        return url != null && Uri.parse(Constants.BASE_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback ignores the removal result.
            cookieManager.removeAllCookies(value -> {

            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 446 copies OK or cancelled into this activity's own result and
        // closes the activity.
        if (requestCode == 446) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        // A cancelled or failed pick still sends null to whichever callback is pending, so that
        // the page's upload request is always answered.
        if (resultCode != RESULT_OK) {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            if (valueCallbacks != null) {
                valueCallbacks.onReceiveValue(null);
            }
            valueCallback = null;
            valueCallbacks = null;
            return;
        }
        if (requestCode == 1 || requestCode == 2) {
            // 录像时视频写在 EXTRA_OUTPUT 给的文件里，相机常常不回传 data
            Uri result = requestCode == 1 && (data == null || data.getData() == null) ? videoUri : data.getData();
            if (valueCallback != null) {
                valueCallback.onReceiveValue(result);
            }
            if (valueCallbacks != null) {
                valueCallbacks.onReceiveValue(new Uri[]{result});
            }
        }
        // Both callbacks are reset so that a later result cannot reach a chooser that was already
        // answered.
        valueCallback = null;
        valueCallbacks = null;

    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Posts to the launch endpoint without a loading dialog and stores the APK download URL from
     * the default config. It then runs VersionControl.checkVersion on this activity and sets the
     * istodayshowup flag.
     */
    public void getVersion() {
        PostUtil.Builder(this)
                .url("/?ct=azindex&ac=index")
                .setShowLoading(false)
                .post(s -> {
                    LaunchData launchData = new Gson().fromJson(s, LaunchData.class);
                    SPUtils.getInstance().put("download_url", launchData.getList().getDefaultConfig().getApkUrl());
                    VersionControl.checkVersion(this);
                    SPUtils.getInstance().put("istodayshowup", true);
                });
    }

    /**
     * Methods here are reachable from page JavaScript and run on the WebView's bridge thread, not
     * on the UI thread.
     */
    class JsInterface {

        @JavascriptInterface
        public void finish() {
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void toUserPage() {
            // Opens WalletAct, the same screen that gotowallet opens.
            startActivity(new Intent(WebViewActivity.this.mContext, WalletAct.class));
        }

        @JavascriptInterface
        public void gotowallet() {
            startActivity(new Intent(WebViewActivity.this.mContext, WalletAct.class));
        }

        @JavascriptInterface
        public void goToBag() {
            startActivity(new Intent(WebViewActivity.this.mContext, MyBagAct.class));
        }

        @JavascriptInterface
        public void load(String htmlUrl) {
            // Opens the given URL in a new WebViewActivity stacked on this one, with an empty
            // title.
            WebViewActivity.load(WebViewActivity.this.mContext, htmlUrl, true, "");
        }

        @JavascriptInterface
        public void getAppUserInfo() {
            // Does nothing when no uid is stored, so in that case the page gets no callUser call.
            if (SPUtils.getInstance().contains("uid")) {
                LoginInfo user = LoginInfo.getCurrentUser();
                // 桥接方法跑在 JavaBridge 线程，WebView 只能在 UI 线程调用；只答复本站页面
                runOnUiThread(() -> {
                    if (isOwnHost(webView.getUrl())) {
                        webView.loadUrl("javascript:callUser(" + new Gson().toJson(user) + ");");
                    }
                });
            }
        }

        @JavascriptInterface
        public void intoGame(String id) {
            // Asks the server for the login URL of the game with this id. It then opens
            // MainActivity with that URL and the id, and closes this page.
            PostUtil.Builder(WebViewActivity.this.mContext)
                    .url("/?ct=azgame&ac=getLoginGameUrl")
                    .add("gid", id)
                    .post(s -> {
                        LoginGameUrlInfo loginGameUrlInfo = new Gson().fromJson(s, LoginGameUrlInfo.class);
                        {
                            Intent intent = new Intent(WebViewActivity.this.mContext, MainActivity.class);
                            intent.putExtra("game_url", loginGameUrlInfo.getGameLoginUrl());
                            intent.putExtra("game_id", id);
                            startActivity(intent);
                            finish();
                        }
                    });
        }

        @JavascriptInterface
        public String getInstallTime() {
            // Returned as a string; "0" is returned when no install time was stored.
            return String.valueOf(SPUtils.getInstance().getLong("install_time", 0));
        }

        @JavascriptInterface
        public void appUpdate() {
            getVersion();
        }

        @JavascriptInterface
        public int miniVersion() {
            // Fixed value 1, the same value as the mini cookie that synCookies sets.
            return 1;
        }
    }
}
