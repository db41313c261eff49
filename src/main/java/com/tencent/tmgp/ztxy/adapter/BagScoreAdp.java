/*
 * Binds exchange-order rows. Because rows are recycled, each row first resets its address fields,
 * exchange button and action button, then branches on the goods type. Type 1 maps the order status
 * name to a colour and decides whether the address can be viewed read-only, or edited and
 * submitted, and whether the order can be exchanged for platform coins. Other types show the code
 * stored in mark with a copy button. Each successful server post calls myListFragment.initData(),
 * so the list is reloaded rather than patched in place.
 */
package com.tencent.tmgp.ztxy.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.MyBagAct;
import com.tencent.tmgp.ztxy.model.BagScore;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.view.FreeText;
import com.tencent.tmgp.ztxy.view.MessageDialogFragment;
import com.tencent.tmgp.ztxy.view.MyListFragment;

import java.util.List;

public class BagScoreAdp extends BaseQuickAdapter<BagScore.ListBean, BaseViewHolder> {


    /**
     * Fragment whose initData reloads the list after an order is changed or exchanged.
     */
    private MyListFragment myListFragment;

    public BagScoreAdp(List<BagScore.ListBean> data, MyListFragment myListFragment) {
        super(R.layout.li_bag_score, data);
        this.myListFragment = myListFragment;

    }


