/*
 * Shows a non-cancelable dialog that binds a phone number and password to the current account.
 * Tapping the get-code button checks the phone and password and opens ImgCodeDiaFra. When that
 * dialog accepts the image code, its callback posts an SMS send request carrying the captcha key,
 * the typed code and the phone. If the send succeeds and the dialog is still attached, a 60-second
 * countdown starts and locks the button. Tapping bind checks the phone, SMS code and password
 * again and posts them. On success it stores a flag in SPUtils and dismisses. Both countdowns are
 * cancelled in onDestroy.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Captcha;
import com.tencent.tmgp.ztxy.util.CommonUtils;
import com.tencent.tmgp.ztxy.util.PostUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindPhoneDia extends DialogFragment {

    private Button bt_getCode;
    private EditText et_phone, et_password, et_code;
    private TextView bt_next;
    /**
     * Second countdown, created only inside getCode's success callback, so it stays null until
     * then.
     */
    private BindPhoneTimeCount bindPhoneTimeCount;

    /**
     * Both countdowns are cancelled here. bindPhoneTimeCount is created only after a successful
     * getCode response, so it can still be null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bindPhoneTimeCount != null) {
            bindPhoneTimeCount.cancel();
        }
        myCountDownTimer.cancel();
    }

    /**
     * Created together with the fragment: 60000 ms in total with a tick every 1000 ms. It is
     * started only from the SMS-send success callback in showImgDia.
     */
    private MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close this dialog; only the next button or a
        // successful bind dismisses it.
        setCancelable(false);
    }

    /**
     * Holds the Captcha returned by the image-code dialog; its key and code are sent with the SMS
     * request.
     */
    Captcha captchas;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so et_password is already assigned when the two
        // CommonUtils input filters are applied to it.
        CommonUtils.setEditTextInhibitInputSpace(et_password);
        CommonUtils.setEditTextInhibitInputSpeChat(et_password);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dia_bind_phone, container, false);
        et_phone = view.findViewById(R.id.phone);
        et_password = view.findViewById(R.id.password);
        et_code = view.findViewById(R.id.code);
        bt_getCode = view.findViewById(R.id.getCode);
        bt_next = view.findViewById(R.id.next);

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is read at click time and captured by the callback below as the
                // mobile value of the SMS request.
                showImgDia(et_phone.getText().toString());


            }
        });
        view.findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();

            }
        });
        return view;
    }

    /**
     * The checks run in order: empty phone, phone length not 11, empty password, password length
     * outside 6 to 20. The first failure shows a toast and returns. For example, a 10-digit phone
     * stops at the second check, so the image dialog opens only when every check passes.
     */
    private void showImgDia(String mobile) {
        if (et_phone.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入手机号码");
            return;
        }
        if (et_phone.getText().toString().length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }
        if (et_password.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        if (et_password.getText().toString().length() < 6 || et_password.getText().toString().length() > 20) {
            ToastUtils.showShort("密码位数不得小于6位或大于20位");
            return;
        }

        ImgCodeDiaFra imgCodeDiaFra = new ImgCodeDiaFra();
        imgCodeDiaFra.setCancelable(false);
        imgCodeDiaFra.setImgCodeCallBack(new ImgCodeDiaFra.ImgCodeCallBack() {
            @Override
            public void sendSuccess(@Nullable Captcha captcha) {
                captchas = captcha;

                // This request runs only after ImgCodeDiaFra's server check has passed; the image
                // key and the code the user typed go along with the phone.
                PostUtil.Builder(getContext())
                        .url("/mobile/?ct=sendCode&ac=bindPhoneSendCode")
                        .add("img_code_key", captchas.getImgkey())
                        .add("img_code", captchas.getCode())
                        .add("img_code_type", "androidMini")
                        .add("mobile", mobile)
                        .add("type", "bindPhoneAccount")
                        .add("format", "0")
                        .post(new PostUtil.PostCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                ToastUtils.showShort(response);

                                // The countdown starts only after the server accepts the send, and
                                // only while the dialog is still open.
                                if (isAdded()) {
                                    myCountDownTimer.start();
                                }
                            }
                        });

            }
        });
        // The image dialog is added to this fragment's FragmentManager under the tag "codeImg".
        imgCodeDiaFra.show(getFragmentManager(), "codeImg");

    }

    private void closeKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
    }

    /**
     * Sends only while the button still shows its initial label, so a running countdown blocks a
     * resend. The countdown is created fresh on each successful response.
     */
    private void getCode() {
        if (bt_getCode.getText().toString().equals("获取验证码")) {
            PostUtil.Builder(getContext())
                    .url("/mobile/?ct=sendCode&ac=bindPhoneSendCode")
                    .add("phone", et_phone.getText().toString())
                    .post(new PostUtil.PostCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            bindPhoneTimeCount = new BindPhoneTimeCount(60000, 1000);
                            bindPhoneTimeCount.start();
                            ToastUtils.showShort(response);
                        }
                    });

        }

    }

    /**
     * The checks run in order: phone empty, phone length not 11, SMS code empty, password empty,
     * password length outside 6 to 20. The first failure toasts and returns, so the bind request
     * is posted only with all of them passing.
     */
    private void bindPhone() {
        if (et_phone.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入手机号码");
            return;
        }
        if (et_phone.getText().toString().length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }
        if (et_code.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入验证码");
            return;
        }
        if (et_password.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        if (et_password.getText().toString().length() < 6 || et_password.getText().toString().length() > 20) {
            ToastUtils.showShort("密码位数不得小于6位或大于20位");
            return;
        }
        PostUtil.Builder(getContext())
                .url("/mobile/any/bindPhoneAccount")
                .add("mobile", et_phone.getText().toString())
                .add("pwd", et_password.getText().toString())
                .add("vcode", et_code.getText().toString())
                .post(new PostUtil.PostCallBack() {
                    @Override
                    public void onSuccess(String response) {

                        ToastUtils.showShort("绑定成功");
                        // The flag goes into the default SPUtils store, where other screens can
                        // read that the anonymous account is now bound.
                        SPUtils.getInstance().put("isAnonymityBind", true);

                        dismiss();
                    }
                });
    }

    /**
     * Adds the dialog in a transaction committed with commitAllowingStateLoss, so it can be shown
     * after the activity has saved its state without throwing; that commit may be lost if the
     * activity is later restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Countdown that writes the remaining seconds followed by a resend suffix onto the get-code
     * button, then restores the initial label when it finishes.
     */
    class BindPhoneTimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public BindPhoneTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            bt_getCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            bt_getCode.setText(transferLongToDate(millisUntilFinished) + "秒后重发");
        }

        /**
         * Formats the millis as the seconds field of a Date. For example, 59000 gives "59".
         */
        private String transferLongToDate(Long millSec) {
            SimpleDateFormat sdf = new SimpleDateFormat("ss");
            Date date = new Date(millSec);
            return sdf.format(date);
        }
    }

    /**
     * Countdown started after the SMS send; it keeps the get-code button disabled while it runs.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick()
         *                          <p>
         *                          例如: countDownInterval = 1000 ; 表示每1000毫秒调用一次
         *                          onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59999 ms shows as 59. Disabling on every
            // tick keeps the button locked for the whole countdown.
            bt_getCode.setText((millisUntilFinished / 1000) + "秒");
            bt_getCode.setEnabled(false);//No clicking
        }

        @Override
        public void onFinish() {
            // Skips the view updates once the fragment is no longer attached.
            if (isAdded()) {
                bt_getCode.setText("重新获取");
                bt_getCode.setEnabled(true);
            }

        }
    }


}
