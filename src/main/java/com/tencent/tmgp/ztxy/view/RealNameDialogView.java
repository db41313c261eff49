/*
 * Embeds the same verification form as an inline view instead of a dialog: it inflates
 * fragment_real_dia into itself, posts the entered name and ID number to the bindId endpoint, and
 * hides itself afterwards. The next button hides the view and then notifies the optional
 * CancelClickCallBack. A successful submit stores 1 under "fcm" and hides the view without calling
 * that callback.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.util.PostUtil;

public class RealNameDialogView extends LinearLayout {

    private EditText name;
    private EditText num;
    private CancelClickCallBack cancelClickCallBack;

    public void setCancelClickCallBack(CancelClickCallBack cancelClickCallBack) {
        this.cancelClickCallBack = cancelClickCallBack;
    }

    public void setV(boolean v){
        setVisibility(v?VISIBLE:GONE);
    }


    public RealNameDialogView(Context context) {
        super(context);
        initView();
    }

    public RealNameDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RealNameDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor ends here, so the child views exist as soon as construction ends, and the
     * inflated layout is attached as a child of this view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_real_dia, this);
        name = findViewById(R.id.name);
        num = findViewById(R.id.num);
        findViewById(R.id.ljrz).setOnClickListener(view -> {
            bindId();
        });
        findViewById(R.id.next).setOnClickListener(view -> {
            setVisibility(GONE);
            if (cancelClickCallBack != null) {
                cancelClickCallBack.onCancelClicked();
            }
        });
    }



    /**
     * Hiding the next button removes the only way in this view to skip verification, much like
     * isForce in the dialog version.
     */
    public void setNextVisible(boolean visible) {
        findViewById(R.id.next).setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * Uses the same checks as the dialog version: an empty name or ID number stops with a toast
     * before any request is made.
     */
    private void bindId() {
        if (name.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入姓名");
            return;
        }
        if (num.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入身份证");
            return;
        }

        PostUtil.Builder(getContext())
                .url("/?ct=azmember&ac=bindId")
                .add("realname", name.getText().toString())
                .add("idNumber", num.getText().toString())
                .post(result -> {
                    ToastUtils.showShort("认证成功");
                    SPUtils.getInstance().put("fcm", 1);
                    setV(false);
                });
    }

    public interface CancelClickCallBack {
        void onCancelClicked();
    }
}
