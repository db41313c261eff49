/*
 * Shows a real-name verification dialog that posts the entered name and ID number to the bindId
 * endpoint through PostUtil. The isForce argument decides whether the user can close it without
 * verifying. When the post callback runs, 1 is stored under "fcm" and the dialog dismisses itself.
 */
package com.tencent.tmgp.ztxy.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.util.PostUtil;

public class RealNameAuthDF extends DialogFragment {

    EditText name;
    EditText num;

    public RealNameAuthDF() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_real_dia, container, false);

        name = v.findViewById(R.id.name);
        num = v.findViewById(R.id.num);
        // The arguments Bundle must be set before the view is created, and a missing isForce key
        // reads as false. When isForce is true, back and outside taps do nothing and the next
        // button is hidden, so only the post callback dismisses the dialog.
        boolean isForce = getArguments().getBoolean("isForce");
        if(isForce){
            setCancelable(false);
            v.findViewById(R.id.next).setVisibility(View.GONE);
        }else {
            v.findViewById(R.id.next).setOnClickListener(view -> {
                dismiss();
            });
        }
        v.findViewById(R.id.ljrz).setOnClickListener(view -> {
            bindId();
        });
        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Checks the name first and then the ID number, and stops with a toast at the first empty
     * field, so no request is sent.
     */
    private void bindId(){
        if(name.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入姓名");
            return;
        }
        if(num.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入身份证");
            return;
        }

        PostUtil.Builder(getActivity()).url("/?ct=azmember&ac=bindId")
                .add("realname", name.getText().toString())
                .add("idNumber", num.getText().toString())
                .post(result -> {
                    ToastUtils.showShort("认证成功");
                    SPUtils.getInstance().put("fcm", 1);
                    dismiss();
                });
    }


    /**
     * Uses commitAllowingStateLoss instead of commit, so adding the dialog after the host has
     * saved its state does not throw, though this add can be lost on restore.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this,tag);
        transaction.commitAllowingStateLoss();
    }
}
