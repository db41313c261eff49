/*
 * Drives MainActivity under Robolectric against a local backend to check the game screen: the page
 * URL built from the stored session, the loading cover, the device report and its delayed retry,
 * the floating button's drag and snap, and each game-menu entry. Each test starts from reset() and
 * a GameSession that has already logged in, opens the activity with game.open(), and stops the
 * server in tearDown. GameDialogFragment.servers is a static list read by both the screen and the
 * menu, so tests wait for it to be filled before they use the menu. Requests are counted from the
 * server's log through requests(), and the main looper is advanced with idle, idleFor and
 * idleUntil.
 */
package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tencent.tmgp.ztxy.activity.FrameActivity;
import com.tencent.tmgp.ztxy.activity.GiftBagActivity;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.activity.TabMessageActivity;
import com.tencent.tmgp.ztxy.activity.WalletAct;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.view.DragFloatActionButton;
import com.tencent.tmgp.ztxy.view.GameDialogFragment;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

/** The game screen: opening (page with the session, service list, device report), the floating button and the menu. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Built again before each test; the helpers below reach the server, the login and the opened
     * activity through it.
     */
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        reset();
        // login() posts a registration and stores the result, so open() later finds a uid and
        // token to put in the page URL.
        game = new GameSession().login();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void openingLoadsGameWithSessionAndReportsDevice() {
        // lastJs() is the last URL the shadow WebView loaded, so this checks that the page
        // received the backend's game URL with the uid and token appended as query parameters.
        game.open();
        assertEquals(game.gameUrl() + "&uid=" + game.login.getUid() + "&token=" + game.login.getToken(),
                game.lastJs());
        // the page holds the bridge, so no http content mixes into an https game page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, game.page().getSettings().getMixedContentMode());

        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself to take the
        // loading cover away.
        View load = game.activity.findViewById(R.id.load);
        assertEquals(View.VISIBLE, load.getVisibility());
        game.shadowPage().getWebViewClient().onPageFinished(game.page(), game.lastJs());
        assertEquals(View.GONE, load.getVisibility());

        // Opening starts two background calls, the device report to the cron endpoint and the
        // customer-service fetch that fills GameDialogFragment.servers; both must have landed
        // before anything is counted.
        idleUntil(() -> requests(game.server, "/mobile/?ct=Activation&ac=cron").size() == 1
                && GameDialogFragment.servers != null);
        // The three entries are the rows 0 to 2 that menuEntriesOpenTheirScreens clicks.
        assertEquals(3, GameDialogFragment.servers.size());
        assertEquals(0, requests(game.server, "/?ct=azindex&ac=index").size()); // installed today: no update check

        // a second report within the backend's interval gets 404 "30": one retry 30 minutes later
        MyApplication.postData();
        // The expected retry time is taken before idling: with uptime at 10 000 ms it is 10 000 +
        // 1 800 000 ms, and idleUntil waits until the main looper's last scheduled task sits
        // exactly there.
        Duration retryAt = Duration.ofMillis(SystemClock.uptimeMillis()).plusMinutes(30);
        idleUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().equals(retryAt));
        // Advancing 29 of the 30 minutes leaves the retry pending, so only the opening report and
        // the manual one are counted.
        idleFor(Duration.ofMinutes(29));
        assertEquals(2, requests(game.server, "/mobile/?ct=Activation&ac=cron").size());
        // The last minute reaches the scheduled time; the retry then runs in the background, so
        // the count is awaited and not asserted at once.
        idleFor(Duration.ofMinutes(1));
        idleUntil(() -> requests(game.server, "/mobile/?ct=Activation&ac=cron").size() == 3);

        // the game menu reuses the list fetched at opening
        game.activity.onBackPressed();
        // Back opens the menu instead of leaving; the service endpoint must still show only the
        // one call made at opening.
        idle();
        assertEquals(1, requests(game.server, "/?ct=azgame&ac=getCustomerService").size());
    }

    @Test
    public void deviceReportRefusedWithoutMinutesIsOnlyLogged() throws Exception {
        // a 404 whose message gives no minutes to wait: logged, no retry
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers HTTP 200 with a JSON status of "404" and an empty msg.
        bare.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"status\":\"404\",\"msg\":\"\"}".getBytes());
            ex.close();
        });
        bare.start();
        // Points the app's static base URL at this server, on the port the system picked for port
        // 0.
        Constants.BASE_URL = "http://127.0.0.1:" + bare.getAddress().getPort();
        MyApplication.postData();
        // The test passes once the app logs the failure text; nothing else is checked.
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("上传失败:404")));
        bare.stop(0);
    }

    @Test
    public void floatButtonTapsAndDrags() {
        game.open();
        DragFloatActionButton button = game.activity.findViewById(R.id.float_button);
        // After opening, the button rests at the right edge, so its x is the screen width minus
        // its width, within half a pixel.
        int screen = ScreenUtils.getScreenWidth();
        float startX = button.getX();
        assertEquals(screen - button.getWidth(), startX, 0.5f);

        // a drag to the left half: it follows the finger, opens nothing, then settles at the left edge
        touch(button, MotionEvent.ACTION_DOWN, startX + 10, 300);
        // The finger moves 40 px left (from startX + 10 to startX - 30), and the button must move
        // by the same 40 px.
        touch(button, MotionEvent.ACTION_MOVE, startX - 30, 320);
        assertEquals(startX - 40, button.getX(), 0.5f);
        // Real time passes between down and up, so the gesture is not a quick press.
        sleep(120);
        // Released 10 px left of the middle, in the left half, so after the 600 ms idle the button
        // has settled at x = 0.
        touch(button, MotionEvent.ACTION_UP, screen / 2f - 10, 320);
        idleFor(Duration.ofMillis(600));
        assertEquals(0f, button.getX(), 0.5f);
        assertNull(shown(game.activity, GameDialogFragment.class));

        // a drag ending on the right half settles at the right edge
        touch(button, MotionEvent.ACTION_DOWN, 10, 300);
        // From x = 10 to 20 px right of the middle; the release at the same point is in the right
        // half.
        touch(button, MotionEvent.ACTION_MOVE, screen / 2f + 20, 300);
        sleep(120);
        touch(button, MotionEvent.ACTION_UP, screen / 2f + 20, 300);
        idleFor(Duration.ofMillis(600));
        assertEquals(screen - button.getWidth(), button.getX(), 0.5f);

        // a tap opens the game menu with the session's user
        touch(button, MotionEvent.ACTION_DOWN, screen - 10, 300);
        // Down and up at the same point with no pause between them count as a tap and show
        // GameDialogFragment.
        touch(button, MotionEvent.ACTION_UP, screen - 10, 300);
        idle();
        GameDialogFragment menu = shown(game.activity, GameDialogFragment.class);
        // The header shows the logged-in uid and the nickname that GameSession.login sent when it
        // registered.
        assertEquals("UID: " + game.login.getUid(), text(menu.getView(), R.id.uid));
        assertEquals("昵称: 测试玩家", text(menu.getView(), R.id.name));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        game.open();
        // The menu fills its recycler view from the static list, so the list must be loaded first.
        idleUntil(() -> GameDialogFragment.servers != null);
        // Drains every activity start already recorded, so each nextStarted() below returns only
        // what the last click launched.
        while (nextStarted() != null) {
        }
        // customer service by type: 1 the page, 2 the dialer, 3 the SVIP page the backend gives
        RecyclerView services = menu().getView().findViewById(R.id.recycler_view);
        row(services, 0).performClick();
        assertEquals(game.server.url() + "/kefu.html", nextStarted().getStringExtra("url"));
        row(services, 1).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // The third type fetches its page from the backend first, so the start comes later and is
        // waited for.
        row(services, 2).performClick();
        idleUntil(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        assertEquals(game.server.url() + "/svip.html", nextStarted().getStringExtra("url"));

        // Each entry starts its screen with an explicit component, so the class name identifies
        // which screen it is.
        assertEquals(WalletAct.class.getName(), clickEntry(R.id.wallet).getComponent().getClassName());
        assertEquals(GiftBagActivity.class.getName(), clickEntry(R.id.ll_activity).getComponent().getClassName());
        assertEquals(TabMessageActivity.class.getName(), clickEntry(R.id.ll_notice).getComponent().getClassName());
        Intent news = clickEntry(R.id.ll_news);
        assertEquals(FrameActivity.class.getName(), news.getComponent().getClassName());
        // The news entry opens FrameActivity and picks its content with the type extra 17.
        assertEquals(17, news.getIntExtra("type", 0));

        // Refresh reloads the page once and closes the menu, so menu() is called again before the
        // next entry.
        clickEntry(R.id.refresh);
        assertEquals(1, game.shadowPage().getReloadInvocations());
        assertNull(shown(game.activity, GameDialogFragment.class));
        menu();
        clickEntry(R.id.cancle);
        assertNull(shown(game.activity, GameDialogFragment.class));

        // logout asks first, then clears the session and returns to the splash screen
        menu();
        clickEntry(R.id.logout);
        // Logout first shows a confirmation; nothing is cleared until conform is clicked.
        MessageDialogFragment confirm = shown(game.activity, MessageDialogFragment.class);
        assertEquals("您确定要退出登录吗？", text(confirm.getView(), R.id.message));
        confirm.getView().findViewById(R.id.conform).performClick();
        idle();
        // Confirming removes the stored token, finishes the game screen and starts SplashActivity.
        assertFalse(SPUtils.getInstance().contains("token"));
        assertTrue(game.activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextClass());
    }

    @Test
    public void menuExitFinishesAndForgetsServiceList() {
        game.open();
        idleUntil(() -> GameDialogFragment.servers != null);
        menu();
        // Exit finishes the activity and also sets the static service list back to null.
        clickEntry(R.id.exist);
        assertTrue(game.activity.isFinishing());
        assertNull(GameDialogFragment.servers);
    }

    /**
     * Back on the game screen shows the menu instead of closing the activity; the fragment is
     * looked up after the looper has run.
     */
    private GameDialogFragment menu() {
        game.activity.onBackPressed();
        idle();
        return shown(game.activity, GameDialogFragment.class);
    }

    /** Menu entries ignore taps closer than 600 ms to the previous one, so each tap waits as a user would. */
    private Intent clickEntry(int id) {
        sleep(650);
        shown(game.activity, GameDialogFragment.class).getView().findViewById(id).performClick();
        idle();
        // Returns the activity the entry started, or null when it acted in place, as refresh and
        // cancel do.
        return nextStarted();
    }


    /**
     * Builds a single-pointer event stamped with the current uptime as both down and event time,
     * sends it straight to the view, and recycles it after dispatch because MotionEvent instances
     * come from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
