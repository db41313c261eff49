/*
 * Lists the gift packs for the current game. onCreate sets up the list and header, then getData
 * fills the list from the server's response.
 */
package com.tencent.tmgp.ztxy.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.adapter.GiftAdapter;
import com.tencent.tmgp.ztxy.model.GitfData;
import com.tencent.tmgp.ztxy.util.PostUtil;

import java.util.List;

public class GiftBagActivity extends BaseActivity {
    private RecyclerView recyclerView;
    TextView  title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the fragment_list layout, which must contain gift_recyclerview, title and iv_back
        // for the lookups below.
        setContentView(R.layout.fragment_list);
        recyclerView = findViewById(R.id.gift_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        title = findViewById(R.id.title);
        title.setText( "礼包");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        getData();


    }
    /**
     * Requests the gift list for MyApplication.GID. Only the first group of the response, its list
     * and icon, feeds the adapter. An empty response list leaves the list empty.
     */
    public void getData(){
        PostUtil util = PostUtil.Builder(mContext)
                .url("/?ct=azlb&ac=getLbList");
        util.add("game_id", MyApplication.GID);

        util.post(response -> {
            List<GitfData> datas = new Gson().fromJson(response,new TypeToken<List<GitfData>>() {}.getType());
            // The null check and the empty check together keep the list unset when there is no
            // view or no group to show.
            if(recyclerView!=null && !datas.isEmpty())
                recyclerView.setAdapter(new GiftAdapter(mContext,datas.get(0).getList(),datas.get(0).getIcon()));
        });
    }

    /**
     * Adds nothing beyond the superclass; the request callback has no cleanup here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
