// Stand-in for the WeChat OpenSDK (billing; not served). It plays the WeChat app: a PayReq is answered
// unpaid (errCode -2, the user cancels) by starting the app's <package>.wxapi.WXPayEntryActivity with the
// answer in the intent, as WeChat does; handleIntent turns that intent back into a PayResp.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * createWXAPI ignores appId, unlike the real SDK, which ties the handle to that app. sendReq
 * answers false for any request other than a PayReq, such as a login or share request, which the
 * real WeChat SDK would send on to WeChat.
 */
public class WXAPIFactory {

    public static final String EXTRA_RESP_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_ERR_STR = "wx_resp_err_str";
    public static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    public static final String EXTRA_PREPAY_ID = "wx_pay_prepay_id";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            String pkg = context.getPackageName();
            Intent intent = new Intent()
                    .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                    .putExtra(EXTRA_RESP_TYPE, payReq.getType())
                    .putExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL)
                    .putExtra(EXTRA_ERR_STR, "用户取消")
                    .putExtra(EXTRA_TRANSACTION, payReq.transaction)
                    .putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only pay answers are turned back into a response; an intent carrying any other
            // answer type gives false, and the handler hears nothing.
            if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != PayReq.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
