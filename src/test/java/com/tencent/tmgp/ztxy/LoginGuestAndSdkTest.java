/*
 * Runs the login screen's paths end to end against a local backend: the guest button, the qq and
 * wx buttons through YSDK, failure flags, wakeups from another platform, and anti-addiction
 * notices. YSDK is driven by calling the static listeners kept in YSDKDemoApi and by posting Evnet
 * objects on the default EventBus. Results are read from the server's logged requests, the stored
 * SPUtils values, toasts and YSDK's login record. Each test starts from reset() and its own
 * server, and the launch, tapChoice, awaitGame and loginChoices helpers come from LoginSupport.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.LoginSupport.*;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Guest, QQ and WeChat logins from the launcher, and the YSDK callbacks around them. */
@RunWith(RobolectricTestRunner.class)
public class LoginGuestAndSdkTest {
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
    public void guestButtonLogsInWithSignedDeviceAccountAndOpensGame() throws Exception {
        launch(true);
        tapChoice(R.id.anonymity);

        Intent game = awaitGame();
        // A guest login ends with MainActivity started, carrying the backend's game URL with gid
        // 1001.
        assertEquals(server.url() + "/game.html?gid=1001", game.getStringExtra("game_url"));
        // the backend checks the sign; the password is the hashed account's first 7 characters
        String login = lastLine(server, "> POST /mobile/login/anyLogin ");
        // The account must be exactly 32 lowercase hex characters.
        assertTrue(param(login, "account").matches("[0-9a-f]{32}"));
        assertEquals(param(login, "account").substring(0, 7), param(login, "password"));
        assertTrue(toastShown("登录成功"));
        // The stored session must hold the uid the backend logged, a 32-character token, a display
        // name built from that uid, the default avatar with {base} replaced by the server URL, and
        // login type 3.
        SPUtils sp = SPUtils.getInstance();
        assertEquals(param(lastLine(server, "login uid="), "uid"), sp.getString("uid"));
        assertEquals(32, sp.getString("token").length());
        assertEquals("玩家" + sp.getString("uid"), sp.getString("show_name"));
        assertEquals(server.data().get("defaultAvatar").getAsString().replace("{base}", server.url()), sp.getString("avatar"));
        assertEquals("3", sp.getString("login_type"));
        assertEquals(ePlatform.Guest.val(), YSDKApi.getLoginRecord(new UserLoginRet()));
    }

    @Test
    public void qqAndWechatButtonsLogInThroughYsdkAndRegisterTheProfile() throws Exception {
        // wx set to 1 so that choice is shown and can be tapped in the second round.
        server.data().getAsJsonObject("loginBtns").addProperty("wx", 1);
        // Parallel arrays: index 0 is the qq button and index 1 the wx button, each with its
        // expected regType, stored login_type and nickname prefix.
        int[] buttons = {R.id.qq, R.id.wx};
        String[] regTypes = {"4", "3"};
        String[] loginTypes = {"1", "2"};
        String[] nickNames = {"QQ用户", "微信用户"};
        String firstUid = null;
        for (int i = 0; i < 2; i++) {
            SPUtils.getInstance().remove("token"); // each start without a stored login
            ActivityController<SplashActivity> splash = launch(true);
            tapChoice(buttons[i]);

            assertTrue(awaitGame().getStringExtra("game_url").startsWith(server.url()));
            String register = lastLine(server, "> POST /?ct=azregister&ac=index ");
            assertEquals(regTypes[i], param(register, "regType"));
            assertTrue(SPUtils.getInstance().getString("show_name").startsWith(nickNames[i]));
            assertEquals(loginTypes[i], SPUtils.getInstance().getString("login_type"));
            assertNull(loginChoices());
            // Each round must store a different uid; firstUid starts as null, which any stored uid
            // differs from.
            assertNotEquals(firstUid, SPUtils.getInstance().getString("uid"));
            firstUid = SPUtils.getInstance().getString("uid");
            // The splash is torn down before the next round builds a new one.
            splash.pause().stop().destroy();
        }
    }

    @Test
    public void loginFailureFlagsToastAndCloseOrReopenTheChoices() throws Exception {
        launch(true);
        // Counts the login-button requests already made, so the reopening below can be shown to
        // fetch them once more.
        int asked = requests(server, "/mobile/activation/getLoginBtn").size();

        YSDKDemoApi.sUserListener.OnLoginNotify(failedLogin(3103)); // real name needed: event 11
        idle();
        // Flag 3103 only shows a toast; the choice dialog stays closed.
        assertTrue(toastShown("请先进行实名认证，认证完成需要重新登录"));
        assertNull(loginChoices());

        YSDKDemoApi.sUserListener.OnLoginNotify(failedLogin(1002)); // event 8: the choices again
        idleUntil(() -> loginChoices() != null);
        assertTrue(toastShown("QQ登录失败，请重试"));
        // Reopening the choices fetches the login buttons from the backend again.
        assertEquals(asked + 1, requests(server, "/mobile/activation/getLoginBtn").size());

        EventBus.getDefault().post(new Evnet(6, new UserLoginRet())); // QQ logged in, but no profile answers
        idleUntil(() -> toastShown("登录失败，请重试"));
        // The choices are open again after the failed profile lookup.
        assertNotNull(loginChoices());
    }

