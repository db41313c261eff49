/*
 * Shows a list of Server entries, binding only each entry's name and text into the item_kefu
 * layout; type and url are not displayed, and no row click handling is set here.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.Context;

import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Server;

import java.util.List;

public class KefuAdapter extends BaseRecyclerAdapter<Server> {

    public KefuAdapter(Context context, List<Server> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_kefu;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, Server item) {
        holder.setText(R.id.name, item.getName())
                .setText(R.id.text, item.getText());
    }
}
