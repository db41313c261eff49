/*
 * Robolectric tests of the game screen's JavaScript bridge, MainActivity.AppPay, run against the
 * GameSession's server. Each test starts from reset(), logs in, opens the game screen and takes
 * its bridge; tearDown stops the session. The tests check which activity each bridge call starts
 * and the values the page reads back. They also check the update dialog, the real-name form's
 * field checks and its bind request. Finally they check how a pay URL in the game page is loaded
 * in an extra WebView appended to the container, and how that WebView is removed once the payment
 * answers.
 */
package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.MyBagAct;
import com.tencent.tmgp.ztxy.activity.WalletAct;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The page's other bridge calls, the real-name form, and paying from a game page (interceptPay). */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private GameSession game;
    private MainActivity.AppPay bridge;

    @Before
    public void setUp() throws Exception {
        reset();
        game = new GameSession().login();
        game.open();
        bridge = game.bridge();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void bridgeCallsOpenScreensAndAnswer() {
        // load opens WebViewActivity and passes the address unchanged in the url extra.
        bridge.load(game.server.url() + "/act1.html");
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(game.server.url() + "/act1.html", page.getStringExtra("url"));
        // toUserPage and gotowallet both lead to WalletAct, so each is checked only by the class
        // of the next started intent.
        bridge.toUserPage();
        assertEquals(WalletAct.class.getName(), nextClass());
        bridge.gotowallet();
        assertEquals(WalletAct.class.getName(), nextClass());
        bridge.goToBag();
        assertEquals(MyBagAct.class.getName(), nextClass());

        // The install time is returned as the decimal string of the long saved under install_time,
        // and device info as a two-key JSON string.
        assertEquals(String.valueOf(SPUtils.getInstance().getLong("install_time")), bridge.getInstallTime());
        assertEquals("{\"imei\":\"" + MyApplication.IMEI + "\",\"oaid\":\"" + MyApplication.OAID + "\"}", bridge.getDeviceInfo());
        assertEquals("1", bridge.getVersion());

        // appUpdate asks the server first; only after the answer does the dialog appear and
        // download_url get saved, so the test waits with idleUntil rather than a single idle.
        bridge.appUpdate();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("下载新版APP\n 更多火爆游戏尽在这里",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(game.server.url() + "/download/app.apk", SPUtils.getInstance().getString("download_url"));
    }

    @Test
    public void realNameFormChecksFieldsAndBinds() {
        View form = game.activity.findViewById(R.id.realView);
        assertEquals(View.GONE, form.getVisibility());
        // Level 2 shows the form with the next button, and pressing it hides the form. Level 1
        // hides the next button, so the form can only be left by completing it.
        bridge.showRealNameAuth(2);
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.next).getVisibility());
        form.findViewById(R.id.next).performClick();
        assertEquals(View.GONE, form.getVisibility());

        bridge.showRealNameAuth(1);
        idle();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.next).getVisibility());
        // The name is checked before the ID number: with both empty, the first toast is the name
        // prompt, and with only the name typed, the ID prompt follows.
        form.findViewById(R.id.ljrz).performClick();
        assertEquals("请输入姓名", toast());
        type(form, R.id.name, "张三");
        form.findViewById(R.id.ljrz).performClick();
        assertEquals("请输入身份证", toast());
        type(form, R.id.num, "11010119900307123X");
        form.findViewById(R.id.ljrz).performClick();
        // The bind is asynchronous. The form hides only after the server answers, and at that
        // point fcm is saved as 1 and the ID number appears in the bindId request.
        idleUntil(() -> form.getVisibility() == View.GONE);
        assertEquals("认证成功", toast());
        assertEquals(1, SPUtils.getInstance().getInt("fcm"));
        assertTrue(requests(game.server, "/?ct=azmember&ac=bindId").stream()
                .anyMatch(l -> l.contains("idNumber=11010119900307123X")));
    }

    @Test
    public void gamePagePayGoesThroughHiddenPayPage() {
        RelativeLayout container = game.activity.findViewById(R.id.container);
        int children = container.getChildCount();
        String wxPay = game.server.url() + "/?ct=gamePay&ac=wxWapDoPay&oid=7";
        // A true return means the game page does not load the pay URL itself; instead a new
        // WebView child is added to the container and loads it.
        assertTrue(game.shadowPage().getWebViewClient().shouldOverrideUrlLoading(game.page(), wxPay));
        assertEquals(children + 1, container.getChildCount());
        android.webkit.WebView payPage = payPage(container);
        assertEquals(wxPay, shadowOf(payPage).getLastLoadedUrl());

        // the page's weixin:// link opens the pay app; its return removes the pay page and reports the device
        String weixin = "weixin://wap/pay?prepayid=wx7&package=1";
        assertTrue(shadowOf(payPage).getWebViewClient().shouldOverrideUrlLoading(payPage, weixin));
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        // The request code 446 ties the external pay app's return to the game activity, so
        // receiveResult with the same intent delivers it there.
        assertEquals(446, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(weixin, started.intent.getDataString());
        int reports = requests(game.server, "/mobile/activation/index").size();
        // Even a cancelled result removes the pay page at once. The test then advances the clock
        // 500 ms before waiting for exactly one more activation report.
        shadowOf(game.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(children, container.getChildCount());
        idleFor(Duration.ofMillis(500));
        idleUntil(() -> requests(game.server, "/mobile/activation/index").size() == reports + 1);

        // an Alipay cashier page is taken over by the Alipay interceptor, whose answer calls the game back
        String aliPay = game.server.url() + "/?ct=alipay&ac=pay&oid=8";
        assertTrue(game.shadowPage().getWebViewClient().shouldOverrideUrlLoading(game.page(), aliPay));
        payPage = payPage(container);
        // The cashier URL is taken over rather than loaded, and the answer reaches the game as
        // CallbackGamePay 0 with the cancel toast, the pay page gone again.
        assertTrue(shadowOf(payPage).getWebViewClient().shouldOverrideUrlLoading(payPage,
                "https://mclient.alipay.com/cashier/mobilepay.htm?oid=8"));
        idleUntil(() -> "javascript:gameActSDK[\"CallbackGamePay\"](\"0\")".equals(game.lastJs()));
        assertEquals("支付取消", toast());
        assertEquals(children, container.getChildCount());
    }

    /**
     * The pay page is the container's last child, because each pay URL appends its WebView at the
     * end.
     */
    private static android.webkit.WebView payPage(RelativeLayout container) {
        return webView(container.getChildAt(container.getChildCount() - 1));
    }
}
