package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.page;
import static com.tencent.tmgp.ztxy.ScreenSupport.requests;
import static com.tencent.tmgp.ztxy.ScreenSupport.row;
import static com.tencent.tmgp.ztxy.ScreenSupport.shownFragment;
import static com.tencent.tmgp.ztxy.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.tmgp.ztxy.activity.BindAliPayAct;
import com.tencent.tmgp.ztxy.activity.WalletAct;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** The wallet (WalletAct) as the game menu opens it, and the Alipay binding (BindAliPayAct) it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWalletTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ScreenSupport.startBackend();
        ScreenSupport.registerAndLogin(server, "13900000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletShowsBalanceAndExchangesItForPlatformCoins() {
        WalletAct wallet = openWallet("10");
        TabLayout tabs = wallet.findViewById(R.id.tab_layout);
        assertEquals("收支明细", tabs.getTabAt(0).getText().toString());
        assertEquals("提现记录", tabs.getTabAt(1).getText().toString());

        wallet.findViewById(R.id.dhptb).performClick();
        confirm(wallet, "您确定要将 10 余额兑换为 15 平台币吗?");
        TestSupport.idleUntil(() -> "0".equals(money(wallet)), 10000);
        assertEquals("兑换成功", TestSupport.latestToastText());
        RecyclerView details = page(wallet, 0);
        TestSupport.idleUntil(() -> row(details, 0) != null, 10000);
        assertEquals("兑换平台币 15", text(row(details, 0), R.id.title));
        assertEquals("-10", text(row(details, 0), R.id.money));

        // a balance of "0" is refused before any request
        wallet.findViewById(R.id.tx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的余额不足", TestSupport.latestToastText());
        assertNull(shownFragment(wallet, MessageDialogFragment.class));
        assertTrue(requests(server, "/?ct=azmember&ac=withdraw").isEmpty());
    }

    @Test
    public void withdrawingWithoutAlipayBindsItThenWithdraws() {
        WalletAct wallet = openWallet("10");
        wallet.findViewById(R.id.tx).performClick();
        confirm(wallet, "您确定要提现 10 元吗?(预计审核三个工作日到账)");
        TestSupport.idleUntil(() -> "请先绑定支付宝".equals(TestSupport.latestToastText()), 10000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BindAliPayAct.class.getName(), started.getComponent().getClassName());

        BindAliPayAct bind = Robolectric.buildActivity(BindAliPayAct.class, started).setup().get();
        TextView title = bind.findViewById(R.id.title);
        TestSupport.idleUntil(() -> "绑定支付宝".equals(title.getText().toString()), 10000);

        // the form refuses an empty name before any request
        bind.findViewById(R.id.bind).performClick();
        assertEquals("请输入姓名", TestSupport.latestToastText());
        assertTrue(requests(server, "/?ct=azmember&ac=bindAlipay").isEmpty());

        setText(bind, R.id.payname, "me@example.com");
        setText(bind, R.id.name, "张三");
        setText(bind, R.id.cardnum, "11010119900101123X");
        TextView getCode = bind.findViewById(R.id.getCode);
        getCode.performClick();
        TestSupport.idleUntil(() -> !requests(server, "/?ct=azmember&ac=bindAlipaySendCode").isEmpty(), 10000);
        assertTrue(requests(server, "/?ct=azmember&ac=bindAlipaySendCode").get(0).contains(" type=0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.getText().toString().matches("5\\d秒后重发"));
        getCode.performClick(); // a tap during the countdown sends nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests(server, "/?ct=azmember&ac=bindAlipaySendCode").size());

        setText(bind, R.id.code, ScreenSupport.lastLogged(server, "sms to=13900000001 code="));
        int balanceAsks = requests(server, "/?ct=azmember&ac=getMoney").size();
        bind.findViewById(R.id.bind).performClick();
        TestSupport.idleUntil(bind::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("绑定成功", TestSupport.latestToastText());
        // event 12 makes the wallet ask for its balance and both lists again
        TestSupport.idleUntil(() -> requests(server, "/?ct=azmember&ac=getMoney").size() > balanceAsks, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());

        wallet.findViewById(R.id.tx).performClick();
        confirm(wallet, "您确定要提现 10 元吗?(预计审核三个工作日到账)");
        TestSupport.idleUntil(() -> "0".equals(money(wallet)), 10000);
        assertEquals("提现发起成功，请等待审核", TestSupport.latestToastText());
        RecyclerView records = page(wallet, 1);
        TestSupport.idleUntil(() -> row(records, 0) != null, 10000);
        assertEquals("审核中", text(row(records, 0), R.id.status));
        assertEquals(View.INVISIBLE, row(records, 0).findViewById(R.id.modify).getVisibility());

        // the binding now shows read-only
        BindAliPayAct again = Robolectric.buildActivity(BindAliPayAct.class,
                new Intent(RuntimeEnvironment.getApplication(), BindAliPayAct.class)).setup().get();
        TestSupport.idleUntil(() -> "我的支付宝".equals(text(again.getWindow().getDecorView(), R.id.title)), 10000);
        assertEquals("me@example.com", text(again.getWindow().getDecorView(), R.id.payname));
        assertFalse(again.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.bind).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_getcode).getVisibility());
    }

    @Test
    public void withdrawalToAWrongAccountRebindsInEditMode() {
        ScreenSupport.post("/?ct=azmember&ac=bindAlipaySendCode", "name", "张三", "idcard", "11010119900101123X",
                "account", "invalid@example.com", "type", "0");
        ScreenSupport.post("/?ct=azmember&ac=bindAlipay", "name", "张三", "account", "invalid@example.com",
                "idcard", "11010119900101123X", "code", ScreenSupport.lastLogged(server, "sms to=13900000001 code="));
        ScreenSupport.post("/?ct=azmember&ac=withdraw");

        WalletAct wallet = openWallet("0");
        RecyclerView records = page(wallet, 1);
        TestSupport.idleUntil(() -> row(records, 0) != null, 10000);
        assertEquals("支付宝账号有误", text(row(records, 0), R.id.status));
        row(records, 0).findViewById(R.id.modify).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String recordId = started.getStringExtra("wallet_to_cash_record_id");

        BindAliPayAct edit = Robolectric.buildActivity(BindAliPayAct.class, started).setup().get();
        EditText account = edit.findViewById(R.id.payname);
        TestSupport.idleUntil(() -> "invalid@example.com".equals(account.getText().toString()), 10000);
        assertTrue(requests(server, "/?ct=azmember&ac=getUserBindAlipayInfo").get(0).contains(" look=1"));
        assertTrue(account.isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.bind).getVisibility());

        account.setText("me@example.com");
        edit.findViewById(R.id.getCode).performClick();
        TestSupport.idleUntil(() -> requests(server, "/?ct=azmember&ac=bindAlipaySendCode").size() == 2, 10000);
        String codeRequest = requests(server, "/?ct=azmember&ac=bindAlipaySendCode").get(1);
        assertTrue(codeRequest.contains(" wallet_to_cash_record_id=" + recordId) && codeRequest.contains(" type=1"));
        setText(edit, R.id.code, ScreenSupport.lastLogged(server, "sms to=13900000001 code="));
        edit.findViewById(R.id.bind).performClick();
        TestSupport.idleUntil(edit::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(requests(server, "/?ct=azmember&ac=editBindAlipay").get(0).contains(" account=me@example.com"));
        // event 12: the wallet reloads the record, which is under review again
        TestSupport.idleUntil(() -> row(records, 0) != null && "审核中".equals(text(row(records, 0), R.id.status)), 10000);
    }

    /** As GameDialogFragment's wallet entry and the bridge's gotowallet start it. */
    private WalletAct openWallet(String balance) {
        WalletAct wallet = Robolectric.buildActivity(WalletAct.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletAct.class)).setup().get();
        TestSupport.idleUntil(() -> !requests(server, "/?ct=azmember&ac=getMoney").isEmpty(), 10000);
        TestSupport.idleUntil(() -> balance.equals(money(wallet)), 10000);
        return wallet;
    }

    private static String money(WalletAct wallet) {
        return ((TextView) wallet.findViewById(R.id.money)).getText().toString();
    }

    private static void confirm(WalletAct wallet, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogFragment dialog = shownFragment(wallet, MessageDialogFragment.class);
        assertEquals(message, text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.conform).performClick();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
