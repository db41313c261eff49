// Stand-in for Tencent YSDK (not served): the result of the app being woken by QQ or WeChat.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg = "";
    public int platform;

    @Override
    public String toString() {
        return "WakeupRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform + "}";
    }
}
