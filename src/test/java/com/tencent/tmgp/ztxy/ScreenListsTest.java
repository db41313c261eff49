/*
 * Exercises the notice screen's three tabs and the menu's list screen against a fresh backend,
 * logged in as a registered phone account. Every list comes from one news endpoint with a
 * different type parameter. The checks read the request log for that parameter, the bound rows for
 * title, image and status, and the intent a row tap starts. assertOpensPage links a row to its
 * WebViewActivity page URL and title.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.tmgp.ztxy.activity.FrameActivity;
import com.tencent.tmgp.ztxy.activity.TabMessageActivity;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.adapter.ActivityAdapter;
import com.tencent.tmgp.ztxy.adapter.NoticeAdapter;
import com.tencent.tmgp.ztxy.view.MyListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The notice screen (TabMessageActivity) and the menu's list screen (FrameActivity with MyListFragment). */
@RunWith(RobolectricTestRunner.class)
public class ScreenListsTest {
    /**
     * The single endpoint behind every list here; only the type parameter tells them apart.
     */
    private static final String NEWS_LIST = "/?ct=aznews&ac=getNewsPageList";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = startBackend();
        registerPhone(server, "13900000003", "abc12345").login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noticeNewsAndActivityTabsListTheirTypeAndOpenPages() throws Exception {
        TabMessageActivity screen = Robolectric.buildActivity(TabMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMessageActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.tab_recyclerview);
        // The first tab lists notices of type 5 for this game, and its rows carry no image.
        idleUntil(() -> row(list, 1) != null);
        assertEquals("公告", text(screen, R.id.title));
        assertTrue(requests(server, NEWS_LIST).get(0).contains(" type=5 shouyou_id=" + MyApplication.GID));
        assertEquals("新区开启公告", text(row(list, 1), R.id.title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/notice1.html", "公告");

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tab 1 swaps in a NoticeAdapter and a second request; the wait also checks the first
        // row's title, so rows left from the notice tab are not read.
        tabs.getTabAt(1).select();
        idleUntil(() -> list.getAdapter() instanceof NoticeAdapter && requests(server, NEWS_LIST).size() == 2
                && row(list, 0) != null && "新版本玩法介绍".equals(text(row(list, 0), R.id.title)));
        assertEquals("资讯", text(screen, R.id.title));
        // News asks for type=1 with is_all=1, and its rows show an image.
        assertTrue(requests(server, NEWS_LIST).get(1).contains(" type=1 is_all=1"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/news1.html", "资讯");

        tabs.getTabAt(2).select();
        // Tab 2 uses ActivityAdapter and type 3; each row shows an ongoing or ended status.
        idleUntil(() -> list.getAdapter() instanceof ActivityAdapter && row(list, 1) != null);
        assertEquals("活动", text(screen, R.id.title));
        assertTrue(requests(server, NEWS_LIST).get(2).contains(" type=3"));
        assertEquals("五一登录送好礼", text(row(list, 0), R.id.title));
        assertEquals("进行中", text(row(list, 0), R.id.status));
        assertEquals("已结束", text(row(list, 1), R.id.status));
        assertOpensPage(row(list, 1), "/act2.html", "活动");
        ((ActivityAdapter) list.getAdapter()).setStatus2(1); // removes the first activity
        // Two rows less the removed one leaves one.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void listScreenServesNewsNoticesAndActivities() throws Exception {
        FrameActivity news = startList(17, "资讯"); // as the game menu's news entry
        assertEquals("资讯", text(news, R.id.title));
        RecyclerView list = news.findViewById(R.id.recyclerview);
        idleUntil(() -> row(list, 0) != null);
        // The list screen's news type sends the same parameters as the notice screen's news tab.
        assertTrue(requests(server, NEWS_LIST).get(0).contains(" type=1 is_all=1"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/news1.html", "资讯");

        // the other types of initData; the wallet's and the bag's (10, 11, 8, 9) are served on those screens
        RecyclerView notices = startList(MyListFragment.TYPE_NOTICE, "公告").findViewById(R.id.recyclerview);
        idleUntil(() -> row(notices, 1) != null);
        // Notices list in the same order here as on the notice screen.
        assertEquals("新区开启公告", text(row(notices, 1), R.id.title));
        RecyclerView activities = startList(MyListFragment.TYPE_ACTIVITY, "活动").findViewById(R.id.recyclerview);
        idleUntil(() -> row(activities, 0) != null);
        assertEquals("五一登录送好礼", text(row(activities, 0), R.id.title));
    }

    /** FrameActivity as FrameActivity.start builds it from the activity that hosts the menu. */
    private static FrameActivity startList(int type, String title) {
        // A bare Activity hosts the call; its shadow hands back the intent start() made, which
        // then builds the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameActivity.start(host, type, title);
        return Robolectric.buildActivity(FrameActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A tap on the row opens WebViewActivity on the row's page, titled as the list. */
    private void assertOpensPage(View row, String page, String title) {
        sleep(650); // APPUtils.isFastClick ignores a second tap within 600 ms
        row.performClick();
        // nextStarted returns the intent this tap started, which must target WebViewActivity with
        // the row's page and the list's title.
        Intent started = nextStarted();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + page, started.getStringExtra("url"));
        assertEquals(title, started.getStringExtra("title"));
    }
}
