// Stand-in for the X5 (TBS) browser SDK: a request the WebView made, handed on from android.webkit.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
