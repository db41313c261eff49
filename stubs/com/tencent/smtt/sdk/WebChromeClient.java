// Stand-in for the X5 (TBS) browser SDK: browser-chrome callbacks (progress, file chooser). WebView hands
// android.webkit's callbacks on to these.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** The file chooser of old Android versions; nothing chosen by default. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    /** false: the page gets no file chooser. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public abstract static class FileChooserParams {
        public abstract Intent createIntent();
    }
}
