// Stand-in for JiGuang JVerification (sign-in by carrier; not served): answer to init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
