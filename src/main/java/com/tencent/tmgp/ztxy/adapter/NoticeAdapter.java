/*
 * Lists notice entries with title and time, and opens a tapped entry's url in WebViewActivity. A
 * flag switches between two display modes; switching it rebinds all rows, so images appear or
 * hide.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.Context;
import android.view.View;

import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.model.NoticeEntry;
import com.tencent.tmgp.ztxy.util.APPUtils;

import java.util.List;

public class NoticeAdapter extends BaseRecyclerAdapter<NoticeEntry.ListBean> {
    /**
     * 资讯模式: 显示配图, 网页标题为"资讯"; 否则为公告
     */
    private boolean isNews = false;

    public NoticeAdapter(Context context, List<NoticeEntry.ListBean> datas) {
        super(context, datas);
        // The click indexes the constructor's list, which is the same list the base class binds.
        // It only opens the page when APPUtils.isFastClick() returns true.
        setOnItemClickListener((view, position) -> {
            if (APPUtils.isFastClick()) {
                WebViewActivity.load(context, datas.get(position).getUrl(), true, isNews ? "资讯" : "公告");
            }
        });
    }

    public void setNews(boolean news) {
        isNews = news;
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_notice;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, NoticeEntry.ListBean item) {
        holder.setText(R.id.title, item.getTitle())
                .setText(R.id.time, item.getAdd_time());
        // Visibility is set in both branches because a recycled row keeps the state of the item it
        // last showed.
        if (isNews) {
            holder.getView(R.id.image).setVisibility(View.VISIBLE);
            holder.loadImage(R.id.image, item.getImage());
        } else {
            holder.getView(R.id.image).setVisibility(View.GONE);
        }
    }
}
