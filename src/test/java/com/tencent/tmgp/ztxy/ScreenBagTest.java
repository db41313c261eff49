/*
 * Opens the bag and gift screens straight from intents, logged in as a phone account registered in
 * setUp, against a fresh backend for each test. It covers a physical item's address form and its
 * later read-only view, exchanging an item for coins, copying a virtual code, the prizes tab, and
 * receiving and copying a gift code. Rows are read through row() once idleUntil sees them bound,
 * and requests() shows the parameters each action posted. The helpers at the end build the bag
 * activity, compare a row's status text and colour, and read the clipboard.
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

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The bag (MyBagAct: goods and prizes) as the bridge's goToBag opens it, and the gift list (GiftBagActivity). */
@RunWith(RobolectricTestRunner.class)
public class ScreenBagTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = startBackend();
        // Every screen opened below runs as this logged-in account.
        registerPhone(server, "13900000002", "abc12345").login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void physicalGoodsTakeAnAddressAndShowIt() {
        // Tab 0 holds the goods; its first row is a physical item under review, shown in red.
        RecyclerView goods = page(openBag(), 0);
        idleUntil(() -> row(goods, 0) != null);
        View review = row(goods, 0);
        assertState(review, "审核中", "#FF3737");
        assertEquals(View.VISIBLE, review.findViewById(R.id.toptb).getVisibility());
        TextView action = review.findViewById(R.id.start_game_2);
        assertEquals("领实物", action.getText().toString());
        // The claim button opens the address fields inside the row itself.
        action.performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.addrInfo).getVisibility());

        review.findViewById(R.id.modify).performClick();
        // Submitting empty fields is refused first on the consignee's name.
        assertEquals("请填写收货人姓名", toast());
        type(review, R.id.addr_name, "李四");
        type(review, R.id.addr_phone, "13900000009");
        type(review, R.id.addr_addr, "上海市示例路2号");
        review.findViewById(R.id.modify).performClick();
        idleUntil(() -> "申请实物成功".equals(toast()));
        // The name typed into the row is posted as consignee.
        assertTrue(requests(server, AZ + "operaOrder").get(0).contains(" consignee=李四"));

        // the list reloads: the order waits for shipping and its address can only be viewed
        idleUntil(() -> row(goods, 0) != null && "待发货".equals(text(row(goods, 0), R.id.status)));
        // After the reload the same row waits for shipping, in orange, and its button toggles a
        // read-only address view, switching between 查看 and 关闭.
        View waiting = row(goods, 0);
        assertState(waiting, "待发货", "#FFAC37");
        TextView look = waiting.findViewById(R.id.start_game_2);
        assertEquals(View.VISIBLE, look.getVisibility());
        assertEquals("查看", look.getText().toString());
        look.performClick();
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.addrInfo).getVisibility());
        assertEquals("上海市示例路2号", text(waiting, R.id.addr_addr));
        // The fields are disabled, so the address can only be read.
        assertFalse(waiting.findViewById(R.id.addr_name).isEnabled());
        assertEquals("关闭", look.getText().toString());
        look.performClick();
        // Closing hides the address with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.addrInfo).getVisibility());
        assertEquals("查看", look.getText().toString());
    }

    @Test
    public void goodsExchangeForCoinsVirtualCodesCopyAndPrizesList() {
        MyBagAct bag = openBag();
        TabLayout tabs = bag.findViewById(R.id.tab_layout);
        // The title and both tab labels are checked as one joined string.
        assertEquals("我的背包商品换领活动奖品", text(bag, R.id.title) + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText());
        RecyclerView goods = page(bag, 0);
        idleUntil(() -> row(goods, 0) != null);

        // toptb asks, through a confirm dialog, to exchange the first row for 100 coins; idle()
        // lets the dialog attach before it is looked up.
        row(goods, 0).findViewById(R.id.toptb).performClick();
        idle();
        MessageDialogFragment dialog = shown(bag, MessageDialogFragment.class);
        assertEquals("您确定要兑换成 100 平台币吗?", text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.conform).performClick();
        idleUntil(() -> "申请兑换平台币成功".equals(toast()));
        // The first row's order id is 1.
        assertTrue(requests(server, "/?ct=shop&ac=exchangeGoods").get(0).contains(" order_id=1"));
        idleUntil(() -> row(goods, 0) != null && "已完成".equals(text(row(goods, 0), R.id.status)));
        // A finished order shows green and hides the row's action button.
        assertState(row(goods, 0), "已完成", "#2DDD50");
        assertEquals(View.INVISIBLE, row(goods, 0).findViewById(R.id.start_game_2).getVisibility());

        idleUntil(() -> row(goods, 2) != null);
        // The third row is a virtual item: its code is shown and its button copies it.
        View virtual = row(goods, 2);
        assertEquals(View.VISIBLE, virtual.findViewById(R.id.de).getVisibility());
        assertEquals("礼包码:MONTH-7F3K-92QD", text(virtual, R.id.play_num));
        virtual.findViewById(R.id.start_game_2).performClick();
        assertEquals("MONTH-7F3K-92QD", clipboardText());
        assertEquals("复制成功", toast());

        // Tab 1 holds the prizes; each row's name, obtained time and status are checked together.
        RecyclerView prizes = page(bag, 1);
        idleUntil(() -> row(prizes, 0) != null);
        assertEquals("周年庆活动门票 获得时间:2024-05-01 10:00 未使用", text(row(prizes, 0), R.id.name) + " "
                + text(row(prizes, 0), R.id.de) + " " + text(row(prizes, 0), R.id.status));
    }

    @Test
    public void giftIsReceivedAndItsCodeCopied() {
        GiftBagActivity gifts = Robolectric.buildActivity(GiftBagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftBagActivity.class)).setup().get();
        assertEquals("礼包", text(gifts, R.id.title));
        RecyclerView list = gifts.findViewById(R.id.gift_recyclerview);
        // Waits for both rows; the list request carries the app's game id.
        idleUntil(() -> row(list, 1) != null);
        assertTrue(requests(server, "/?ct=azlb&ac=getLbList").get(0).contains(" game_id=" + MyApplication.GID));
        // Row 0's name and row 1's content are joined into one check.
        assertEquals("新手礼包 钻石x50", text(row(list, 0), R.id.name) + " " + text(row(list, 1), R.id.content));

        row(list, 0).findViewById(R.id.receive).performClick();
        // Receiving a gift shows its code in an AlertDialog; the code must be twelve upper-case
        // hex digits.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("礼包码: "));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.matches("礼包码: [0-9A-F]{12}"));
        // The positive button copies the code without its label.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(message.substring("礼包码: ".length()), clipboardText());
        assertEquals("复制成功", toast());

        // Replacing the gifts array with an empty one makes the next screen's list empty.
        server.data().add("gifts", new JsonArray()); // a game with no gift bags: an empty list
        GiftBagActivity none = Robolectric.buildActivity(GiftBagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftBagActivity.class)).setup().get();
        // Once the latest dialog is dismissed, the empty list is left with no adapter set.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) none.findViewById(R.id.gift_recyclerview)).getAdapter());
    }

    /** As the bridge's goToBag starts it. */
    private static MyBagAct openBag() {
        return Robolectric.buildActivity(MyBagAct.class, new Intent(RuntimeEnvironment.getApplication(), MyBagAct.class))
                .setup().get();
    }

    /**
     * A row's status is checked by text and by the colour its TextView currently uses.
     */
    private static void assertState(View row, String state, String colour) {
        assertEquals(state, text(row, R.id.status));
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
    }

    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
