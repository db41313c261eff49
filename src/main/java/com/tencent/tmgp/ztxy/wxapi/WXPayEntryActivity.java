/*
 * Receives the WeChat pay callback intent and hands it to the WeChat API, which calls onResp. That
 * posts Evnet 1 when errCode is ERR_OK and Evnet 0 for any other code, including a cancel, then
 * finishes. An intent the API does not handle finishes the activity without any post.
 */
package com.tencent.tmgp.ztxy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmgp.ztxy.model.Evnet;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果页：微信按此包名和类名启动它。支付成功发 Evnet(1)，其余发 Evnet(0)。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new Evnet(resp.errCode == BaseResp.ERR_OK ? 1 : 0));
        finish();
    }
}
