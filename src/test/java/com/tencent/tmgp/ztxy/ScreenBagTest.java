package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.page;
import static com.tencent.tmgp.ztxy.ScreenSupport.requests;
import static com.tencent.tmgp.ztxy.ScreenSupport.row;
import static com.tencent.tmgp.ztxy.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.tmgp.ztxy.activity.GiftBagActivity;
import com.tencent.tmgp.ztxy.activity.MyBagAct;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The bag (MyBagAct: goods and prizes) as the bridge's goToBag opens it, and the gift list (GiftBagActivity). */
@RunWith(RobolectricTestRunner.class)
public class ScreenBagTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ScreenSupport.startBackend();
        ScreenSupport.registerAndLogin(server, "13900000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void physicalGoodsTakeAnAddressAndShowIt() {
        RecyclerView goods = openBagPage(0);
        View review = row(goods, 0);
        assertEquals("审核中", text(review, R.id.status));
        assertEquals(Color.parseColor("#FF3737"), ((TextView) review.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(View.VISIBLE, review.findViewById(R.id.toptb).getVisibility());
        TextView action = review.findViewById(R.id.start_game_2);
        assertEquals("领实物", action.getText().toString());
        action.performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.addrInfo).getVisibility());
        assertEquals("关闭", action.getText().toString());

        review.findViewById(R.id.modify).performClick();
        assertEquals("请填写收货人姓名", TestSupport.latestToastText());
        ((EditText) review.findViewById(R.id.addr_name)).setText("李四");
        ((EditText) review.findViewById(R.id.addr_phone)).setText("13900000009");
        ((EditText) review.findViewById(R.id.addr_addr)).setText("上海市示例路2号");
        review.findViewById(R.id.modify).performClick();
        TestSupport.idleUntil(() -> "申请实物成功".equals(TestSupport.latestToastText()), 10000);
        assertTrue(requests(server, "/?ct=azmember&ac=operaOrder").get(0).contains(" consignee=李四"));

        // the list reloads: the order waits for shipping and its address can only be viewed
        TestSupport.idleUntil(() -> row(goods, 0) != null && "待发货".equals(text(row(goods, 0), R.id.status)), 10000);
        View waiting = row(goods, 0);
        assertEquals(Color.parseColor("#FFAC37"), ((TextView) waiting.findViewById(R.id.status)).getCurrentTextColor());
        TextView look = waiting.findViewById(R.id.start_game_2);
        assertEquals("查看", look.getText().toString());
        look.performClick();
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.addrInfo).getVisibility());
        assertEquals("上海市示例路2号", text(waiting, R.id.addr_addr));
        assertFalse(waiting.findViewById(R.id.addr_name).isEnabled());
    }

    @Test
    public void goodsExchangeForCoinsVirtualCodesCopyAndPrizesList() {
        MyBagAct bag = Robolectric.buildActivity(MyBagAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBagAct.class)).setup().get();
        assertEquals("我的背包", text(bag.getWindow().getDecorView(), R.id.title));
        TabLayout tabs = bag.findViewById(R.id.tab_layout);
        assertEquals("商品换领", tabs.getTabAt(0).getText().toString());
        assertEquals("活动奖品", tabs.getTabAt(1).getText().toString());
        RecyclerView goods = page(bag, 0);
        TestSupport.idleUntil(() -> row(goods, 0) != null, 10000);

        row(goods, 0).findViewById(R.id.toptb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogFragment dialog = ScreenSupport.shownFragment(bag, MessageDialogFragment.class);
        assertEquals("您确定要兑换成 100 平台币吗?", text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.conform).performClick();
        TestSupport.idleUntil(() -> "申请兑换平台币成功".equals(TestSupport.latestToastText()), 10000);
        assertTrue(requests(server, "/?ct=shop&ac=exchangeGoods").get(0).contains(" order_id=1"));
        TestSupport.idleUntil(() -> row(goods, 0) != null && "已完成".equals(text(row(goods, 0), R.id.status)), 10000);
        assertEquals(Color.parseColor("#2DDD50"), ((TextView) row(goods, 0).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(goods, 0).findViewById(R.id.start_game_2).getVisibility());

        TestSupport.idleUntil(() -> row(goods, 2) != null, 10000);
        View virtual = row(goods, 2);
        assertEquals(View.VISIBLE, virtual.findViewById(R.id.de).getVisibility());
        assertEquals("礼包码:MONTH-7F3K-92QD", text(virtual, R.id.play_num));
        virtual.findViewById(R.id.start_game_2).performClick();
        assertEquals("MONTH-7F3K-92QD", clipboardText());
        assertEquals("复制成功", TestSupport.latestToastText());

        RecyclerView prizes = page(bag, 1);
        TestSupport.idleUntil(() -> row(prizes, 0) != null, 10000);
        assertEquals("周年庆活动门票", text(row(prizes, 0), R.id.name));
        assertEquals("获得时间:2024-05-01 10:00", text(row(prizes, 0), R.id.de));
        assertEquals("未使用", text(row(prizes, 0), R.id.status));
    }

    @Test
    public void giftIsReceivedAndItsCodeCopied() {
        GiftBagActivity gifts = Robolectric.buildActivity(GiftBagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftBagActivity.class)).setup().get();
        assertEquals("礼包", text(gifts.getWindow().getDecorView(), R.id.title));
        RecyclerView list = gifts.findViewById(R.id.gift_recyclerview);
        TestSupport.idleUntil(() -> row(list, 1) != null, 10000);
        assertTrue(requests(server, "/?ct=azlb&ac=getLbList").get(0).contains(" game_id=" + MyApplication.GID));
        assertEquals("新手礼包", text(row(list, 0), R.id.name));
        assertEquals("钻石x50", text(row(list, 1), R.id.content));

        row(list, 0).findViewById(R.id.receive).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.matches("礼包码: [0-9A-F]{12}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message.substring("礼包码: ".length()), clipboardText());
        assertEquals("复制成功", TestSupport.latestToastText());
    }

    private RecyclerView openBagPage(int position) {
        MyBagAct bag = Robolectric.buildActivity(MyBagAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBagAct.class)).setup().get();
        RecyclerView list = page(bag, position);
        TestSupport.idleUntil(() -> row(list, 0) != null, 10000);
        return list;
    }

    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
