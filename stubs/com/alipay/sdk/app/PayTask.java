// Stand-in for the Alipay SDK's PayTask (billing; not served). It plays the Alipay app: every payment is
// answered unpaid (resultStatus 6001, the user cancels).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's (worker) thread and returns the cashier's answer. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    /**
     * An Alipay cashier page (host alipay.com or below) is taken over: the callback gets the answer on a
     * worker thread and true is returned. Any other URL is left to the WebView (false).
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        H5PayResultModel model = new H5PayResultModel("6001");
        new Thread(() -> callback.onPayResult(model)).start();
        return true;
    }
}
