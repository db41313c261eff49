/*
 * Shows the user's bag as two swipeable tabs, each a MyListFragment whose list type is derived
 * from the page position.
 */
package com.tencent.tmgp.ztxy.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.view.MyListFragment;

public class MyBagAct extends BaseActivity {
    TextView title;
    TabLayout tabLayout;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mybag);
        title = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        title.setText("我的背包");
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to list type 8 (商品换领) and position 1 to type 9 (活动奖品).
                return MyListFragment.newInstance(position+8);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Must hold as many entries as getCount returns (2), or a page title lookup goes
                // out of bounds.
                String[] titles = {"商品换领","活动奖品"};
                return titles[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}
