/*
 * Shows one MyListFragment whose list type and header title come from the intent extras that start
 * sets. A missing type extra falls back to 0.
 */
package com.tencent.tmgp.ztxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.view.MyListFragment;

public class FrameActivity extends BaseActivity {



    /**
     * Callers use this instead of building the intent so the "type" and "title" extra keys match
     * what onCreate reads.
     */
    public static void start(Context context, int type,String title){
        context.startActivity(new Intent(context, FrameActivity.class).putExtra("type",type).putExtra("title",title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_frame);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);

        title.setText(getIntent().getStringExtra("title"));

        getSupportFragmentManager().beginTransaction().add(R.id.container, MyListFragment.newInstance(getIntent().getIntExtra("type",0))).commit();
    }
}
