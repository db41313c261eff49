// Stand-in for JiGuang JVerification (sign-in by carrier; not served): answer to preLogin.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