    @Override
    protected void convert(BaseViewHolder holder, BagScore.ListBean bean) {
        // The de view is shown only for type 2, and the status badge only for type 1.
        holder.setVisible(R.id.de, bean.getGoods_type() == 2)
                .setVisible(R.id.status, bean.getGoods_type() == 1)
                .setVisible(R.id.start_game_2, true)
                .setVisible(R.id.addrInfo, false)
                .setVisible(R.id.modify, false)
                .setText(R.id.status, bean.getOrder_type_name())
                .setText(R.id.time, bean.getAdd_time())
                .setText(R.id.name, bean.getGoods_name())
                .setText(R.id.type_name, bean.getGoods_type_name());

        EditText addr_name = holder.getView(R.id.addr_name);
        EditText addr_phone = holder.getView(R.id.addr_phone);
        EditText addr_addr = holder.getView(R.id.addr_addr);
        FreeText toptb = holder.getView(R.id.toptb);
        // A recycled row may still hold another order's address, disabled fields, click listener
        // or visible buttons, so all of these are cleared before the branches set them again.
        toptb.setVisibility(View.GONE);

        addr_name.setText("");
        addr_phone.setText("");
        addr_addr.setText("");

        addr_name.setEnabled(true);
        addr_phone.setEnabled(true);
        addr_addr.setEnabled(true);

        FreeText startgame2 = holder.getView(R.id.start_game_2);
        startgame2.setOnClickListener(null);
        startgame2.setVisibility(View.GONE);

        APPUtils.loadCornerImage(mContext, bean.getGoods_icon(), 6, ((ImageView) holder.getView(R.id.image)));

        if (bean.getGoods_type() == 1) {// 1实物
            // A null or blank mark is shown as 无.
            holder.setText(R.id.play_num, "备注: " + ((bean.getMark() == null || bean.getMark().trim().isEmpty()) ? "无" : bean.getMark()));//显示备注
            FreeText status = holder.getView(R.id.status);


            // Status names map to indexes 0 to 5; a name not listed keeps -1, so the switch below
            // applies no colour and no button.
            int statusIndex = -1;
            String name = bean.getOrder_type_name();
            switch (name) {
                case "已发货":
                    statusIndex = 0;
                    break;
                case "审核失败":
                    statusIndex = 1;
                    break;
                case "审核中":
                    statusIndex = 2;
                    break;
                case "已完成":
                    statusIndex = 3;
                    break;
                case "待发货":
                    statusIndex = 4;
                    break;
                case "已取消":
                    statusIndex = 5;
                    break;
            }

            switch (statusIndex) {
                // 已发货 shows the saved address read-only behind a 查看 toggle, as 待发货 does in case 4.
                case 0:
                    status.setStrokeColor(Color.parseColor("#2DDD50"));
                    status.setTextColor(Color.parseColor("#2DDD50"));
                    lookAddr(holder, bean, startgame2);
                    break;
                case 1:
                    status.setStrokeColor(Color.parseColor("#FF3737"));
                    status.setTextColor(Color.parseColor("#FF3737"));
                    // While is_exchange_coin is 0, the row offers the editable address form and
                    // the coin exchange button. The exchange button is hidden again unless
                    // is_exchange_goods is 1. 审核中 in case 2 follows the same rules.
                    if (bean.getIs_exchange_coin() == 0) {
                        显示操作按钮(holder, bean, addr_name, addr_phone, addr_addr, startgame2);
                        显示兑换平台币按钮(bean, toptb);
                        if (bean.getIs_exchange_goods() != 1) {
                            toptb.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    status.setStrokeColor(Color.parseColor("#FF3737"));
                    status.setTextColor(Color.parseColor("#FF3737"));
                    if (bean.getIs_exchange_coin() == 0) {
                        显示操作按钮(holder, bean, addr_name, addr_phone, addr_addr, startgame2);
                        显示兑换平台币按钮(bean, toptb);
                        if (bean.getIs_exchange_goods() != 1) {
                            toptb.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3:
                    status.setStrokeColor(Color.parseColor("#2DDD50"));
                    status.setTextColor(Color.parseColor("#2DDD50"));
                    // Completed orders hide the action button, as cancelled ones do in case 5.
                    holder.setVisible(R.id.start_game_2, false);
                    break;
                case 4:
                    status.setStrokeColor(Color.parseColor("#FFAC37"));
                    status.setTextColor(Color.parseColor("#FFAC37"));
                    lookAddr(holder, bean, startgame2);
                    break;
                case 5:
                    status.setStrokeColor(Color.parseColor("#666666"));
                    status.setTextColor(Color.parseColor("#666666"));
                    holder.setVisible(R.id.start_game_2, false);
                    break;
            }


        } else {// 2虚拟
            // Other goods types show the gift code from mark, and the button copies that code to
            // the clipboard as plain text.
            startgame2.setVisibility(View.VISIBLE);
            holder.setText(R.id.play_num, "礼包码:" + bean.getMark())
                    .setText(R.id.start_game_2, "点击复制");

            holder.getView(R.id.start_game_2).setOnClickListener(v -> {
                ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setPrimaryClip(ClipData.newPlainText("text", bean.getMark()));
                ToastUtils.showShort("复制成功");
            });
        }

    }

    /**
     * 显示兑换平台币按钮
     */
    private void 显示兑换平台币按钮(BagScore.ListBean bean, FreeText toptb) {
        // A tap opens a confirmation dialog whose HTML message names goods_coin; confirming posts
        // the order id to the exchange endpoint, then shows a toast and reloads the list.
        toptb.setVisibility(View.VISIBLE);
        toptb.setOnClickListener(v -> {
            String message = "您确定要兑换成 <font color='#FFAC37'>" + bean.getGoods_coin() + "</font> 平台币吗?";
            // mContext is cast to MyBagAct, so this adapter has to be attached inside that
            // activity for the dialog to open.
            MessageDialogFragment.show(
                    ((MyBagAct) mContext).getSupportFragmentManager(),
                    () -> PostUtil.Builder(mContext)
                            .url("/?ct=shop&ac=exchangeGoods")
                            .add("order_id", String.valueOf(bean.getId()))
                            .post(
                                    result -> {
                                        ToastUtils.showShort("申请兑换平台币成功");
                                        myListFragment.initData();
                                    }),
                    message
            );


        });
    }

    /**
     * 显示领实物按钮并可填写收货信息
     */
    private void 显示操作按钮(BaseViewHolder holder, BagScore.ListBean bean, EditText addr_name, EditText addr_phone, EditText addr_addr, FreeText startgame2) {
        // Turns the modify button into 确定 and the action button into a 领实物 toggle. The toggle
        // reads its own label to decide which way to switch, so changing either label string
        // breaks it.
        holder.setVisible(R.id.modify, true).setText(R.id.modify, "确定");// 可修改收货信息
        startgame2.setVisibility(View.VISIBLE);
        startgame2.setText("领实物");
        startgame2.setOnClickListener(v -> {
            if (startgame2.getText().toString().equals("领实物")) {
                holder.setVisible(R.id.addrInfo, true);
                startgame2.setText("关闭");
            } else {
                holder.setVisible(R.id.addrInfo, false);
                startgame2.setText("领实物");
            }
        });
        // The fields are prefilled with the saved consignee, contact and address and stay
        // editable.
        addr_name.setText(bean.getConsignee());
        addr_phone.setText(bean.getContact());
        addr_addr.setText(bean.getAddress());
        holder.getView(R.id.modify).setOnClickListener(v -> {

            // Checks name, then phone, then address, and stops at the first empty field with its
            // own toast; only emptiness is checked, not the format.
            if (addr_name.getText().toString().isEmpty()) {
                ToastUtils.showShort("请填写收货人姓名");
                return;
            }
            if (addr_phone.getText().toString().isEmpty()) {
                ToastUtils.showShort("请填写联系方式");
                return;
            }
            if (addr_addr.getText().toString().isEmpty()) {
                ToastUtils.showShort("请填写详细地址");
                return;
            }

            // Sends the address id, the three edited fields and the order id; on success it shows
            // a toast and reloads the list.
            PostUtil.Builder(mContext)
                    .url("/?ct=azmember&ac=operaOrder")
                    .add("address_id", "" + bean.getAddress_id())
                    .add("consignee", addr_name.getText().toString())
                    .add("address", addr_addr.getText().toString())
                    .add("contact", addr_phone.getText().toString())
                    .add("id", "" + bean.getId())
                    .post((data) -> {
                        ToastUtils.showShort("申请实物成功");
                        myListFragment.initData();
                    });
        });
    }


    /**
     * 显示地址
     */
    private void lookAddr(BaseViewHolder holder, BagScore.ListBean bean, FreeText button) {
        // Fills the address fields from the order and disables them, so they can only be viewed.
        // The button toggles the address panel by comparing its own label with 查看.
        button.setVisibility(View.VISIBLE);
        button.setText("查看");

        EditText addr_name = holder.getView(R.id.addr_name);
        EditText addr_phone = holder.getView(R.id.addr_phone);
        EditText addr_addr = holder.getView(R.id.addr_addr);
        addr_name.setText(bean.getConsignee());

        addr_name.setEnabled(false);
        addr_phone.setText(bean.getContact());

        addr_phone.setEnabled(false);
        addr_addr.setText(bean.getAddress());

        addr_addr.setEnabled(false);
        button.setOnClickListener((View view) -> {
            if (button.getText().toString().equals("查看")) {
                holder.setVisible(R.id.addrInfo, true);
                button.setText("关闭");
            } else {
                holder.setVisible(R.id.addrInfo, false);
                button.setText("查看");
            }
        });
    }

}
