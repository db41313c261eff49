package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.LoginSupport.awaitGame;
import static com.tencent.tmgp.ztxy.LoginSupport.awaitShown;
import static com.tencent.tmgp.ztxy.LoginSupport.click;
import static com.tencent.tmgp.ztxy.LoginSupport.idleFor;
import static com.tencent.tmgp.ztxy.LoginSupport.lastLine;
import static com.tencent.tmgp.ztxy.LoginSupport.launch;
import static com.tencent.tmgp.ztxy.LoginSupport.loginChoices;
import static com.tencent.tmgp.ztxy.LoginSupport.param;
import static com.tencent.tmgp.ztxy.LoginSupport.posts;
import static com.tencent.tmgp.ztxy.LoginSupport.tapChoice;
import static com.tencent.tmgp.ztxy.LoginSupport.text;
import static com.tencent.tmgp.ztxy.LoginSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;
import com.tencent.tmgp.ztxy.view.ShowDialogDia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import backend.BackendServer;

/** A stored session on start: straight to the game, expired, banned, or no network. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        server = LoginSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedLoginOpensGameAfterTheSplashDelay() throws Exception {
        JsonObject session = LoginSupport.registerPhone(server, "13800138000", "secret1");
        store(session.get("uid").getAsString(), session.get("token").getAsString());

        launch(false);
        idleFor(1700);
        assertEquals(0, posts(server, "/?ct=azgame&ac=getLoginGameUrl"));
        assertNull(loginChoices());
        idleFor(100);
        assertEquals(server.url() + "/game.html?gid=1001", awaitGame().getStringExtra("game_url"));
        assertEquals(session.get("uid").getAsString(), param(lastLine(server, "> POST /?ct=azgame&ac=getLoginGameUrl "), "uid"));
    }

    @Test
    public void expiredLoginClearsTheSessionAndShowsTheChoices() throws Exception {
        store("10001", "0123456789abcdef0123456789abcdef");

        launch(false);
        idleFor(1800);
        TestSupport.idleUntil(() -> loginChoices() != null, 10000);
        assertTrue(server.log().contains("< 301 登录已过期"));
        assertTrue(toastShown("登录已过期,请重新登录"));
        assertSessionCleared();
    }

    @Test
    public void banMessageShowsTheBanDialogOnce() throws Exception {
        server.data().getAsJsonArray("banned").add("10001"); // the first account this backend makes
        SplashActivity splash = launch(true).get();
        tapChoice(R.id.anonymity);
        ShowDialogDia ban = awaitShown(splash, ShowDialogDia.class);
        assertEquals("账号异常", text(ban.getView(), R.id.show_title));
        assertTrue(text(ban.getView(), R.id.show_message).contains("封禁"));

        tapChoice(R.id.anonymity);
        TestSupport.idleUntil(() -> server.log().stream().filter(line -> line.startsWith("< 403")).count() == 2, 10000);
        LoginSupport.idle();
        int dialogs = 0;
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof ShowDialogDia ? 1 : 0;
        }
        assertEquals(1, dialogs);
        assertFalse(SPUtils.getInstance().contains("token"));
    }

    @Test
    public void noNetworkDialogConfirmClearsTheSessionAndShowsTheChoices() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            Constants.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort(); // closed once the socket is
        }
        store("10001", "0123456789abcdef0123456789abcdef");
        SplashActivity splash = launch(false).get();
        idleFor(1800);
        MessageDialogFragmentMDS dialog = awaitShown(splash, MessageDialogFragmentMDS.class);
        assertTrue(text(dialog.getView(), R.id.message).startsWith("网络连接失败"));

        Constants.BASE_URL = server.url(); // the network is back
        click(dialog.getView(), R.id.conform);
        TestSupport.idleUntil(() -> loginChoices() != null, 10000);
        assertSessionCleared();
    }

    /** A session as an earlier run's login left it. */
    private static void store(String uid, String token) {
        SPUtils.getInstance().put("uid", uid);
        SPUtils.getInstance().put("token", token);
        SPUtils.getInstance().put("login_type", "1");
    }

    private static void assertSessionCleared() {
        assertFalse(SPUtils.getInstance().contains("uid"));
        assertFalse(SPUtils.getInstance().contains("token"));
        assertFalse(SPUtils.getInstance().contains("login_type"));
    }
}
