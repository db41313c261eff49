/*
 * Shows a list of activity entries, each with a banner image, a time range and a coloured status
 * badge, and opens an entry's URL in WebViewActivity on click. The owner can change entries in
 * place through setStatus or remove one by id through setStatus2.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.model.ActivityEntry;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.view.FreeText;

import java.util.List;

public class ActivityAdapter extends BaseRecyclerAdapter<ActivityEntry.ListBean> {
    private double height;

    public ActivityAdapter(Context context, List<ActivityEntry.ListBean> datas) {
        super(context, datas);
        // Image height is the screen width minus 16dp, divided by 2.5. Example: a 1080px screen at
        // 3x density gives (1080 - 48) / 2.5 = 412.8, which bindData casts to 412.
        height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(16)) / 2.5;
        setOnItemClickListener((view, position) -> {
            // The page opens only when APPUtils.isFastClick() returns true.
            if (APPUtils.isFastClick()) {
                WebViewActivity.load(context, datas.get(position).getUrl(), true, "活动");
            }
        });
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.list_item_activity;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, ActivityEntry.ListBean item) {
        // View a is visible only in the first row.
        holder.getView(R.id.a).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        //调整image高度
        holder.getImageView(R.id.image).getLayoutParams().height = (int) height;

        //加载UI
        holder.setText(R.id.name, item.getGame_name())
                .loadImage(R.id.image, item.getImage())
                .setText(R.id.time, "活动时间: " + item.getStart_time() + "-" + item.getEnd_time())
                .setText(R.id.title, item.getTitle());

        //更新状态
        FreeText status = (FreeText) holder.getView(R.id.status);
        // Status "0" shows 进行中 in red and "-1" shows 未开始 in grey; any other value falls through to
        // 已结束.
        if (item.getActivity_status().equals("0")) {
            status.setSolid(Color.parseColor("#FF4A3C"));
            status.setText("进行中");
            status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.jinxingzhong, 0, 0, 0);
        } else if (item.getActivity_status().equals("-1")) {
            status.setSolid(Color.parseColor("#C1C1C1"));
            status.setText("未开始");
            status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.yijieshu, 0, 0, 0);
        } else {
            status.setSolid(Color.parseColor("#C1C1C1"));
            status.setText("已结束");
            status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.yijieshu, 0, 0, 0);

        }

    }


    /**
     * Sets the status on every entry with a matching id and does not notify the adapter.
     */
    public void setStatus(int id, int status) {
        for (ActivityEntry.ListBean bean : mData) {
            if (bean.getId() == id) {
                bean.setStatus(status);
            }
        }
    }

    /**
     * 通知移除指定id的条目
     */
    public void setStatus2(int id) {
        // The loop keeps the last matching index, so with duplicate ids only the last entry is
        // removed; an id that is not present leaves the list untouched.
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId() == id) {
                position = i;
            }
        }

        if (position != -1) {
            mData.remove(position);
            notifyItemRemoved(position);
        }

    }
}
