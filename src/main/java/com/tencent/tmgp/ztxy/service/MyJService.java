/*
 * Empty JPush JCommonService subclass; all behaviour comes from the base class.
 */
package com.tencent.tmgp.ztxy.service;

import cn.jpush.android.service.JCommonService;

public class MyJService extends JCommonService {
}
