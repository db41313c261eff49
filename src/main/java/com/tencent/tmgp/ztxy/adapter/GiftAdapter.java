/*
 * Lists gift packs with one shared icon. Tapping a row's receive button posts the pack id to
 * Constants.RECEIVELB, parses the reply as a CDK and shows its code in a dialog that has a
 * copy-to-clipboard button. The icon comes from the constructor, not from each item.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.CDK;
import com.tencent.tmgp.ztxy.model.GitfData;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;

import java.util.List;

public class GiftAdapter extends BaseRecyclerAdapter<GitfData.ListBean> {
    /**
     * Image URL drawn into the image view of every row, the same for all items.
     */
    private String icon;

    public GiftAdapter(Context context, List<GitfData.ListBean> datas, String icon) {
        super(context, datas);
        this.icon = icon;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_gift;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, GitfData.ListBean item) {
        holder.setText(R.id.name, item.getName())
                .setText(R.id.content, item.getContent())
                .loadImage(R.id.image, icon);

        // The listener is set again on each bind because the holder may be reused for a different
        // item; the lambda captures the item bound now.
        holder.getView(R.id.receive).setOnClickListener(v -> receive(item));
    }

    /**
     * 领取礼包, 显示礼包码并可复制
     */
    private void receive(GitfData.ListBean item) {
        PostUtil.Builder(mContext)
                .url(Constants.RECEIVELB)
                .add("id", String.valueOf(item.getId()))
                .post(response -> {
                    // The response is parsed as JSON shaped like CDK; the dialog opens on
                    // mContext, so the adapter needs an activity context rather than the
                    // application one.
                    CDK cdk = new Gson().fromJson(response, CDK.class);
                    new AlertDialog.Builder(mContext)
                            .setTitle("领取成功")
                            .setMessage("礼包码: " + cdk.getCdkCode())
                            .setPositiveButton("复制", (dialog, which) -> {
                                ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                copy.setPrimaryClip(ClipData.newPlainText("text", cdk.getCdkCode()));
                                ToastUtils.showShort("复制成功");
                            })
                            .setNegativeButton("关闭", null)
                            .show();
                });
    }
}
