// Stand-in for Tencent YSDK (not served): receives the result of YSDKApi.recharge.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
