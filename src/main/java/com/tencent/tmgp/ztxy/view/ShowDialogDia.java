/*
 * Shows a notice dialog that can't be cancelled, with a title, message and type set through
 * setMessage before it is shown with shows. These three fields are written to the saved instance
 * state and read back, so they survive recreation. The single button dismisses the dialog and then
 * acts by type. Type 1 clears the stored login and returns to SplashActivity, and any other value
 * recreates the host activity.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.util.YSDKDemoApi;

public class ShowDialogDia extends DialogFragment {
    private TextView showTitle;
    private TextView showMessage;
    private TextView showButton;
    private String titleStr;
    private String messageStr;
    private int type;

    public ShowDialogDia() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close it, so the button is the only way out.
        setCancelable(false);
        if (savedInstanceState != null) {
            titleStr = savedInstanceState.getString("title");
            messageStr = savedInstanceState.getString("message");
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", titleStr);
        outState.putString("message", messageStr);
        outState.putInt("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dia_show,container,false);
       showTitle = v.findViewById(R.id.show_title);
       showMessage = v.findViewById(R.id.show_message);
       showButton = v.findViewById(R.id.show_logout);

       showButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dismiss();
               // Type 1 acts as a forced logout: the stored uid, token and login_type are cleared
               // before SplashActivity starts, and isShowBanned is reset to false last.
               if(type == 1){
                   SPUtils.getInstance().remove("uid");
                   SPUtils.getInstance().remove("token");
                   SPUtils.getInstance().remove("login_type");
                   startActivity(new Intent(getActivity(),SplashActivity.class));
                   getActivity().finish();
                   ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                   ToastUtils.showShort("您已被强制退出");
                   YSDKDemoApi.userLogout(1);
                   SPUtils.getInstance().put("isShowBanned",false);
               }else {
                   // Any type other than 1, including 0, which is what a missing saved value reads
                   // as, rebuilds the host activity instead.
                   getActivity().recreate();
               }
           }
       });
       // Text comes from setMessage, which must be called before the view is created. These fields
       // are saved with the instance state, so a recreation shows the same text and type.
       showTitle.setText(titleStr);
       showMessage.setText(messageStr);
       return v;
    }

    public void setMessage(String title, String message,int type) {
        this.titleStr = title;
        this.messageStr = message;
        this.type = type;
    }

    /**
     * Adds the dialog with commitAllowingStateLoss rather than commit, so showing it after the
     * host has saved its state does not throw, though the add may be lost on restore.
     */
    public void shows(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this,tag);
        transaction.commitAllowingStateLoss();
    }
}
