/*
 * Shows an HTML-formatted message in a dialog with cancel and confirm buttons. The static show
 * method creates the fragment, keeps the callback in a field, puts the message into the arguments
 * under "text" and shows it. onCreateView later reads that argument back and renders it. Cancel
 * only dismisses, while confirm dismisses and then calls onConfirm.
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

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {
    CenterTextView message;
    /**
     * Held only in a field, not in the arguments, so it can be null, for example after the system
     * recreates the fragment; onClick checks for that before calling it.
     */
    private MessageDialogCallBack callBack;

    public static void show(FragmentManager fragmentManager, MessageDialogCallBack callBack, String msg) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setCallBack(callBack);
        Bundle bundle = new Bundle();
        bundle.putString("text", msg);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "");
    }

    public void setCallBack(MessageDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog_fra, container, false);
        message = inflate.findViewById(R.id.message);
        // Needs the "text" argument that show() puts in; Html.fromHtml turns tags in the message
        // into styled text.
        message.setText(Html.fromHtml(getArguments().getString("text")));
        inflate.findViewById(R.id.cancel).setOnClickListener(this);
        inflate.findViewById(R.id.conform).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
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
