// Stand-in for JiGuang JVerification (sign-in by carrier; not served): answer to loginAuth (code, login
// token, carrier).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
