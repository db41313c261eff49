/*
 * Robolectric tests of the events the game screen follows, driven through EventBus, JPush
 * broadcasts and YSDKDemoApi against the session's server, whose request log the assertions read.
 * The bind-phone tests post Evnet 20 as sticky before opening the screen, so the event reaches the
 * screen once it registers. The screen then waits the given seconds, asks the server for member
 * info and shows BindPhoneDia for an unbound account. The ban test sends JPush messages and
 * recreates the activity. The last test checks the network-failure dialog and the anti-addiction
 * stop dialog that ends in logout.
 */
package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.tmgp.ztxy.TestSupport.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;
import com.tencent.tmgp.ztxy.view.BindPhoneDia;
import com.tencent.tmgp.ztxy.view.ImgCodeDiaFra;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;
import com.tencent.tmgp.ztxy.view.ShowDialogDia;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.service.JPushMessageReceiver;

/** The events the game screen follows: 20 the bind-phone check, 30 a ban pushed by JPush, 100 and 19. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    private static final String PHONE = "13800001111";
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        reset();
        game = new GameSession().login();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void afterLoginAnUnboundAccountBindsItsPhone() {
        // what SplashActivity posts after the login, with the seconds the login answer gave
        long handled = SystemClock.uptimeMillis();
        // postSticky is needed because the screen does not exist yet; a sticky event is delivered
        // when its subscriber registers.
        EventBus.getDefault().postSticky(new Evnet(20, game.login.getTime()));
        game.open();
        // the float button's animation frames may move the clock on while the screen opens
        idleFor(Duration.ofMillis(handled + (game.login.getTime() - 1) * 1000L - SystemClock.uptimeMillis()));
        sleep(300); // a check sent too early reaches the backend by now
        // No member-info request yet, which shows the check waits out the whole delay.
        assertEquals(0, requests(game.server, "/?ct=azmember&ac=getMemberInfo").size());
        // This last second crosses the deadline, so the check is sent and, for this unbound
        // account, the dialog opens.
        idleFor(Duration.ofSeconds(1));
        View bind = awaitShown(game.activity, BindPhoneDia.class).getView();

        // Each getCode call presses get-code and returns the toast, so successive lines walk the
        // validation order: empty phone, short phone, empty password, then password length.
        assertEquals("请输入手机号码", getCode(bind));
        type(bind, R.id.phone, "1380000");
        assertEquals("请输入正确的手机号码", getCode(bind));
        type(bind, R.id.phone, PHONE);
        assertEquals("请输入密码", getCode(bind));
        // "12345" has 5 characters, below the 6 to 20 range, so it is refused; "secret1" has 7 and
        // passes.
        type(bind, R.id.password, "12345");
        assertEquals("密码位数不得小于6位或大于20位", getCode(bind));
        type(bind, R.id.password, "secret1");
        bind.findViewById(R.id.bind).performClick();
        assertEquals("请输入验证码", toast());

        // the image captcha, then the SMS code, both as the backend's gateway log shows them
        bind.findViewById(R.id.getCode).performClick();
        idleUntil(() -> lastLine(game.server, "captcha key=") != null
                && shown(game.activity, ImgCodeDiaFra.class) != null);
        View captcha = shown(game.activity, ImgCodeDiaFra.class).getView();
        // The captcha answer is read from the server's log line for the captcha key, and the SMS
        // code is read the same way from its sms line.
        type(captcha, R.id.et_code, param(lastLine(game.server, "captcha key="), "code"));
        captcha.findViewById(R.id.confirm).performClick();
        idleUntil(() -> lastLine(game.server, "sms to=" + PHONE) != null);
        type(bind, R.id.code, param(lastLine(game.server, "sms to=" + PHONE), "code"));
        bind.findViewById(R.id.bind).performClick();
        idleUntil(() -> shown(game.activity, BindPhoneDia.class) == null);
        assertEquals("绑定成功", toast());
        assertTrue(SPUtils.getInstance().getBoolean("isAnonymityBind"));

        // the next check finds the phone bound and asks nothing
        EventBus.getDefault().post(new Evnet(20, 1));
        idleFor(Duration.ofSeconds(1));
        idleUntil(() -> requests(game.server, "/?ct=azmember&ac=getMemberInfo").size() == 2);
        idle();
        assertNull(shown(game.activity, BindPhoneDia.class));
    }

    @Test
    public void bindDialogClosedBeforeTheSmsAnswer() {
        // A 1-second delay, so the bind dialog is up after idling one second.
        EventBus.getDefault().postSticky(new Evnet(20, 1));
        game.open();
        idleFor(Duration.ofSeconds(1));
        BindPhoneDia dialog = awaitShown(game.activity, BindPhoneDia.class);
        type(dialog.getView(), R.id.phone, PHONE);
        type(dialog.getView(), R.id.password, "secret1");
        dialog.getView().findViewById(R.id.getCode).performClick();
        // Here the dialog's next button is the action that closes it before the SMS request is
        // answered.
        closeBeforeTheSmsAnswer(game.server, game.activity, () -> dialog.getView().findViewById(R.id.next).performClick());
    }

    @Test
    public void pushedBanForcesLogout() {
        game.open();
        Intent push = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA, "{\"type\":\"3\",\"msg\":\"您的账号已在其他设备登录\"}");
        // A null extra and an empty JSON object both lack type, so neither shows the ban dialog.
        for (String extra : new String[] {null, "{}"}) { // a message without a type is passed over
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra(JPushMessageReceiver.EXTRA_EXTRA, extra));
            idle();
        }
        assertNull(shown(game.activity, ShowDialogDia.class));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        // Recreating after the broadcast checks that the new activity instance still shows the ban
        // notice.
        game.activity = game.controller.recreate().get(); // e.g. a rotation: the same notice, the same logout
        idle();
        ShowDialogDia ban = shown(game.activity, ShowDialogDia.class);
        assertNotNull(ban);
        assertEquals("您的账号已在其他设备登录", text(ban.getView(), R.id.show_message));
        // The logout button clears token, finishes the game screen and starts SplashActivity.
        ban.getView().findViewById(R.id.show_logout).performClick();
        idle();
        assertFalse(SPUtils.getInstance().contains("token"));
        assertTrue(game.activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextClass());
    }

    @Test
    public void networkFailureAndStopInstructionShowTheirDialogs() {
        game.open();
        // Waits for the first cron request, so stopping the session comes after the screen's
        // startup calls.
        idleUntil(() -> requests(game.server, "/mobile/?ct=Activation&ac=cron").size() == 1);
        game.stop();
        // With the session stopped, appUpdate's request fails, and the failure dialog replaces the
        // update dialog.
        game.bridge().appUpdate();
        MessageDialogFragmentMDS failed = awaitShown(game.activity, MessageDialogFragmentMDS.class);
        assertEquals("网络连接失败,请检查网络设置或尝试重新连接", text(failed.getView(), R.id.message));
        failed.dismiss();
        idle();

        // an anti-addiction rule that stops play: its message, then back to login
        AntiAddictRet stop = new AntiAddictRet();
        stop.type = AntiAddictRet.TYPE_LOGOUT;
        stop.content = "您今日游戏时间已达上限";
        YSDKDemoApi.executeInstruction(stop);
        idle();
        MessageDialogFragmentMDS dialog = shown(game.activity, MessageDialogFragmentMDS.class);
        assertEquals("您今日游戏时间已达上限", text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.conform).performClick();
        idle();
        assertFalse(SPUtils.getInstance().contains("uid"));
        assertTrue(game.activity.isFinishing());
        Intent next = nextStarted();
        // Other activities may be started before SplashActivity, so they are skipped until it
        // turns up; next becomes null if it never does.
        while (next != null && !SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertNotNull(next);
    }

    /**
     * Presses get-code and returns the latest toast, which is the first validation message that
     * fails.
     */
    private static String getCode(View bind) {
        bind.findViewById(R.id.getCode).performClick();
        return toast();
    }

}
