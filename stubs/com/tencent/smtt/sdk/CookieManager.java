// Stand-in for the X5 (TBS) browser SDK: cookies, handed on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

/**
 * Unlike the X5 SDK, which uses its own cookie store when the X5 core is loaded, this stub always
 * passes cookies to android.webkit.CookieManager.
 */
public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        android.webkit.CookieManager.getInstance().removeAllCookies(
                callback == null ? null : callback::onReceiveValue);
    }

    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
