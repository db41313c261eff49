package com.tencent.tmgp.ztxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.view.GameDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The game screen's tests share this: a backend stand-in, a real login against it, and MainActivity opened. */
final class GameSession {
    final BackendServer server;
    LoginInfo login;
    MainActivity activity;

    GameSession() throws Exception {
        TestSupport.resetEventBus();
        GameDialogFragment.servers = null;
        server = BackendServer.start(0);
        Constants.BASE_URL = server.url();
        // what SplashActivity's first start keeps
        SPUtils.getInstance().put("install_time", System.currentTimeMillis());
    }

    /** Logs in as a QQ user through the backend, as the login screen does, and keeps the session. */
    GameSession login() {
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        PostUtil.Builder(RuntimeEnvironment.getApplication()).setShowLoading(false)
                .url("/?ct=azregister&ac=index")
                .add("regType", "4")
                .add("account", "{\"openId\":\"qq-test\",\"nickName\":\"测试玩家\"}")
                .post(s -> info.set(new Gson().fromJson(s, LoginInfo.class)));
        await(() -> info.get() != null);
        login = info.get();
        login.login();
        return this;
    }

    /** Opens the game screen as SplashActivity does, with the game URL the backend gives. */
    MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("game_url", gameUrl());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    String gameUrl() {
        return server.url() + "/game.html?gid=" + MyApplication.GID;
    }

    void stop() {
        server.stop();
    }

    android.webkit.WebView page() {
        return (android.webkit.WebView) ((WebView) activity.findViewById(R.id.web_view)).getChildAt(0);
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

    int count(String path) {
        int n = 0;
        for (String line : server.log()) {
            if (line.startsWith("> POST " + path)) {
                n++;
            }
        }
        return n;
    }

    /** The newest code the backend logged under that prefix. */
    String code(String prefix) {
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                code = line.substring(line.lastIndexOf('=') + 1);
            }
        }
        return code;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays out a list's window so its rows exist, as the first frame would. */
    static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    static View row(ViewGroup list, int i) {
        layout(list);
        return list.getChildAt(i);
    }

    static void await(BooleanSupplier condition) {
        TestSupport.idleUntil(condition, 10000);
    }

    static String toast() {
        return TestSupport.latestToastText();
    }

    static String nextClass() {
        return nextStarted().getComponent().getClassName();
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
