/*
 * Non-cancelable dialog, hosted by SplashActivity, that switches between phone registration and
 * password login. The toLogin link flips modes by rewriting labels and hiding the code and
 * agreement rows. The main button chooses its request from toLogin's current text. Asking for an
 * SMS code first opens ImgCodeDiaFra; the captcha it returns is kept in captchas, sent with the
 * SMS request and sent again on registration. A sent code starts a 60-second countdown on the send
 * button. Both successful paths log in through LoginInfo, YSDK and JPush, then close the
 * activity's dialog and this one before asking the activity for the game URL.
 */
package com.tencent.tmgp.ztxy.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.model.Captcha;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.CommonUtils;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Objects;

/**
 * Phone register / login dialog.
 */
public class PhoneRegisterFragment extends DialogFragment {
    EditText password;
    EditText username;
    TextView oneLogin;
    Button senYanzhen;
    EditText yanzhengma;
    TextView browserProtocol;
    CheckBox check_box;
    Button register;
    TextView tv_name;
    LinearLayout ll_code;
    LinearLayout ll_check;
    TextView toLogin;
    private View view;
    /**
     * Created with the fragment: 60 seconds in 1-second ticks. clearTimer sets it to null in
     * onDestroy, so later code must check for null.
     */
    private MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    /**
     * Null until the image-code dialog returns a result; register() refuses to run without it, and
     * its key and code are sent again with registration.
     */
    Captcha captchas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the dialog window's default background to transparent before the layout is
        // inflated into it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = LayoutInflater.from(getActivity()).inflate(R.layout.register_dialog_fragment, container, false);
        findViewById(view);
        // Back press and outside touches no longer close the dialog; it closes only through the
        // cancel view, one-click login, success or a ban message.
        setCancelable(false);
        return view;
    }

    private void findViewById(View inflate) {
        password = inflate.findViewById(R.id.password);
        username = inflate.findViewById(R.id.username);
        senYanzhen = inflate.findViewById(R.id.sen_yanzhen);
        yanzhengma = inflate.findViewById(R.id.yanzhengma);
        browserProtocol = inflate.findViewById(R.id.browser_protocol);
        check_box = inflate.findViewById(R.id.check_box);
        toLogin = inflate.findViewById(R.id.to_login);
        ll_code = inflate.findViewById(R.id.ll_code);
        ll_check = inflate.findViewById(R.id.ll_check);
        register = inflate.findViewById(R.id.register);
        tv_name = inflate.findViewById(R.id.tv_name);
        oneLogin = inflate.findViewById(R.id.oneLogin);


        // toLogin always names the mode the user would switch to. Tapping "手机登录" switches to login
        // mode, hides the code and agreement rows and relabels the link "手机注册"; tapping it in
        // login mode restores the registration layout.
        toLogin.setOnClickListener(v -> {
            if ("手机登录".equals(toLogin.getText().toString())) {
                ll_code.setVisibility(View.GONE);
                ll_check.setVisibility(View.GONE);
                toLogin.setText("手机注册");
                register.setText("登录");
                tv_name.setText("手机登录");
                oneLogin.setText("一键登录");

            } else {
                ll_code.setVisibility(View.VISIBLE);
                ll_check.setVisibility(View.VISIBLE);
                toLogin.setText("手机登录");
                register.setText("立即注册");
                tv_name.setText("手机注册");
                oneLogin.setText("一键注册");
            }
        });

        // Casts the host to SplashActivity, so any other host activity throws here. It asks the
        // activity to start its one-click flow and then closes this dialog.
        oneLogin.setOnClickListener(v -> {
            ((SplashActivity) getActivity()).oneLogin(true);
            this.dismiss();
        });
        // Any arguments bundle makes the dialog open in login mode, with the same labels and
        // hidden rows the toggle sets.
        if (getArguments() != null) {
            String loginText = getArguments().getString("loginText");
            toLogin.setText(loginText);
            ll_code.setVisibility(View.GONE);
            ll_check.setVisibility(View.GONE);
            toLogin.setText("手机注册");
            register.setText("登录");
            tv_name.setText("手机登录");
            oneLogin.setText("一键登录");
        }

        // Because the link shows the other mode, the text "手机登录" means the dialog is in
        // registration mode, so that case runs register().
        register.setOnClickListener(v -> {
            if ("手机登录".equals(toLogin.getText().toString())) {
                register();
            } else {
                login();
            }

        });
        browserProtocol.setOnClickListener(v -> {
            // Opens the agreement page under Constants.BASE_URL in WebViewActivity; requireNonNull
            // throws if the fragment has no context.
            WebViewActivity.load(Objects.requireNonNull(getContext()), Constants.BASE_URL + "/agreement.html", true, "");
        });
        inflate.findViewById(R.id.cancle).setOnClickListener(v -> {
            this.dismiss();
        });
        senYanzhen.setOnClickListener(v -> {
            String user = username.getText().toString();
            // Only emptiness is checked here; the 11-digit rule applies later, in login() and
            // register().
            if (!user.equals("")) {
                getCode(user);
            } else {
                ToastUtils.showShort("手机号不能为空");
            }

        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both input filters from CommonUtils are attached to the password field only.
        CommonUtils.setEditTextInhibitInputSpace(password);
        CommonUtils.setEditTextInhibitInputSpeChat(password);
        // setFlags replaces the whole flag set with underline only, which is why anti-aliasing is
        // switched back on right after.
        browserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        browserProtocol.getPaint().setAntiAlias(true);//抗锯齿
    }

    /*登录*/
    private void login() {
        // Checks run in order (empty phone, empty password, then length), so the first failure
        // shows its toast and stops. For example, "1380013800" has 10 characters and gets the
        // format error. Only the length is checked, not whether every character is a digit.
        String user = username.getText().toString();
        String pass = password.getText().toString();

        //输入判断
        if (user.isEmpty()) {
            ToastUtils.showShort("请填写手机号码");
            return;
        }
        if (pass.isEmpty()) {
            ToastUtils.showShort("请填写密码");
            return;
        }

        //号码位数
        if (user.length() != 11) {
            ToastUtils.showShort("手机号码格式错误");
            return;
        }
        // PostUtil's loading display is off for login, whereas register keeps its default.
        PostUtil.Builder(getContext())
                .url("/?ct=azlogin&ac=index")
                .add("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel())
                .add("account", user)
                .add("password", pass)
                .add("gid", MyApplication.GID)
                .add("member", MyApplication.MID)
                .setShowLoading(false)
                .setFailedCallBack((code, message) -> {
                    // The Snackbar attaches to this dialog's root view, saved in onCreateView.
                    SnackbarUtils.with(view)
                            .setMessage(message)
                            .setDuration(SnackbarUtils.LENGTH_SHORT)
                            .showWarning();
                    //特殊错误提示
                    if (message.contains("封禁")) {
                        // A failure message containing "封禁" closes this dialog and hands the
                        // message to APPUtils.userBanned instead of leaving the user on the form.
                        this.dismiss();
                        APPUtils.userBanned(getFragmentManager(), message, 0);
                    }

                }).post(s -> {
                    // Order matters on success: info.login() runs first, then YSDK guest login and
                    // the JPush alias set to the uid, and the game URL is requested last, after
                    // both dialogs are closed.
                    ToastUtils.showShort("登录成功");
                    LoginInfo info = new Gson().fromJson(s, LoginInfo.class);
                    info.login();
                    YSDKApi.login(ePlatform.Guest);
                    JPushInterface.setAlias(getContext(), 0, info.getUid());

                    // requireNonNull throws if the fragment has been detached when the response
                    // arrives; the cast again assumes SplashActivity.
                    SplashActivity activity = (SplashActivity) Objects.requireNonNull(getActivity());
                    activity.cancelDialog();
                    this.dismiss();
                    activity.getLoginGameUrl();
                });
    }

    //注册
    private void register() {
        // Checks run in this order: phone, captcha, password, SMS code, 11-character length,
        // agreement checkbox. The first one that fails shows a toast and returns before any
        // request.
        String user = username.getText().toString();
        String pass = password.getText().toString();
        String yanzhengma = this.yanzhengma.getText().toString();
        if (user.isEmpty()) {
            ToastUtils.showShort("请填写手机号码");
            return;
        }
        if (captchas == null) {
            ToastUtils.showShort("请获取验证码");
            return;
        }
        if (pass.isEmpty()) {
            ToastUtils.showShort("请填写密码");
            return;
        }

        if (yanzhengma.isEmpty()) {
            ToastUtils.showShort("请填写验证码");
            return;
        }
        if (user.length() != 11) {
            ToastUtils.showShort("手机号码格式错误");
            return;
        }

        if (!check_box.isChecked()) {
            ToastUtils.showShort("请勾选\"我已阅读《示例平台用户注册协议》\"");
            return;
        }
        // Sends the SMS code as vcode along with the image-captcha key and code from the last
        // ImgCodeDiaFra result; MyApplication.MID goes out as both mid and member.
        PostUtil.Builder(getContext())
                .url("/mobile/?ct=user&ac=appReg")
                .add("account", user)
                .add("password", pass)
                .add("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel())
                .add("gid", MyApplication.GID)
                .add("mid", MyApplication.MID)
                .add("member", MyApplication.MID)
                .add("regType", "2")
                .add("vcode", yanzhengma)
                .add("img_key", captchas.getImgkey())
                .add("img_code", captchas.getCode())
                .add("img_code_type", "androidMini")
                .add("mobile_type", "androidMini")
                .add("format", "0")
                .setFailedCallBack(new PostUtil.FailedCallBack() {
                    @Override
                    public void onFailed(String code, String message) {
                        //快捷提示
                        if (!message.contains("封禁")) {
                            // Ordinary failures show only a toast and keep the dialog open so the
                            // user can retry; ban messages close it as in login().
                            ToastUtils.showShort(message);
                        } else {
                            dismiss();
                            APPUtils.userBanned(getFragmentManager(), message, 0);
                        }
                    }
                })
                .post(s -> {
                    LoginInfo info = new Gson().fromJson(s, LoginInfo.class);
                    info.login();
                    ToastUtils.showShort("注册成功,已自动登录");
                    YSDKApi.login(ePlatform.Guest);
                    JPushInterface.setAlias(getContext(), 0, info.getUid());

                    SplashActivity activity = (SplashActivity) Objects.requireNonNull(getActivity());
                    activity.cancelDialog();
                    this.dismiss();
                    activity.getLoginGameUrl();
                });
    }

    /**
     * The SMS request is sent only after the image-code dialog reports a captcha; that dialog is
     * non-cancelable and shown on the activity's fragment manager, not this fragment's child
     * manager.
     */
    private void getCode(String user) {
        ImgCodeDiaFra fra = new ImgCodeDiaFra();
        fra.setCancelable(false);
        fra.setImgCodeCallBack((captchas -> {
            // Overwrites any earlier captcha, so register() always sends the latest one.
            this.captchas = captchas;
            PostUtil.Builder(getContext())
                    .url("/mobile/?ct=sendCode&ac=sendMobileCode")
                    .add("img_code_key", captchas.getImgkey())
                    .add("img_code", captchas.getCode())
                    .add("img_code_type", "androidMini")
                    .add("mobile", user)
                    .add("type", "androidMini")
                    .add("format", "0")
                    .post(s -> {
                        // Shows the server's success string and starts the countdown; calling
                        // start() again restarts from 60 seconds.
                        ToastUtils.showShort(s);
                        if (myCountDownTimer != null) {
                            myCountDownTimer.start();
                        }
                    });
        }));
        fra.show(getActivity().getSupportFragmentManager(), "codeImg");
    }

    /**
     * Inner (non-static) class, so it updates this fragment's send button directly.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds, so 59,400 ms remaining shows as "59秒". The
            // button stays disabled while ticks arrive.
            senYanzhen.setText(millisUntilFinished / 1000 + "秒");
            senYanzhen.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Skips the button update if the fragment is no longer attached when the countdown
            // ends.
            if (isAdded()) {
                senYanzhen.setText("重新获取");
                senYanzhen.setEnabled(true);
            }
        }
    }

    /**
     * Cancels pending ticks and nulls the field, so the null check in getCode's success handler
     * skips start() after destruction.
     */
    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
    }

}
