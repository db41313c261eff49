/*
 * Tests the wallet screen and the Alipay binding screen it starts, against a local backend with a
 * phone account that setUp registers and logs in. openWallet builds WalletAct through a controller
 * stored in a field, so one test can recreate it. It then waits until the balance has been asked
 * for and shows the expected value. confirm checks the open MessageDialogFragment's message and
 * taps its confirm button, and page and row reach a tab's list rows. Each test drives the UI, then
 * checks both the screen and the backend's log of POSTs. It waits with idleUntil, because answers
 * arrive on other threads.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.AZ;
import static com.tencent.tmgp.ztxy.ScreenSupport.page;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendServer;

/** The wallet (WalletAct) as the game menu opens it, and the Alipay binding (BindAliPayAct) it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWalletTest {
    private BackendServer server;
    /**
     * Only the rotation test reads it, to recreate the activity that openWallet built.
     */
    private ActivityController<WalletAct> controller;

    @Before
    public void setUp() throws Exception {
        reset();
        server = startBackend();
        registerPhone(server, "13900000001", "abc12345").login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletShowsBalanceAndExchangesItForPlatformCoins() {
        WalletAct wallet = openWallet("10");
        TabLayout tabs = wallet.findViewById(R.id.tab_layout);
        // Joining both tab titles checks their text and their order in one assertion.
        assertEquals("收支明细提现记录", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText());

        wallet.findViewById(R.id.dhptb).performClick();
        // The expected message pairs the balance of 10 with 15 platform coins.
        confirm(wallet, "您确定要将 10 余额兑换为 15 平台币吗?");
        idleUntil(() -> "0".equals(money(wallet)));
        assertEquals("兑换成功", toast());
        RecyclerView details = page(wallet, 0);
        // row returns null until the row is laid out (it scrolls to it), so the wait retries.
        idleUntil(() -> row(details, 0) != null);
        assertEquals("兑换平台币 15", text(row(details, 0), R.id.title));

        // a balance of "0" is refused before any request
        wallet.findViewById(R.id.tx).performClick();
        // A single idle is enough here, because the refusal is decided locally without a request.
        idle();
        assertEquals("您的余额不足", toast());
        assertNull(shown(wallet, MessageDialogFragment.class));
        assertTrue(requests(server, AZ + "withdraw").isEmpty());
    }

    @Test
    public void withdrawingWithoutAlipayBindsItThenWithdraws() {
        WalletAct wallet = openWallet("10");
        wallet.findViewById(R.id.tx).performClick();
        confirm(wallet, "您确定要提现 10 元吗?(预计审核三个工作日到账)");
        // The account has no Alipay binding yet, so the first withdrawal ends with this prompt and
        // the wallet starts the binding screen.
        idleUntil(() -> "请先绑定支付宝".equals(toast()));
        Intent started = nextStarted();
        assertEquals(BindAliPayAct.class.getName(), started.getComponent().getClassName());

        // Built from the very intent the wallet started, so the binding screen sees the same
        // extras.
        BindAliPayAct bind = Robolectric.buildActivity(BindAliPayAct.class, started).setup().get();
        idleUntil(() -> "绑定支付宝".equals(text(bind, R.id.title)));

        // the form refuses an empty name before any request
        bind.findViewById(R.id.bind).performClick();
        assertEquals("请输入姓名", toast());
        assertTrue(requests(server, AZ + "bindAlipay").isEmpty());

        View form = bind.getWindow().getDecorView();
        type(form, R.id.payname, "me@example.com");
        type(form, R.id.name, "张三");
        type(form, R.id.cardnum, "11010119900101123X");
        TextView getCode = bind.findViewById(R.id.getCode);
        getCode.performClick();
        idleUntil(() -> getCode.getText().toString().endsWith("秒后重发"));
        // type=0 marks the first-binding code request; the edit flow in the next test sends
        // type=1.
        assertTrue(requests(server, AZ + "bindAlipaySendCode").toString().contains(" type=0"));
        idleFor(Duration.ofSeconds(1));
        // One second of looper time leaves a count from 50 to 59, so the countdown started near
        // 60.
        assertTrue(getCode.getText().toString().matches("5\\d秒后重发"));

        // The SMS code is read from the backend's log line for this phone, as the user would read
        // the message.
        type(form, R.id.code, param(lastLine(server, "sms to=13900000001 "), "code"));
        // Counting getMoney requests now lets the wait below detect the fresh one sent after
        // binding.
        int balanceAsks = requests(server, AZ + "getMoney").size();
        bind.findViewById(R.id.bind).performClick();
        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("绑定成功", toast());
        // event 12 makes the wallet ask for its balance and both lists again
        idleUntil(() -> requests(server, AZ + "getMoney").size() > balanceAsks);
        // Sixty seconds of looper time run the countdown out, and the button text is restored.
        idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());

        // The same withdrawal now succeeds, because an Alipay account is bound.
        wallet.findViewById(R.id.tx).performClick();
        confirm(wallet, "您确定要提现 10 元吗?(预计审核三个工作日到账)");
        idleUntil(() -> "0".equals(money(wallet)));
        assertEquals("提现发起成功，请等待审核", toast());
        // Page 1 is the withdrawal-record tab; page 0 held the income and expense details.
        RecyclerView records = page(wallet, 1);
        idleUntil(() -> row(records, 0) != null);
        assertEquals("审核中", text(row(records, 0), R.id.status));

        // the binding now shows read-only
        BindAliPayAct again = Robolectric.buildActivity(BindAliPayAct.class,
                new Intent(RuntimeEnvironment.getApplication(), BindAliPayAct.class)).setup().get();
        // The title changes only after the binding info has loaded, so waiting on it orders the
        // reads below.
        idleUntil(() -> "我的支付宝".equals(text(again, R.id.title)));
        assertEquals("me@example.com", text(again, R.id.payname));
        assertFalse(again.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.bind).getVisibility());
    }

    @Test
    public void withdrawalToAWrongAccountRebindsInEditMode() {
        // PostUtil sets up the state directly: a code request, a binding using the code read from
        // the log, then a withdrawal. This is why openWallet below expects a balance of "0".
        post(AZ + "bindAlipaySendCode", "name", "张三", "idcard", "11010119900101123X",
                "account", "invalid@example.com", "type", "0");
        post(AZ + "bindAlipay", "name", "张三", "account", "invalid@example.com",
                "idcard", "11010119900101123X", "code", param(lastLine(server, "sms to=13900000001 "), "code"));
        post(AZ + "withdraw");

        openWallet("0");
        WalletAct wallet = controller.recreate().get(); // a rotation: the pager restores its pages
        // page finds each page by the pager's switcher tag, so this also checks that the restored
        // fragments are found after recreation.
        RecyclerView records = page(wallet, 1);
        idleUntil(() -> row(records, 0) != null);
        assertEquals("支付宝账号有误", text(row(records, 0), R.id.status));
        row(records, 0).findViewById(R.id.modify).performClick();
        Intent started = nextStarted();
        // Kept so that the edit flow's code request can be checked for the same record id.
        String recordId = started.getStringExtra("wallet_to_cash_record_id");

        BindAliPayAct edit = Robolectric.buildActivity(BindAliPayAct.class, started).setup().get();
        EditText account = edit.findViewById(R.id.payname);
        idleUntil(() -> "invalid@example.com".equals(account.getText().toString()));
        // look=1 in the info request, together with an enabled account field, marks the edit mode,
        // unlike the read-only view of the previous test.
        assertTrue(requests(server, AZ + "getUserBindAlipayInfo").get(0).contains(" look=1") && account.isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.bind).getVisibility());

        account.setText("me@example.com");
        edit.findViewById(R.id.getCode).performClick();
        // The count of two includes the code request sent during the setup POSTs.
        idleUntil(() -> requests(server, AZ + "bindAlipaySendCode").size() == 2);
        String codeRequest = requests(server, AZ + "bindAlipaySendCode").get(1);
        assertTrue(codeRequest.contains(" wallet_to_cash_record_id=" + recordId) && codeRequest.contains(" type=1"));
        type(edit.getWindow().getDecorView(), R.id.code, param(lastLine(server, "sms to=13900000001 "), "code"));
        edit.findViewById(R.id.bind).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // An edit goes to editBindAlipay, not bindAlipay, and carries the new account.
        assertTrue(requests(server, AZ + "editBindAlipay").get(0).contains(" account=me@example.com"));
        // event 12: the wallet reloads the record, which is under review again
        idleUntil(() -> row(records, 0) != null && "审核中".equals(text(row(records, 0), R.id.status)));
    }

    /** As GameDialogFragment's wallet entry and the bridge's gotowallet start it. */
    private WalletAct openWallet(String balance) {
        controller = Robolectric.buildActivity(WalletAct.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletAct.class)).setup();
        WalletAct wallet = controller.get();
        // The balance is checked only after getMoney has been logged, so the text read is the one
        // set after the request.
        idleUntil(() -> !requests(server, AZ + "getMoney").isEmpty());
        idleUntil(() -> balance.equals(money(wallet)));
        return wallet;
    }

    private static String money(WalletAct wallet) {
        return text(wallet, R.id.money);
    }

    private static void confirm(WalletAct wallet, String message) {
        // Idling first runs the dialog's show transaction, so shown can find it with its view.
        idle();
        MessageDialogFragment dialog = shown(wallet, MessageDialogFragment.class);
        assertEquals(message, text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.conform).performClick();
    }
}
