/*
 * Wallet screen: shows the balance from getMoney and two record lists, income/expense and
 * withdrawals. It offers exchanging the whole balance for platform coins or withdrawing it, each
 * behind a confirmation dialog. It listens on EventBus for EVENT_PTB, which BindAliPayAct posts
 * after a binding, and then reloads both lists and the balance. It registers at the end of
 * onCreate and unregisters in onDestroy. A withdrawal rejected with "请先绑定支付宝" opens BindAliPayAct.
 */
package com.tencent.tmgp.ztxy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;
import com.tencent.tmgp.ztxy.view.MyListFragment;
import com.tencent.tmgp.ztxy.view.StatusView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletAct extends BaseActivity {
    TextView money;
    TabLayout tab_layout;
    StatusView statusView;
    ViewPager viewPager;
    MyListFragment listFragment1,listFragment2;

    /**
     * Delivered on the main thread, so the list reloads and the balance request start from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Evnet msg){
        if(msg.getEvent()==Constants.EVENT_PTB){
            listFragment1.initData();
            listFragment2.initData();
            getData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wallet);
        ImmersionBar.with(this).init();
        money = findViewById(R.id.money);
        viewPager = findViewById(R.id.view_pager);
        tab_layout = findViewById(R.id.tab_layout);
        statusView = findViewById(R.id.status_view);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.tx).setOnClickListener(v -> tx());
        findViewById(R.id.dhptb).setOnClickListener(v -> dhptb());
        // Both pages are kept in fields so that events and action callbacks can call initData on the
        // pages shown: after a recreation the pager restores them, and instantiateItem keeps those.
        // Type 10 is income/expense and type 11 is withdrawal records.
        listFragment1 = (MyListFragment) MyListFragment.newInstance(10);
        listFragment2 =(MyListFragment) MyListFragment.newInstance(11);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position){
                // Only called when the fragment manager has no fragment for this position yet.
                return position==0?listFragment1:listFragment2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The superclass returns an existing fragment for the position if one is already
                // attached, and that instance replaces the field.
                MyListFragment fragment = (MyListFragment) super.instantiateItem(container, position);
                if (position == 0) listFragment1 = fragment; else listFragment2 = fragment;
                return fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Must stay in step with getCount (2) and the order of getItem.
                String[] titles = {"收支明细","提现记录"};
                return titles[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        tab_layout.setupWithViewPager(viewPager);
        statusView.setBackgroundColor(Color.TRANSPARENT);
        getData();
        // Registered only after the fragments and views exist, since onEvent uses them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The response is shown as-is; dhptb and tx later read the balance back from this TextView
     * rather than keeping a number.
     */
    private void getData(){
        PostUtil.Builder(mContext)
                .url("/?ct=azmember&ac=getMoney")
                .post(response -> {
                    money.setText(response);
                });
    }

    /**
     * 兑换
     */
    private void dhptb(){
        // Only the exact text "0" counts as no balance, which is also what both success callbacks
        // write back.
        if("0".equals(money.getText().toString())){
            ToastUtils.showShort("您的余额不足");
            return;
        }

        // "##0" has no decimals, and DecimalFormat rounds half-even by default: a balance of 10.5
        // gives 15.75 and shows "16", while 3 gives 4.5 and shows "4".
        DecimalFormat format = new DecimalFormat("##0");
        BigDecimal dmoney = new BigDecimal(money.getText().toString());
        BigDecimal dintegral = new BigDecimal(1.5);
        String integral = format.format(dmoney.multiply(dintegral));
        String msg = "您确定要将 <font color='#FFAC37'>"+money.getText().toString()+"</font> 余额兑换为 <font color='#FFAC37'>" +
                integral+"</font> 平台币吗?";

        // The request runs only if the dialog is confirmed. On success only the income/expense
        // list is reloaded, and the balance is set to "0" locally instead of being fetched again.
        MessageDialogFragment.show(getSupportFragmentManager(), () -> {
            PostUtil.Builder(mContext)
                    .url("/?ct=azmember&ac=exchange")
                    .post(response -> {
                        ToastUtils.showShort("兑换成功");
                        listFragment1.initData();
                        money.setText("0");
                    });
        }, msg);
    }

    private void tx(){
        if("0".equals(money.getText().toString())){
            ToastUtils.showShort("您的余额不足");
            return;
        }
        String msg = "您确定要提现 <font color='#FFAC37'>"+money.getText().toString()+"</font> 元吗?(预计审核三个工作日到账)";

        // The failure callback only reacts to the exact "请先绑定支付宝" message, sending the user to
        // bind an account. On success the withdrawal list is reloaded and the balance shown as
        // "0".
        MessageDialogFragment.show(getSupportFragmentManager(), () -> {
            PostUtil.Builder(mContext)
                    .url("/?ct=azmember&ac=withdraw")
                    .setFailedCallBack((code,errorMsg) -> {
                        if("请先绑定支付宝".equals(errorMsg)){
                            ToastUtils.showShort(errorMsg);
                            startActivity(new Intent(mContext,BindAliPayAct.class));
                        }
                    })
                    .post(response -> {
                        ToastUtils.showShort("提现发起成功，请等待审核");
                        listFragment2.initData();
                        money.setText("0");
                    });
        }, msg);
    }
}
