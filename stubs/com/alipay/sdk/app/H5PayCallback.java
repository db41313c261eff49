// Stand-in for the Alipay SDK (billing; not served): receives the answer to PayTask.payInterceptorWithUrl.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel model);
}
