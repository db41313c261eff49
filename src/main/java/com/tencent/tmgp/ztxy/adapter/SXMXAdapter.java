/*
 * Binds TXJL list entries into item_txjl rows with BaseQuickAdapter, showing amount, time and
 * status name. A modify button is shown only for entries flagged editable, and it opens
 * BindAliPayAct with the entry id passed as a string extra.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.BindAliPayAct;
import com.tencent.tmgp.ztxy.model.TXJL;

import java.util.List;

/**
 * 提现记录
 */
public class SXMXAdapter extends BaseQuickAdapter<TXJL.ListBean, BaseViewHolder> {

    public SXMXAdapter(List<TXJL.ListBean> data) {
        super(R.layout.item_txjl, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TXJL.ListBean bean) {
        // setVisible hides the button as invisible while keeping its space. Only is_edit equal to
        // 1 shows it; any other value hides it, and a hidden button receives no taps.
        holder.setText(R.id.money, bean.getMoney())
                .setText(R.id.time, bean.getAdd_time())
                .setText(R.id.status, bean.getStatus_name())
                .setVisible(R.id.modify, bean.getIs_edit() == 1);

        // 支付宝账户有误的提现记录: 修改账户后重新提现
        holder.getView(R.id.modify).setOnClickListener(v ->
                mContext.startActivity(new Intent(mContext, BindAliPayAct.class)
                        .putExtra("wallet_to_cash_record_id", String.valueOf(bean.getId()))));
    }
}
