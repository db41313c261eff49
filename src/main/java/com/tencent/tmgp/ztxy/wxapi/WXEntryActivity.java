/*
 * Subclasses the YSDK WeChat entry activity and adds no behavior of its own.
 */
package com.tencent.tmgp.ztxy.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
