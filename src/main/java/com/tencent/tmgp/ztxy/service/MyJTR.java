/*
 * Empty JPush WakedResultReceiver subclass; it adds no behaviour of its own.
 */
package com.tencent.tmgp.ztxy.service;

import cn.jpush.android.service.WakedResultReceiver;

public class MyJTR extends WakedResultReceiver {
}
