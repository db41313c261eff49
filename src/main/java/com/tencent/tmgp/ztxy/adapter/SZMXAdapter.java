/*
 * Binds SZMX list entries into item_szmx rows with BaseQuickAdapter, showing title, money and add
 * time as text. Money is shown as the stored string without formatting, and no row click handling
 * is set here.
 */
package com.tencent.tmgp.ztxy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.SZMX;
import com.tencent.tmgp.ztxy.view.MyListFragment;

import java.util.List;

/**
 * 收支明细
 */
public class SZMXAdapter extends BaseQuickAdapter<SZMX.ListBean, BaseViewHolder> {

    public SZMXAdapter(List<SZMX.ListBean> data, MyListFragment myListFragment) {
        super(R.layout.item_szmx, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SZMX.ListBean bean) {
        holder.setText(R.id.title, bean.getTitle())
                .setText(R.id.money, bean.getMoney())
                .setText(R.id.time, bean.getAdd_time());
    }
}
