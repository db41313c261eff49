// Stand-in for the X5 (TBS) browser SDK: an answer handed back later (file chooser, cookie removal).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
