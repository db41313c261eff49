// Stand-in for JiGuang JVerification (sign-in by carrier; not served): a tap on a custom view of the
// authorization page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
