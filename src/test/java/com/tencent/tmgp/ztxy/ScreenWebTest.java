/*
 * Tests the in-app browser WebViewActivity, opened in setUp the way a notice row opens it:
 * WebViewActivity.load on a bare host, then the started intent built into the screen. The X5
 * view's inner android.webkit.WebView is used so that Robolectric's shadow exposes the last loaded
 * URL, the clients and the "hsWanAndroid" bridge. js calls bridge methods by reflection, and
 * started clears the start queue, runs one call and returns the class it started. PickImage
 * supplies the chooser parameters a page's image input would. Each test stops the backend server
 * afterwards.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.MyBagAct;
import com.tencent.tmgp.ztxy.activity.WalletAct;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.model.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The in-app browser (WebViewActivity): its load, cookies, progress bar, JavaScript bridge and file chooser. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWebTest {
    private BackendServer server;
    private LoginInfo user;
    private WebViewActivity screen;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        reset();
        server = startBackend();
        user = registerPhone(server, "13900000004", "abc12345");
        user.login();
        // as a notice row opens its page
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.load(host, server.url() + "/notice1.html", true, "公告");
        // The screen is built from the intent that load queued on the host, so it reads the same
        // extras a real launch gives it.
        screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        web = webView(screen.findViewById(R.id.web_view));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageLoadsWithTheSessionCookiesAndTheProgressBarFollows() throws Exception {
        String url = server.url() + "/notice1.html";
        assertEquals("公告", text(screen, R.id.title));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String cookies = CookieManager.getInstance().getCookie(url);
        // The page's URL carries the logged-in user's uid and token cookies plus mini=1.
        assertTrue(cookies, cookies.contains("uid=" + user.getUid()) && cookies.contains("token=" + user.getToken())
                && cookies.contains("mini=1"));

        ProgressBar progress = screen.findViewById(R.id.progress_bar);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView renders nothing, so the page callbacks are called by hand to drive
        // the progress bar.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, progress.getProgress());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        // The bridge's finish call closes the browser screen itself.
        js("finish");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherSiteGetsNeitherTheSessionCookiesNorTheUser() throws Exception {
        String other = "https://other.example/page";
        // Routing a foreign URL through the client must leave no cookies set for that host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        assertNull(CookieManager.getInstance().getCookie(other));
        web.loadUrl(other);
        js("getAppUserInfo");
        idle();
        // The last load is still the other page, so getAppUserInfo loaded no javascript: answer
        // there.
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        Thread bridge = new Thread(() -> { // the page calls in on the JavaBridge thread
            try {
                js("getAppUserInfo");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
        assertEquals(server.url() + "/notice1.html", shadowOf(web).getLastLoadedUrl()); // the UI thread answers
        // The answer is posted to the main looper; this idle delivers it as a javascript: load.
        idle();
        String call = shadowOf(web).getLastLoadedUrl();
        // The user is handed to callUser as a JSON object with uid and token as strings.
        assertTrue(call, call.startsWith("javascript:callUser({") && call.contains("\"uid\":\"" + user.getUid() + "\"")
                && call.contains("\"token\":\"" + user.getToken() + "\"") && call.endsWith("});"));
        assertEquals(1, js("miniVersion"));
        SPUtils.getInstance().put("install_time", 1714500000000L);
        // The stored long comes back as its decimal string.
        assertEquals("1714500000000", js("getInstallTime"));

        assertEquals(WalletAct.class, started("toUserPage"));
        assertEquals(WalletAct.class, started("gotowallet"));
        assertEquals(MyBagAct.class, started("goToBag"));
        assertEquals(WebViewActivity.class, started("load", server.url() + "/act1.html"));
        // started only peeks, so the load call's intent is still queued and its url extra can be
        // read.
        assertEquals(server.url() + "/act1.html", shadowOf(screen).peekNextStartedActivity().getStringExtra("url"));

        js("appUpdate");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // appUpdate shows an update dialog and stores the download address the backend answered.
        assertEquals(server.url() + "/download/app.apk", SPUtils.getInstance().getString("download_url"));

        // intoGame with id 1001 closes the browser and starts MainActivity with game_url server +
        // "/game.html?gid=1001" and game_id "1001".
        js("intoGame", "1001");
        idleUntil(screen::isFinishing);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(server.url() + "/game.html?gid=1001", game.getStringExtra("game_url"));
        assertEquals("1001", game.getStringExtra("game_id"));
    }

    @Test
    public void fileChooserHandsBackTheChosenFileOrNothing() {
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Uri photo = Uri.parse("content://media/external/images/media/7");

        // Returning true tells the engine the chooser has taken over and will call the callback.
        assertTrue(chrome.onShowFileChooser(web, answers::add, new PickImage()));
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // receiveResult hands the picker's result to the screen as the returning picker would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, answers.get(0));

        chrome.onShowFileChooser(web, answers::add, new PickImage());
        picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancel still calls back exactly once, with null rather than an empty array.
        assertNull(answers.get(1));

        // a recorded video: the camera writes the file it was given and often hands back no intent
        List<Uri> videos = new ArrayList<>();
        chrome.openFileChooser(videos::add, "video/*", "camcorder");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // With no result intent the callback gets the Uri passed as EXTRA_OUTPUT to the camera.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), videos.get(0));
    }

    /** Calls a bridge method as the page's JavaScript would: only methods marked @JavascriptInterface are reachable. */
    private Object js(String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("hsWanAndroid");
        // getDeclaredMethods sees only the bridge class's own methods, and the first name match is
        // taken without telling overloads apart.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError("the bridge has no " + name);
    }

    /** The screen a bridge call starts (left in the queue, for a look at its extras). */
    private Class<?> started(String name, Object... args) throws Exception {
        // Clearing first makes the peek below return this call's start, not an earlier one.
        shadowOf(screen).clearNextStartedActivities();
        js(name, args);
        return Class.forName(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
    }

    /** What the browser engine hands over for an <input type="file" accept="image/*">. */
    private static class PickImage extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * The screen launches this intent, which is why the test asserts ACTION_GET_CONTENT on the
         * started picker.
         */
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }
}
