// Stand-in for the MSA OAID SDK (not served): loads the SDK's native part in the real one; nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
