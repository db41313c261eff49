/*
 * Starts the splash screen with a session already stored, with a banned account, or with an
 * unreachable server, and checks where each start ends. It can end in the game intent, the login
 * choices, a single ban dialog or the no-network dialog. A fresh backend for each test makes
 * accounts, answers requests and logs them. store() writes the keys an earlier login leaves, and
 * assertSessionCleared checks that all three are gone. idleFor steps the main looper through the
 * splash delay so the timing can be checked.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.LoginSupport.*;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;
import com.tencent.tmgp.ztxy.view.ShowDialogDia;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;

import backend.BackendServer;

/** A stored session on start: straight to the game, expired, banned, or no network. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedLoginOpensGameAfterTheSplashDelay() throws Exception {
        // A real account, so the stored token is accepted by the game URL request.
        LoginInfo session = registerPhone(server, "13800138000", "secret1");
        store(session.getUid(), session.getToken());

        // A stored session skips the choices, so the launch does not wait for them.
        launch(false);
        // At 1700 ms nothing has been requested and no choices show; 100 ms later, 1800 ms in all,
        // the game is opened with the URL for game 1001.
        idleFor(Duration.ofMillis(1700));
        assertEquals(0, requests(server, "/?ct=azgame&ac=getLoginGameUrl").size());
        assertNull(loginChoices());
        idleFor(Duration.ofMillis(100));
        assertEquals(server.url() + "/game.html?gid=1001", awaitGame().getStringExtra("game_url"));
        // The game URL request carries the stored uid.
        assertEquals(session.getUid(), param(lastLine(server, "> POST /?ct=azgame&ac=getLoginGameUrl "), "uid"));

        EventBus.getDefault().post(new Evnet(8)); // a logout: the choices, never built on this start, show
        idleUntil(() -> loginChoices() != null);
    }

    @Test
    public void expiredLoginClearsTheSessionAndShowsTheChoices() throws Exception {
        // A uid and token this backend never issued; it answers 301 with the expiry message.
        store("10001", "0123456789abcdef0123456789abcdef");

        launch(false);
        idleFor(Duration.ofMillis(1800));
        idleUntil(() -> loginChoices() != null);
        assertTrue(server.log().contains("< 301 登录已过期"));
        assertTrue(toastShown("登录已过期,请重新登录"));
        // An expired session removes all three stored keys.
        assertSessionCleared();
    }

    @Test
    public void banMessageShowsTheBanDialogOnce() throws Exception {
        server.data().getAsJsonArray("banned").add("10001"); // the first account this backend makes
        SplashActivity splash = launch(true).get();
        // The guest choice makes that first account, so its login is refused and the ban dialog
        // shows.
        tapChoice(R.id.anonymity);
        ShowDialogDia ban = awaitShown(splash, ShowDialogDia.class);
        assertEquals("账号异常", text(ban.getView(), R.id.show_title));
        assertTrue(text(ban.getView(), R.id.show_message).contains("封禁"));

        // A second guest tap is refused too; after both 403 answers are logged and the looper
        // idles, only one ShowDialogDia is attached.
        tapChoice(R.id.anonymity);
        idleUntil(() -> server.log().stream().filter(line -> line.startsWith("< 403")).count() == 2);
        idle();
        int dialogs = 0;
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof ShowDialogDia ? 1 : 0;
        }
        assertEquals(1, dialogs);
        // A banned login leaves no token stored.
        assertFalse(SPUtils.getInstance().contains("token"));
    }

    @Test
    public void noNetworkDialogConfirmClearsTheSessionAndShowsTheChoices() throws Exception {
        // Port 0 makes the OS hand out a free port, whose number goes into BASE_URL while the
        // socket holds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constants.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort(); // closed once the socket is
        }
        store("10001", "0123456789abcdef0123456789abcdef");
        SplashActivity splash = launch(false).get();
        idleFor(Duration.ofMillis(1800));
        // The failed start shows the network-failure dialog instead of the choices.
        MessageDialogFragmentMDS dialog = awaitShown(splash, MessageDialogFragmentMDS.class);
        assertTrue(text(dialog.getView(), R.id.message).startsWith("网络连接失败"));
        Looper[] failedOn = new Looper[1]; // a failure callback runs on the main thread, as an answer's does
        // A separate post to the dead address; its failure callback records the looper it ran on.
        PostUtil.Builder(splash).url("/").setShowLoading(false).setFailedCallBack((c, m) -> failedOn[0] = Looper.myLooper()).post(d -> { });
        idleUntil(() -> failedOn[0] == Looper.getMainLooper());

        Constants.BASE_URL = server.url(); // the network is back
        // Confirming after BASE_URL points back at the backend clears the session and brings up
        // the choices.
        click(dialog.getView(), R.id.conform);
        idleUntil(() -> loginChoices() != null);
        assertSessionCleared();
    }

    /** A session as an earlier run's login left it. */
    private static void store(String uid, String token) {
        SPUtils.getInstance().put("uid", uid);
        SPUtils.getInstance().put("token", token);
        SPUtils.getInstance().put("login_type", "1");
    }

    /**
     * Checks that each key store() writes has been removed.
     */
    private static void assertSessionCleared() {
        assertFalse(SPUtils.getInstance().contains("uid"));
        assertFalse(SPUtils.getInstance().contains("token"));
        assertFalse(SPUtils.getInstance().contains("login_type"));
    }
}