    @Test
    public void wakeupByAnotherAccountInTheGameLetsTheUserChooseAndOtherWakeupsLogOut() throws Exception {
        ActivityController<SplashActivity> splash = launch(true);
        tapChoice(R.id.qq);
        // The game activity is built from the intent the login started, before the splash is
        // destroyed.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, awaitGame());
        splash.pause().stop().destroy(); // finished when the game opened
        game.setup();
        String qqUid = SPUtils.getInstance().getString("uid");
        // Carries the wx wakeup platform and is delivered to the running game through newIntent.
        Intent wechat = new Intent(game.get(), MainActivity.class).putExtra(YSDKApi.EXTRA_WAKEUP_PLATFORM, ePlatform.WX.val());

        // WeChat wakes the game while QQ is logged in (flag 3303): keeping the current account changes nothing
        game.newIntent(wechat);
        // The dialog asks whether to switch accounts; cancel keeps the qq login record and uid.
        click(awaitShown(game.get(), MessageDialogFragment.class).getView(), R.id.cancel);
        idle();
        assertEquals(ePlatform.QQ.val(), YSDKApi.getLoginRecord(new UserLoginRet()));
        assertEquals(qqUid, SPUtils.getInstance().getString("uid"));
        assertFalse(game.get().isFinishing());

        // switching: back to the login screen, which logs the woken account in (regType 3) and opens the game
        game.newIntent(wechat);
        click(awaitShown(game.get(), MessageDialogFragment.class).getView(), R.id.conform);
        idle();
        assertTrue(game.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), nextClass());
        game.pause().stop().destroy();
        // The new splash logs the woken account in without any tap and opens the game.
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitGame();
        assertEquals("3", param(lastLine(server, "> POST /?ct=azregister&ac=index "), "regType"));
        assertEquals(param(lastLine(server, "login uid="), "uid"), SPUtils.getInstance().getString("uid"));
        assertNotEquals(qqUid, SPUtils.getInstance().getString("uid"));
        assertEquals(ePlatform.WX.val(), YSDKApi.getLoginRecord(new UserLoginRet()));

        // Flag 3301 on a wakeup clears YSDK's login record to None.
        WakeupRet needLogin = new WakeupRet();
        needLogin.flag = 3301;
        YSDKDemoApi.sUserListener.OnWakeupNotify(needLogin);
        assertEquals(ePlatform.None.val(), YSDKApi.getLoginRecord(new UserLoginRet()));
    }

    @Test
    public void antiAddictionInstructionsAndRegistrationWindowClose() throws Exception {
        launch(true);
        tapChoice(R.id.anonymity);
        awaitGame();
        // Registered only after the game opens, so events posted during login are not recorded.
        Events subscriber = new Events();
        List<Evnet> events = subscriber.events;
        EventBus.getDefault().register(subscriber);

        // A tips instruction shows its content as a toast and leaves the guest login in place.
        YSDKDemoApi.sAntiAddictListener.onTimeLimitNotify(instruction(AntiAddictRet.TYPE_TIPS, "xg_work_tip", "今日游戏时间还剩30分钟"));
        idle();
        assertTrue(toastShown("今日游戏时间还剩30分钟"));
        assertEquals(ePlatform.Guest.val(), YSDKApi.getLoginRecord(new UserLoginRet()));

        // a rule that stops play: YSDK logs out and the game screen is told to go back to login (event 100)
        YSDKDemoApi.sAntiAddictListener.onLoginLimitNotify(instruction(AntiAddictRet.TYPE_LOGOUT, "xg_work_noplay", "当前时段不可游戏"));
        assertEquals(ePlatform.None.val(), YSDKApi.getLoginRecord(new UserLoginRet()));
        assertEquals(100, events.get(events.size() - 1).getEvent());
        assertEquals("当前时段不可游戏", events.get(events.size() - 1).getData());

        // 3101 (no real name) closes the choices; closing the registration window shows them again
        YSDKDemoApi.sUserListener.OnLoginNotify(failedLogin(3101));
        idle();
        assertNull(loginChoices());
        YSDKDemoApi.sRegisterWindowCloseListener.onWindowClose();
        // The choices reopen asynchronously, hence idleUntil.
        idleUntil(() -> loginChoices() != null);
        assertTrue(toastShown("请重新登录游戏"));
        // Unregistered so the shared default bus stops delivering to this subscriber after the
        // test.
        EventBus.getDefault().unregister(subscriber);
    }

    /** Records what the app posts (the game screen listens for event 100). */
    public static class Events {
        /**
         * Appended in delivery order, so the last entry is the latest post.
         */
        final List<Evnet> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Evnet event) {
            events.add(event);
        }
    }

    /**
     * Only the flag is set; the listener decides what to do from the flag alone.
     */
    private static UserLoginRet failedLogin(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        return ret;
    }

    /**
     * Builds an instruction with ret 0; its type decides whether the app only shows a toast or
     * logs out, as the test above shows.
     */
    private static AntiAddictRet instruction(int type, String ruleFamily, String content) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = 0;
        ret.type = type;
        ret.ruleFamily = ruleFamily;
        ret.content = content;
        return ret;
    }
}
