// Stand-in for Tencent YSDK (not served): the result of a recharge.
package com.tencent.ysdk.module.pay;

/**
 * This stub has fewer fields than the YSDK class, which also reports states such as provideState.
 */
public class PayRet {
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;

    public int ret = -1;
    public int flag;
    public String msg = "";
    public int payState = -1;
    public int payChannel;
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", payState=" + payState + ", payChannel="
                + payChannel + ", ysdkExtInfo=" + ysdkExtInfo + "}";
    }
}
