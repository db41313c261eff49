/*
 * Binds each bag entry to a li_bag row: the title, the add and end times, and the status text,
 * with the icon loaded by Glide.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Bag;

import java.util.List;

public class BagAdpter extends BaseQuickAdapter<Bag.ListBean, BaseViewHolder> {

    public BagAdpter(List<Bag.ListBean> data) {
        super(R.layout.li_bag, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Bag.ListBean listBean) {
        holder.setText(R.id.name, listBean.getTitle())
                .setText(R.id.de, "获得时间:" + listBean.getAdd_time())
                .setText(R.id.play_num, "有效时间:" + listBean.getEnd_time())
                .setText(R.id.status, listBean.getStatus());

        // Glide is bound to the adapter's context, so the image load follows that context's
        // lifecycle.
        Glide.with(mContext).load(listBean.getIcon()).into((ImageView) holder.getView(R.id.image));
    }
}
