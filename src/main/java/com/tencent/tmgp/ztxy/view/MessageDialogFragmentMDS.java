/*
 * Shows an HTML-formatted message in a dialog whose only button is confirm, and which back press
 * or an outside touch cannot close. show() stores the callback in a field, puts the message into
 * the arguments under "text", marks the fragment non-cancelable and shows it; onCreateView renders
 * that argument. Confirm dismisses the dialog and then calls onConfirm when a callback is set.
 */
package com.tencent.tmgp.ztxy.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tencent.tmgp.ztxy.R;

public class MessageDialogFragmentMDS extends DialogFragment implements View.OnClickListener {
    CenterTextView message;
    private MessageDialogCallBack callBack;

    public static void show(FragmentManager fragmentManager, MessageDialogCallBack callBack, String msg) {
        MessageDialogFragmentMDS fragment = new MessageDialogFragmentMDS();
        fragment.setCallBack(callBack);
        Bundle bundle = new Bundle();
        bundle.putString("text", msg);
        fragment.setArguments(bundle);
        // Without this, back or an outside tap would close the dialog without ever reaching
        // onConfirm.
        fragment.setCancelable(false);
        fragment.show(fragmentManager, "");
    }

    public void setCallBack(MessageDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog_fra_mds, container, false);
        message = inflate.findViewById(R.id.message);
        message.setText(Html.fromHtml(getArguments().getString("text")));
        inflate.findViewById(R.id.conform).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conform:
                this.dismiss();
                if (callBack != null) callBack.onConfirm();
                break;
        }
    }

    public interface MessageDialogCallBack {
        void onConfirm();
    }
}
