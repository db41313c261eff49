// Stand-in for Tencent YSDK (not served): told when the real-name registration window closes.
package com.tencent.ysdk.module.AntiAddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
