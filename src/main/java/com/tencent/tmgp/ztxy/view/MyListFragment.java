/*
 * Shows one server-backed list in a RecyclerView, where the kind of list comes from an integer
 * passed to newInstance. onCreate reads the "type" argument into listType and caches the context.
 * onCreateView finds the RecyclerView, and onViewCreated gives it a vertical linear layout before
 * calling initData, which dispatches on listType to one request method. Each request posts to an
 * endpoint through PostUtil, parses the response string with Gson into a model class and installs
 * a new adapter built from that model's list. A type that matches no case, such as the default 0,
 * loads nothing and leaves the list empty.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.adapter.ActivityAdapter;
import com.tencent.tmgp.ztxy.adapter.BagAdpter;
import com.tencent.tmgp.ztxy.adapter.BagScoreAdp;
import com.tencent.tmgp.ztxy.adapter.NoticeAdapter;
import com.tencent.tmgp.ztxy.adapter.SXMXAdapter;
import com.tencent.tmgp.ztxy.adapter.SZMXAdapter;
import com.tencent.tmgp.ztxy.model.ActivityEntry;
import com.tencent.tmgp.ztxy.model.Bag;
import com.tencent.tmgp.ztxy.model.BagScore;
import com.tencent.tmgp.ztxy.model.NoticeEntry;
import com.tencent.tmgp.ztxy.model.SZMX;
import com.tencent.tmgp.ztxy.model.TXJL;
import com.tencent.tmgp.ztxy.util.PostUtil;

public class MyListFragment extends Fragment {
    public static final int TYPE_ACTIVITY = 4;
    public static final int TYPE_NOTICE = 2;
    /**
     * Written in hex, so its value is 17; it must stay distinct from the other type codes for
     * initData's switch to pick the news request.
     */
    public static final int TYPE_NEW_LIST = 0x11;
    public static final int TYPE_ACT_GOOD = 9;
    public static final int TYPE_SCORE_GOOD = 8;
    public static final int TYPE_SZMX = 10;
    public static final int TYPE_TKJL = 11;
    /**
     * Selects the request in initData; 0 until onCreate copies the argument in.
     */
    private int listType;
    protected Context mContext;
    private RecyclerView recyclerview;

    /**
     * Starts at 0, which matches no list type, so the list stays empty unless onCreate finds a
     * type argument.
     */
    public MyListFragment() {
        listType = 0;
    }

    /**
     * Keeps the type in the arguments bundle rather than a field, so it is read again in onCreate
     * whenever the fragment is created, including when the system restores it.
     */
    public static Fragment newInstance(int type) {
        MyListFragment fra = new MyListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fra.setArguments(args);
        return fra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_list, container, false);
        recyclerview = view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext was set in onCreate, which runs before this, so the layout manager gets a
        // non-null context here.
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        initData();
    }

    /**
     * Public, so calling it again sends a fresh request and replaces the current adapter with a
     * new one.
     */
    public void initData() {
        switch (listType) {
            case TYPE_ACTIVITY:
                getActivityData();
                break;
            case TYPE_ACT_GOOD:
                //我的门票
                getTicketData();
                break;
            case TYPE_NOTICE:
                getNoticeData();
                break;
            case TYPE_SCORE_GOOD:
                //积分兑换
                getScoreGoodsData();
                break;
            case TYPE_SZMX:
                //收支明细
                szmx();
                break;
            case TYPE_TKJL:
                //提现记录
                tkjl();
                break;
            case TYPE_NEW_LIST:
                //新闻列表
                getNewsData();
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments as set by newInstance; an int missing from the bundle reads as 0.
        listType = getArguments().getInt("type");
        mContext = getContext();
    }

    /**
     * News list: same endpoint as notices and activities, but with type 1 and is_all set to 1.
     */
    private void getNewsData() {
        PostUtil.Builder(mContext)
                .url("/?ct=aznews&ac=getNewsPageList")
                .add("type", "1")
                .add("is_all", "1")
                .add("shouyou_id", MyApplication.GID)
                .post(s -> {
                    NoticeEntry noticeEntry = new Gson().fromJson(s, NoticeEntry.class);
                    NoticeAdapter adapter = new NoticeAdapter(mContext, noticeEntry.getList());
                    // Marks this NoticeAdapter for the news list; the notice list reuses the same
                    // adapter without this flag.
                    adapter.setNews(true);
                    recyclerview.setAdapter(adapter);
                });
    }

    /**
     * Notice list: same endpoint with type 5 and the shouyou_id from MyApplication.GID.
     */
    private void getNoticeData() {
        PostUtil.Builder(mContext)
                .url("/?ct=aznews&ac=getNewsPageList")
                .add("type", "5")
                .add("shouyou_id", MyApplication.GID)
                .post(s -> {
                    NoticeEntry noticeEntry = new Gson().fromJson(s, NoticeEntry.class);
                    recyclerview.setAdapter(new NoticeAdapter(mContext, noticeEntry.getList()));
                });
    }

    /**
     * Activity list: same endpoint with type 3, parsed as ActivityEntry instead of NoticeEntry.
     */
    private void getActivityData() {
        PostUtil.Builder(mContext)
                .url("/?ct=aznews&ac=getNewsPageList")
                .add("type", "3")
                .add("shouyou_id", MyApplication.GID)
                .post(s -> {
                    ActivityEntry activityEntry = new Gson().fromJson(s, ActivityEntry.class);
                    // Skips the update when the RecyclerView reference is null by the time the
                    // response arrives.
                    if (recyclerview != null)
                        recyclerview.setAdapter(new ActivityAdapter(mContext, activityEntry.getList()));
                });
    }

    /**
     * Uses the wallet list endpoint and turns off PostUtil's loading display, the same as szmx.
     */
    private void tkjl() {
        PostUtil.Builder(getContext())
                .url("/?ct=azmember&ac=getWalletList")
                .setShowLoading(false)
                .post(s -> {
                    TXJL txjl = new Gson().fromJson(s, TXJL.class);
                    // The parsed TXJL list is shown with SXMXAdapter.
                    recyclerview.setAdapter(new SXMXAdapter(txjl.getList()));
                });
    }

    private void szmx() {
        PostUtil.Builder(getContext())
                .setShowLoading(false)
                .url("/?ct=azmember&ac=getWalletDetailList")
                .post(s -> {
                    SZMX szmx = new Gson().fromJson(s, SZMX.class);
                    // Passes this fragment to the adapter along with the parsed rows.
                    recyclerview.setAdapter(new SZMXAdapter(szmx.getList(), this));
                });

    }

    /**
     * Ticket list: posts without extra parameters and shows the Bag list through BagAdpter.
     */
    private void getTicketData() {
        PostUtil.Builder(mContext)
                .url("/?ct=azmember&ac=myActivityTicketList")
                .post(s -> {
                    Bag bag = new Gson().fromJson(s, Bag.class);
                    recyclerview.setAdapter(new BagAdpter(bag.getList()));
                });
    }

    private void getScoreGoodsData() {
        PostUtil.Builder(mContext)
                .url("/?ct=azmember&ac=myIntegralGoodsList")
                .post(s -> {
                    BagScore score = new Gson().fromJson(s, BagScore.class);
                    // The score-goods adapter also receives this fragment, the same as the szmx
                    // adapter.
                    recyclerview.setAdapter(new BagScoreAdp(score.getList(), this));
                });
    }

}
