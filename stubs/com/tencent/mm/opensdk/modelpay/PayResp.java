// Stand-in for the WeChat OpenSDK (billing; not served): WeChat's answer to a PayReq.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
