/*
 * Floating menu dialog that shows the avatar, UID and nickname from SPUtils and a horizontal list
 * of customer-service entries, with actions for wallet, page refresh, exit, logout, news, notices
 * and gift packs. The service list is fetched once into the static servers field and shared by
 * later instances; exiting clears it so the next dialog fetches it again. Every action view routes
 * through onClick, which acts only when APPUtils.isFastClick returns true. show removes any
 * existing copy of this instance before showing it again.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.FrameActivity;
import com.tencent.tmgp.ztxy.activity.GiftBagActivity;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.activity.TabMessageActivity;
import com.tencent.tmgp.ztxy.activity.WalletAct;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.adapter.KefuAdapter;
import com.tencent.tmgp.ztxy.model.Server;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;

import java.util.List;
import java.util.Objects;

/**
 * 悬浮框
 */

public class GameDialogFragment extends DialogFragment implements View.OnClickListener {

    ImageView ivAvatar;
    TextView name;
    TextView uid;
    RecyclerView recyclerView;
    View service_status;

    public GameDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is transparent, so only the inflated layout is drawn.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.fragment_game_dialog, container, false);
        findById(root);
        return root;
    }

    /**
     * Registers this fragment as the click listener for eight views; each id must match a case in
     * onClick, or its tap does nothing.
     */
    private void findById(View root) {
        ivAvatar = root.findViewById(R.id.iv_avatar);
        name = root.findViewById(R.id.name);
        uid = root.findViewById(R.id.uid);
        recyclerView = root.findViewById(R.id.recycler_view);
        service_status = root.findViewById(R.id.service_status);
        root.findViewById(R.id.wallet).setOnClickListener(this);
        root.findViewById(R.id.refresh).setOnClickListener(this);
        root.findViewById(R.id.exist).setOnClickListener(this);
        root.findViewById(R.id.cancle).setOnClickListener(this);
        root.findViewById(R.id.logout).setOnClickListener(this);
        root.findViewById(R.id.ll_activity).setOnClickListener(this);
        root.findViewById(R.id.ll_notice).setOnClickListener(this);
        root.findViewById(R.id.ll_news).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        APPUtils.loadOvalImage(getContext(),SPUtils.getInstance().getString("avatar"), ivAvatar);
        uid.setText("UID: " + SPUtils.getInstance().getString("uid"));
        name.setText("昵称: " + SPUtils.getInstance().getString("show_name"));
        // A horizontal LinearLayoutManager makes the service entries scroll sideways.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        serverList();


    }

    /**
     * Static so it survives between dialog instances; null means not loaded yet.
     */
    public static List<Server> servers;

    /**
     * On the first load, posts without a loading indicator and parses the JSON array into a List
     * of Server with Gson and a TypeToken. Later calls reuse the cached list.
     */
    private void serverList() {
        if (servers == null) {
            PostUtil.Builder(getContext())
                    .setShowLoading(false)
                    .url("/?ct=azgame&ac=getCustomerService")
                    .post(response -> {
                        servers = new Gson().fromJson(response, new TypeToken<List<Server>>() {
                        }.getType());
                        setKefu();
                    });}
        else {
            setKefu();
        }

    }

    /**
     * Builds a new adapter on each call. Taps dispatch on the server type: 2 opens the dialer with
     * the entry text as the number, 1 opens the entry URL in WebViewActivity, and 3 first requests
     * a URL and then opens the response. Any other type does nothing.
     */
    private void setKefu() {
        KefuAdapter kefuAdapter = new KefuAdapter(getContext(), servers);
        kefuAdapter.setOnItemClickListener((view, position) -> {
            Server server = servers.get(position);
            if (server.getType() == 2) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + server.getText()));
                startActivity(intent);
            }
            if (server.getType() == 1) {
                WebViewActivity.load(getContext(), server.getUrl(), true, "");
            }
            if (server.getType() == 3) {
                PostUtil.Builder(getContext()).url("/?ct=azgame&ac=getGoSVipUrl")
                        .post(response ->
                                WebViewActivity.load(getContext(), response, true, ""));
            }
        });
        recyclerView.setAdapter(kefuAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // When isFastClick returns false, the tap is ignored for every button.
        if (APPUtils.isFastClick())
            switch (view.getId()) {
                case R.id.cancle:
                    dismiss();
                    break;
                case R.id.refresh:
                    // The web view reloads only when the host is MainActivity; the dialog
                    // dismisses in every case.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).getWebView().reload();
                    }
                    dismiss();
                    break;
                case R.id.exist:
                    // Clearing the cache makes the next dialog fetch the service list again.
                    servers = null;
                    Objects.requireNonNull(getActivity()).finish();
                    break;
                case R.id.logout:
                    // After confirmation, it removes login_type, uid and token from SPUtils,
                    // closes the dialog and activity, logs out of the SDK and opens
                    // SplashActivity.
                    MessageDialogFragment.show(getActivity().getSupportFragmentManager(), () -> {
                        SPUtils.getInstance().remove("login_type");
                        SPUtils.getInstance().remove("uid");
                        SPUtils.getInstance().remove("token");
                        dismiss();
                        getActivity().finish();
                        YSDKDemoApi.userLogout(1);
                        startActivity(new Intent(getContext(), SplashActivity.class));
                    }, "您确定要退出登录吗？");
                    break;
                case R.id.wallet:
                    startActivity(new Intent(getContext(), WalletAct.class));
                    break;
                case R.id.ll_news:
                    FrameActivity.start(getContext(), MyListFragment.TYPE_NEW_LIST, "资讯");
                    break;
                case R.id.ll_notice:
                    //通知
                    startActivity(new Intent(getContext(), TabMessageActivity.class));
                    break;
                case R.id.ll_activity:
                    //礼包
                    startActivity(new Intent(getContext(), GiftBagActivity.class));
                    break;


            }


    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {

        //先移除已添加的实例再显示
        try {
            // Removes this instance before showing it again; any exception is printed and
            // swallowed, which leaves the dialog unshown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
