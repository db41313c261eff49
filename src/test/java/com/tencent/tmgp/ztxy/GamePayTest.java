/*
 * Robolectric tests of in-game payment through the bridge. Pay opens the payment dialog built from
 * the session server's data (methods, coins, vouchers, stamps), and midashiPay runs a Midas
 * recharge through YSDK. The game page learns the outcome only through the last JavaScript call,
 * CallbackGamePay, with 1 for paid and 0 otherwise. Most tests therefore end by comparing
 * game.lastJs() with PAID or UNPAID. Server data is edited before login().open(); the PaidMidas
 * shadow, switched on with @Config for one test, replaces recharge with an answer of completed
 * payment.
 */
package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.wxapi.WXPayEntryActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/** Paying from the game: the payment dialog and its methods (bridge Pay), and Midas (bridge midashiPay). */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
    /**
     * Amount 6 shows as the dialog price and as money=6 in the Midas order request; serverid 1
     * becomes serverId=1 there.
     */
    private static final String ORDER = "{\"serverid\":\"1\",\"server_id\":\"1\",\"appid\":\"1001\",\"amount\":\"6\","
            + "\"extinfo\":\"role-7\",\"sign\":\"s1\"}";
    /**
     * These request paths are counted in the server log: payment info for each dialog payment, and
     * the credit request that a Midas success polls.
     */
    private static final String PAY_INFO = "/?ct=azpay&ac=getPaymentInfo";
    private static final String CREDIT = "/mobile/Callback/applicationTreasureCallback";
    private static final String PAID = "javascript:gameActSDK[\"CallbackGamePay\"](\"1\")";
    private static final String UNPAID = "javascript:gameActSDK[\"CallbackGamePay\"](\"0\")";
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        reset();
        game = new GameSession();
        // The 100 coins show as the balance on the third method row.
        game.server.data().getAsJsonObject("newAccount").addProperty("coins", "100");
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void dialogListsMethodsWithRecommendedCheckedAndWeChatAnswersUnpaid() {
        game.login().open();
        Dialog dialog = openPayDialog();
        // Row 0 is WeChat and carries the recommend mark. Idling before the check-box asserts lets
        // pending work check the recommended row.
        assertEquals("¥:6", text(dialog.getWindow().getDecorView(), R.id.tv_price));
        ListView methods = dialog.findViewById(R.id.list_view);
        assertEquals("微信支付", text(row(methods, 0), R.id.tv_name));
        assertEquals("余额:100", text(row(methods, 2), R.id.tv_total));
        assertEquals(View.VISIBLE, row(methods, 0).findViewById(R.id.tv_recommend).getVisibility());
        idle();
        assertTrue(checked(methods, 0));
        assertFalse(checked(methods, 1));

        dialog.findViewById(R.id.tv_pay).performClick();
        // The pay button sends payType=1 to payment info and then starts WXPayEntryActivity.
        idleUntil(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent wechat = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
        assertTrue(requests(game.server, PAY_INFO).stream().anyMatch(l -> l.contains("payType=1")));
        // Running the entry activity with the started intent ends the WeChat path, and the game
        // receives the unpaid answer.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
        idle();
        assertEquals(UNPAID, game.lastJs());
    }

    @Test
    public void coinsAndVoucherPayAndCallTheGameBack() {
        game.login().open();
        Dialog dialog = openPayDialog();
        // Row 2 is coins: the voucher area stays hidden, and paying draws on the balance.
        row(dialog.findViewById(R.id.list_view), 2).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_more).getVisibility());
        dialog.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> PAID.equals(game.lastJs()));
        assertEquals("支付成功", toast());

        // a voucher shows under Alipay or WeChat; choosing it pays the whole order
        dialog = openPayDialog();
        // Row 1 shows the voucher area; the arrow opens list_view_more with three entries, the
        // first a 10-yuan voucher.
        row(dialog.findViewById(R.id.list_view), 1).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_more).getVisibility());
        dialog.findViewById(R.id.iv_arrow).performClick();
        ListView more = dialog.findViewById(R.id.list_view_more);
        assertEquals(3, more.getAdapter().getCount());
        assertEquals("10元代金券", text(row(more, 0), R.id.tv_name));
        row(more, 0).performClick();
        // Choosing a voucher unchecks the method row, and the voucher then pays the whole order,
        // sent as payType=4 with ticket_id=1.
        assertFalse(checked(dialog.findViewById(R.id.list_view), 1));
        dialog.findViewById(R.id.tv_pay).performClick();
        // The test waits for both the success line and a second payment-info request, since the
        // first request came from the coins payment.
        idleUntil(() -> game.server.log().contains("< 200 支付成功") && requests(game.server, PAY_INFO).size() == 2);
        assertTrue(requests(game.server, PAY_INFO).stream().anyMatch(l -> l.contains("payType=4") && l.contains("ticket_id=1")));
        idle();
        assertEquals(PAID, game.lastJs());
    }

    @Test
    public void alipayWithTheLastChosenStampAnswersUnpaid() {
        // Adding a stamp with id 2 gives list_view_more a row at index 3.
        game.server.data().getAsJsonArray("welfareStamps").add(JsonParser.parseString("{\"id\":2,\"name\":\"福利券\"}"));
        game.login().open();
        Dialog dialog = openPayDialog();
        row(dialog.findViewById(R.id.list_view), 1).performClick();
        dialog.findViewById(R.id.iv_arrow).performClick();
        ListView more = dialog.findViewById(R.id.list_view_more);
        row(more, 2).performClick();
        row(more, 3).performClick(); // another stamp takes the first one's place
        dialog.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> UNPAID.equals(game.lastJs()));
        assertEquals("支付取消", toast());
        // ticket_id is 2 because it belongs to the stamp clicked last, at row 3.
        assertEquals("2", param(requests(game.server, PAY_INFO).get(0), "ticket_id"));
    }

    @Test
    public void choosingNothingIsRefusedAndClosingAnswersUnpaid() {
        // With rec 0 on every method nothing is preselected, so pay is refused with a toast and
        // the dialog stays open.
        for (JsonElement m : game.server.data().getAsJsonArray("paymentMethods")) {
            m.getAsJsonObject().addProperty("rec", 0);
        }
        game.login().open();
        Dialog dialog = openPayDialog();
        dialog.findViewById(R.id.tv_pay).performClick();
        assertEquals("请选择支付方式", toast());
        assertTrue(dialog.isShowing());
        // Closing answers UNPAID synchronously, with no idle needed before the assert.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(UNPAID, game.lastJs());
    }

    @Test
    public void midasRechargeCancelledAsksForNoCredit() {
        game.login().open();
        YSDKApi.login(ePlatform.QQ);
        game.bridge().midashiPay(ORDER);
        // The unshadowed recharge ends in a cancel toast. The order request still carries the
        // server, amount and uid, but no credit request follows.
        idleUntil(() -> String.valueOf(toast()).startsWith("您取消了支付"));
        assertTrue(requests(game.server, "/mobile/AppGame/applicationTreasurePayOrder").stream().anyMatch(l ->
                l.contains("serverId=1") && l.contains("money=6") && l.contains("uid=" + game.login.getUid())));
        assertEquals(0, requests(game.server, CREDIT).size());
    }

    @Test
    @Config(shadows = PaidMidas.class)
    public void midasPaidPollsEveryTenSecondsUntilThePaymentIsRecorded() {
        game.login().open();
        YSDKApi.login(ePlatform.QQ);
        game.bridge().midashiPay(ORDER);
        // retryAt is 10 s after now; idleUntil stops once the main looper holds a task scheduled
        // at or past that time, which is the next poll.
        Duration retryAt = Duration.ofMillis(SystemClock.uptimeMillis()).plusSeconds(10);
        idleUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().compareTo(retryAt) >= 0);
        // The first credit check finds the order unpaid, so there is one request and the delay
        // toast.
        assertEquals(1, requests(game.server, CREDIT).size()); // not credited yet: asked again in 10 s
        assertEquals("正在查询支付结果，到账时间可能会有延迟", toast());

        // Each server order is marked paid, then the clock advances 10 s so the scheduled poll
        // runs again and finds it credited.
        game.server.orders().values().forEach(o -> o.addProperty("paid", true));
        idleFor(Duration.ofSeconds(10));
        idleUntil(() -> "充值成功".equals(toast()));
        assertEquals(2, requests(game.server, CREDIT).size());
    }

    /** Midas as it answers a completed payment: paid, to the listener that the app hands to recharge. */
    @Implements(YSDKApi.class)
    public static class PaidMidas {
        @Implementation
        protected static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                       String ysdkExtInfo, PayListener listener) {
            PayRet ret = new PayRet();
            ret.ret = 0;
            ret.payState = PayRet.PAYSTATE_PAYSUCC;
            ret.ysdkExtInfo = ysdkExtInfo;
            // Posting to the main looper delivers the answer after recharge returns, on a later
            // turn of the loop.
            new Handler(Looper.getMainLooper()).post(() -> listener.OnPayNotify(ret));
        }
    }

    @Test
    public void midasWithExpiredLoginReturnsToSplash() {
        game.login().open();
        YSDKApi.login(ePlatform.QQ);
        SPUtils.getInstance().put("token", "expired");
        // With the token replaced by "expired", midashiPay ends with token and uid removed and
        // SplashActivity started.
        game.bridge().midashiPay(ORDER);
        idleUntil(() -> !SPUtils.getInstance().contains("token"));
        assertFalse(SPUtils.getInstance().contains("uid"));
        assertEquals(SplashActivity.class.getName(), nextClass());
    }

    private Dialog openPayDialog() {
        // The previous dialog is kept so a dialog left from an earlier Pay is not mistaken for the
        // new one; the wait also requires the new dialog's pay button.
        Dialog before = getLatestDialog();
        game.bridge().Pay(ORDER);
        idleUntil(() -> getLatestDialog() != before && getLatestDialog().findViewById(R.id.tv_pay) != null);
        return getLatestDialog();
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) row(list, i).findViewById(R.id.check_box)).isChecked();
    }
}
