package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.requests;
import static com.tencent.tmgp.ztxy.ScreenSupport.row;
import static com.tencent.tmgp.ztxy.ScreenSupport.text;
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
import com.tencent.tmgp.ztxy.adapter.BagAdpter;
import com.tencent.tmgp.ztxy.adapter.BagScoreAdp;
import com.tencent.tmgp.ztxy.adapter.NoticeAdapter;
import com.tencent.tmgp.ztxy.adapter.SXMXAdapter;
import com.tencent.tmgp.ztxy.adapter.SZMXAdapter;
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
    private static final String NEWS_LIST = "/?ct=aznews&ac=getNewsPageList";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ScreenSupport.startBackend();
        ScreenSupport.registerAndLogin(server, "13900000003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noticeNewsAndActivityTabsListTheirTypeAndOpenPages() throws Exception {
        TabMessageActivity screen = Robolectric.buildActivity(TabMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMessageActivity.class)).setup().get();
        View window = screen.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.tab_recyclerview);
        TestSupport.idleUntil(() -> row(list, 1) != null, 10000);
        assertEquals("公告", text(window, R.id.title));
        assertTrue(requests(server, NEWS_LIST).get(0).contains(" type=5 shouyou_id=" + MyApplication.GID));
        assertEquals("新区开启公告", text(row(list, 1), R.id.title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/notice1.html", "公告");

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        TestSupport.idleUntil(() -> list.getAdapter() instanceof NoticeAdapter && requests(server, NEWS_LIST).size() == 2
                && row(list, 0) != null && "新版本玩法介绍".equals(text(row(list, 0), R.id.title)), 10000);
        assertEquals("资讯", text(window, R.id.title));
        assertTrue(requests(server, NEWS_LIST).get(1).contains(" type=1 is_all=1"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/news1.html", "资讯");

        tabs.getTabAt(2).select();
        TestSupport.idleUntil(() -> list.getAdapter() instanceof ActivityAdapter && row(list, 1) != null, 10000);
        assertEquals("活动", text(window, R.id.title));
        assertTrue(requests(server, NEWS_LIST).get(2).contains(" type=3"));
        assertEquals("五一登录送好礼", text(row(list, 0), R.id.title));
        assertEquals("进行中", text(row(list, 0), R.id.status));
        assertEquals("已结束", text(row(list, 1), R.id.status));
        assertOpensPage(row(list, 1), "/act2.html", "活动");
    }

    @Test
    public void menuNewsListOpensItsPage() throws Exception {
        FrameActivity screen = startList(17, "资讯"); // as the game menu's news entry
        assertEquals("资讯", text(screen.getWindow().getDecorView(), R.id.title));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestSupport.idleUntil(() -> row(list, 0) != null, 10000);
        assertTrue(requests(server, NEWS_LIST).get(0).contains(" type=1 is_all=1"));
        assertEquals("新版本玩法介绍", text(row(list, 0), R.id.title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image).getVisibility());
        assertOpensPage(row(list, 0), "/news1.html", "资讯");
    }

    @Test
    public void listScreenServesEveryListType() {
        Object[][] types = {
                {MyListFragment.TYPE_NOTICE, NEWS_LIST + " ", " type=5", NoticeAdapter.class},
                {MyListFragment.TYPE_ACTIVITY, NEWS_LIST + " ", " type=3", ActivityAdapter.class},
                {MyListFragment.TYPE_SCORE_GOOD, "/?ct=azmember&ac=myIntegralGoodsList ", "", BagScoreAdp.class},
                {MyListFragment.TYPE_ACT_GOOD, "/?ct=azmember&ac=myActivityTicketList ", "", BagAdpter.class},
                {MyListFragment.TYPE_SZMX, "/?ct=azmember&ac=getWalletDetailList ", "", SZMXAdapter.class},
                {MyListFragment.TYPE_TKJL, "/?ct=azmember&ac=getWalletList ", "", SXMXAdapter.class}};
        for (Object[] type : types) {
            FrameActivity screen = startList((Integer) type[0], "列表");
            RecyclerView list = screen.findViewById(R.id.recyclerview);
            TestSupport.idleUntil(() -> ((Class<?>) type[3]).isInstance(list.getAdapter()), 10000);
            String request = server.log().stream().filter(line -> line.startsWith("> POST " + type[1]))
                    .reduce((first, second) -> second).get();
            assertTrue(type[0] + ": " + request, request.contains((String) type[2]));
            screen.finish();
        }
    }

    /** FrameActivity as FrameActivity.start builds it from the activity that hosts the menu. */
    private static FrameActivity startList(int type, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameActivity.start(host, type, title);
        return Robolectric.buildActivity(FrameActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A tap on the row opens WebViewActivity on the row's page, titled as the list. */
    private void assertOpensPage(View row, String page, String title) throws InterruptedException {
        Thread.sleep(650); // APPUtils.isFastClick ignores a second tap within 600 ms
        row.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + page, started.getStringExtra("url"));
        assertEquals(title, started.getStringExtra("title"));
    }
}
