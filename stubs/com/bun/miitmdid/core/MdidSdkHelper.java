// Stand-in for the MSA OAID SDK (not served): this device has no OAID provider, so InitSdk answers
// OnSupport(false, null) at once and returns 0.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
