/*
 * Binds an Alipay account to the user, or edits the binding when the activity is opened with a
 * "wallet_to_cash_record_id" extra. onCreate loads the current binding. sendCode requests a
 * verification code and starts a 60-second countdown on the getCode button. bind submits the name,
 * account, ID number and code. The presence of that extra drives every request: it sets the "look"
 * flag of the load, the "type" of the code request and the endpoint of the submit. The getCode
 * button's text doubles as the countdown state that sendCode checks.
 */
package com.tencent.tmgp.ztxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Evnet;
import com.tencent.tmgp.ztxy.model.PayEntry;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BindAliPayAct extends BaseActivity implements View.OnClickListener {
    TextView title;
    EditText name,cardnum,code,payname;
    View bind;
    LinearLayout llGetcode;
    TextView getCode;
    TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_alipay);
        findById();
        // Must run after findById, because both callbacks write to the views looked up there and
        // the request reads payname.
        getAliPayData();
    }




    private void findById(){
        title = findViewById(R.id.title);
        name = findViewById(R.id.name);
        cardnum = findViewById(R.id.cardnum);
        getCode = findViewById(R.id.getCode);
        llGetcode = findViewById(R.id.ll_getcode);
        tip = findViewById(R.id.tip);
        bind = findViewById(R.id.bind);
        code = findViewById(R.id.code);
        payname = findViewById(R.id.payname);
        findViewById(R.id.iv_back).setOnClickListener(this);
        getCode.setOnClickListener(this);
        bind.setOnClickListener(this);
    }

    /**
     * 获取支付宝信息
     */
    private void getAliPayData(){
        // "look" is "1" when a record id was passed and "0" otherwise. If the request fails, the
        // title reads "绑定支付宝" and every field stays editable for a fresh binding. If it succeeds,
        // the fields are filled and the title becomes "我的支付宝".
        PostUtil.Builder(mContext)
                .url("/?ct=azmember&ac=getUserBindAlipayInfo")
                .add("account",payname.getText().toString())
                .add("look",getIntent().getStringExtra("wallet_to_cash_record_id")==null?"0":"1")
                .setFailedCallBack((code, msg) ->{
                    title.setText("绑定支付宝");
                })
                .post(response -> {
                    PayEntry entry = new Gson().fromJson(response,PayEntry.class);
                    cardnum.setText(entry.getIdcard());
                    name.setText(entry.getReal_name());
                    payname.setText(entry.getAccount());
                    title.setText("我的支付宝");
                    // Puts the cursor at the end of the filled-in real name.
                    name.setSelection(entry.getReal_name().length());
                    // With no record id the screen is view-only: the three fields are locked, and
                    // the bind button, tip and code row are hidden. With a record id they stay
                    // usable so the binding can be edited.
                    if(getIntent().getStringExtra("wallet_to_cash_record_id")==null){
                        cardnum.setEnabled(false);
                        name.setEnabled(false);
                        payname.setEnabled(false);

                        bind.setVisibility(View.GONE);
                        tip.setVisibility(View.GONE);
                        llGetcode.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.getCode:
                sendCode();
                break;
            case R.id.bind:
                bind();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode(){
        // While TimeCount runs, the button reads "NN秒后重发", so taps do nothing until onFinish
        // restores "获取验证码".
        if(getCode.getText().toString().equals("获取验证码")){
            if(payname.getText().toString().isEmpty()){
                ToastUtils.showShort("请输入您的支付宝号");
                return;
            }
            if(name.getText().toString().isEmpty()){
                ToastUtils.showShort("请输入姓名");
                return;
            }
            if(cardnum.getText().toString().isEmpty()){
                ToastUtils.showShort("请输入身份证号");
                return;
            }

            // Checks run in the order account, name, ID number, and only the first empty field
            // gets a toast.
            PostUtil util = PostUtil.Builder(mContext)
                    .url("/?ct=azmember&ac=bindAlipaySendCode")
                    .add("name",name.getText().toString())
                    .add("idcard",cardnum.getText().toString())
                    .add("account",payname.getText().toString());
            // Editing an existing binding sends the record id with type "1"; a new binding sends
            // type "0".
            if(getIntent().getStringExtra("wallet_to_cash_record_id")!=null){
                util.add("wallet_to_cash_record_id",getIntent().getStringExtra("wallet_to_cash_record_id")).add("type","1");
            }else{
                util.add("type","0");
            }
            util.post(response -> {
                        // The countdown starts only on a successful response, so a failed request
                        // leaves the button ready to retry. The text guard above means no earlier
                        // timer is still running when this field is replaced.
                        SPUtils.getInstance().put("isbindphone",1);
                        timeCount = new TimeCount(60000, 1000);
                        timeCount.start();
                    });
        }
    }


    /**
     * Validates name, code, account and ID number in that order, showing a toast for the first
     * empty one, then posts bindAlipay. With a record id it adds that id and sets the
     * editBindAlipay url.
     */
    private void bind(){
        if(name.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入姓名");
            return;
        }

        if(code.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入验证码");
            return;
        }

        if(payname.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入支付宝账号");
            return;
        }

        if(cardnum.getText().toString().isEmpty()){
            ToastUtils.showShort("请输入身份证号");
            return;
        }

        PostUtil util = PostUtil.Builder(mContext).url("/?ct=azmember&ac=bindAlipay")
                .add("name",name.getText().toString())
                .add("account",payname.getText().toString())
                .add("idcard",cardnum.getText().toString())
                .add("code",code.getText().toString());
        if(getIntent().getStringExtra("wallet_to_cash_record_id")!=null){
            util.add("wallet_to_cash_record_id",getIntent().getStringExtra("wallet_to_cash_record_id"))
                    .url("/?ct=azmember&ac=editBindAlipay");
        }


        util.post(response -> {
            // EVENT_PTB tells listeners such as WalletAct to reload their lists and balance. The
            // local flags are then set, and RESULT_OK is returned to the caller.
            EventBus.getDefault().post(new Evnet(Constants.EVENT_PTB));
            ToastUtils.showShort("绑定成功");
            SPUtils.getInstance().put("fcm",1);
            SPUtils.getInstance().put("isbindalipay",1);
            setResult(Activity.RESULT_OK);
            finish();
        });
    }



    /**
     * Stays null until the first successful code request; onDestroy cancels it so ticks stop
     * touching the button after the screen closes.
     */
    private TimeCount timeCount;

    /**
     * Drives the getCode label: each tick shows the remaining seconds, and onFinish puts back the
     * exact text that sendCode tests for.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getCode.setText(transferLongToDate(millisUntilFinished) + "秒后重发");
        }
    }
    /**
     * 毫秒转化为秒数
     */
    private String transferLongToDate(Long ms) {
        // For times under 60000 ms, the "ss" field of the date equals the whole seconds left,
        // truncated: 45900 ms gives "45".
        SimpleDateFormat formatter = new SimpleDateFormat("ss");
        Date date = new Date(ms);
        return formatter.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested successfully.
        if(timeCount!=null){
            timeCount.cancel();
        }
    }
}
