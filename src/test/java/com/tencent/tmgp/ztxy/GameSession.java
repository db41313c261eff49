package com.tencent.tmgp.ztxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.view.GameDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** The game screen's tests share this: a backend stand-in, a real login against it, and MainActivity opened. */
final class GameSession {
    final BackendServer server;
    LoginInfo login;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    GameSession() throws Exception {
        GameDialogFragment.servers = null;
        server = TestSupport.startBackend();
        // what SplashActivity's first start keeps
        SPUtils.getInstance().put("install_time", System.currentTimeMillis());
    }

    /** Logs in as a QQ user through the backend, as the login screen does, and keeps the session. */
    GameSession login() {
        login = new Gson().fromJson(TestSupport.post("/?ct=azregister&ac=index", "regType", "4",
                "account", "{\"openId\":\"qq-test\",\"nickName\":\"测试玩家\"}"), LoginInfo.class);
        login.login();
        return this;
    }

    /** Opens the game screen as SplashActivity does, with the game URL the backend gives. */
    MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("game_url", gameUrl());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    String gameUrl() {
        return server.url() + "/game.html?gid=" + MyApplication.GID;
    }

    void stop() {
        server.stop();
    }

    android.webkit.WebView page() {
        return TestSupport.webView(activity.findViewById(R.id.web_view));
    }

    ShadowWebView shadowPage() {
        return shadowOf(page());
    }

    /** The object the page reaches as window.hsWanAndroid. */
    MainActivity.AppPay bridge() {
        return (MainActivity.AppPay) shadowPage().getJavascriptInterface("hsWanAndroid");
    }

    String lastJs() {
        return shadowPage().getLastLoadedUrl();
    }
}
