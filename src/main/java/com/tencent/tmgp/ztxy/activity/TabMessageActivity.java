/*
 * Shows three server-fed lists under tabs. Announcements use type 5, news uses type 1 with is_all
 * and a NoticeAdapter in news mode, and events use type 3 parsed as ActivityEntry with
 * ActivityAdapter. Each tab selection sets the header title and fires a new request. Each response
 * first checks that its tab is still selected before it replaces the shared RecyclerView's
 * adapter, so a slow reply cannot overwrite another tab's list.
 */
package com.tencent.tmgp.ztxy.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.adapter.ActivityAdapter;
import com.tencent.tmgp.ztxy.adapter.NoticeAdapter;
import com.tencent.tmgp.ztxy.model.ActivityEntry;
import com.tencent.tmgp.ztxy.model.NoticeEntry;
import com.tencent.tmgp.ztxy.util.PostUtil;

public class TabMessageActivity extends BaseActivity {
    private RecyclerView recyclerview;
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        title = findViewById(R.id.title);
        title.setText( "公告");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        recyclerview = findViewById(R.id.tab_recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        TabLayout tab = findViewById(R.id.tab_layout);

        tab.addTab(tab.newTab().setText("公告"));
        tab.addTab(tab.newTab().setText("资讯"));
        tab.addTab(tab.newTab().setText("活动"));
        // Loads the first tab directly, because the first tab is selected as it is added and the
        // listener is only registered afterwards, so onTabSelected never fires for it.
        PostUtil.Builder(this)
                .url("/?ct=aznews&ac=getNewsPageList")
                .setShowLoading(false)
                .add("type", "5")
                .add("shouyou_id", MyApplication.GID)
                .post(response -> {
                    // Drops the reply if the user has moved to another tab while it was loading.
                    if (tab.getSelectedTabPosition() != 0) return;
                    NoticeEntry entry = new Gson().fromJson(response,NoticeEntry.class);

                    recyclerview.setAdapter(new NoticeAdapter(this,entry.getList()));
                });
        // Only a change of tab triggers a load; the empty reselect handler means tapping the
        // current tab does not refresh it.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                LogUtils.e("tab:"+selectedTab.getPosition());
                switch (selectedTab.getPosition()){
                    case 0:
                        title.setText("公告");
                        // Each selection fires a new request. A response that arrives after
                        // another tab was selected is dropped.
                        PostUtil.Builder(TabMessageActivity.this)
                                .url("/?ct=aznews&ac=getNewsPageList")
                                .setShowLoading(false)
                                .add("type", "5")
                                .add("shouyou_id", MyApplication.GID)
                                .post(response -> {
                                    if (tab.getSelectedTabPosition() != 0) return;
                                    NoticeEntry entry = new Gson().fromJson(response,NoticeEntry.class);

                                    recyclerview.setAdapter(new NoticeAdapter(TabMessageActivity.this,entry.getList()));
                                });
                        break;
                    // News reuses NoticeEntry and NoticeAdapter, but setNews(true) puts the
                    // adapter in its news mode.
                    case 1:
                        title.setText("资讯");
                        PostUtil.Builder(TabMessageActivity.this)
                                .url("/?ct=aznews&ac=getNewsPageList")
                                .setShowLoading(false)
                                .add("type", "1")
                                .add("is_all", "1")
                                .add("shouyou_id", MyApplication.GID)
                                .post(response -> {
                                    if (tab.getSelectedTabPosition() != 1) return;
                                    NoticeEntry entry = new Gson().fromJson(response,NoticeEntry.class);
                                    NoticeAdapter adapter= new NoticeAdapter(TabMessageActivity.this,entry.getList());
                                    adapter.setNews(true);
                                    recyclerview.setAdapter(adapter);
                                });
                        break;
                    // Events are parsed with a different model and shown with ActivityAdapter.
                    case 2:
                        title.setText("活动");
                        PostUtil.Builder(TabMessageActivity.this)
                                .url("/?ct=aznews&ac=getNewsPageList")
                                .setShowLoading(false)
                                .add("type", "3")
                                .add("shouyou_id", MyApplication.GID)
                                .post(response -> {
                                    if (tab.getSelectedTabPosition() != 2) return;
                                    ActivityEntry entry = new Gson().fromJson(response,ActivityEntry.class);
                                    if(recyclerview!=null)
                                        recyclerview.setAdapter(new ActivityAdapter(TabMessageActivity.this,entry.getList()));
                                });
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselectedTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab reselectedTab) {

            }
        });



    }


}
