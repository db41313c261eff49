/*
 * Builds and sends a form-encoded POST or a plain GET with OkHttp, shows a progress dialog while
 * the request runs, and hands the result back on the UI thread. Callers chain url, pay_url or
 * urlQQ, then add and the setters, on one instance before calling post or get. The fields added go
 * into both body, which is sent, and params, which only debugPrint reads. post appends common
 * client fields, parses a JSON reply of status, msg and data, and routes it to PostCallBack or
 * FailedCallBack; get passes the raw body through unchanged.
 */
package com.tencent.tmgp.ztxy.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.tencent.tmgp.ztxy.MyApplication;
import com.tencent.tmgp.ztxy.model.Evnet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUtil {
    private final String TAG = "PostUtil";
    private String url;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Read only when showLoading runs, so setShowLoading must be called before post or get.
     */
    private boolean isShowLoading = true;
    /**
     * add puts the same pairs in the same order into body and params; body is what goes on the
     * wire, and params only feeds debugPrint.
     */
    private FormBody.Builder body = new FormBody.Builder();
    private List<Pair<String,String>> params = new ArrayList<>();
    private Request.Builder request = new Request.Builder();
    /**
     * Optional; when null, a non-200 status is shown as a toast of msg, and a network failure
     * reaches no callback.
     */
    private FailedCallBack failedCallBack;

    public static PostUtil Builder(Context context) {
        return new PostUtil(context);
    }

    public PostUtil setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
        return this;
    }

    /**
     * Safe to call at any point in the chain, because the constructor always creates the dialog
     * and sets the default text.
     */
    public PostUtil setLoadingText(String message) {
        progressDialog.setMessage(message);
        return this;
    }

    public PostUtil(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("加载中.....");
    }

    /**
     * Prefixes Constants.BASE_URL, so pass a relative path; pay_url and urlQQ take the address
     * unchanged.
     */
    public PostUtil url(String url) {
        this.url = Constants.BASE_URL + url;
        return this;
    }

    public PostUtil pay_url(String url){
        this.url = url;
        return this;
    }

    public PostUtil urlQQ(String url) {
        this.url = url;
        return this;
    }

    /**
     * Duplicate keys are kept, not replaced: add("a","1") twice sends a=1&a=1.
     */
    public PostUtil add(String key, String value) {
        params.add(new Pair<>(key, value));
        body.add(key, value);
        return this;
    }

    /**
     * The dialog is shown before the common fields are appended; token and uid come from SPUtils
     * under those keys and are sent only when APPUtils.isLogin() is true.
     */
    public void post(PostCallBack postCallBack) {
        showLoading();
        if (APPUtils.isLogin()) {
            add("token", SPUtils.getInstance().getString("token"));
            add("uid", SPUtils.getInstance().getString("uid"));
        }
        // These common fields are appended at call time, so they follow whatever the caller added.
        add("mini", "1");
        add("platform", "android");
        add("oaid", MyApplication.OAID);
        add("imei", MyApplication.IMEI);
        add("package", context.getPackageName());
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request.url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this off the UI thread, so dialog, toast, event and the failure
                // callback are moved to it.
                debugPrint(e.getMessage());
                ViewUtils.runOnUiThread(() -> {
                    cancelLoading();
                    ToastUtils.showLong("网络连接失败，请稍后重试");
                    EventBus.getDefault().post(new Evnet(Constants.EVENT_NETWORK));

                    // Runs with the fixed code "404", whatever the IOException was.
                    if (failedCallBack != null) {
                        failedCallBack.onFailed( "404",e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread because reading it blocks and it can be
                // consumed only once; the resulting string is then handed to the UI thread.
                String responseText = response.body().string();
                debugPrint(responseText);
                ViewUtils.runOnUiThread(() -> {
                    cancelLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        String status = null;
                        // isNull is true both for a missing key and for JSON null, so either case
                        // leaves status null and is treated as success below.
                        if (!jsonObject.isNull("status")) {
                            status = jsonObject.getString("status");
                        }
                        // msg is required: if it is missing, getString throws, the catch shows the
                        // retry toast, and no callback runs.
                        String msg = jsonObject.getString("msg");
                        // Example: {"status":"200","msg":"ok","data":{"id":1}} calls onSuccess
                        // with the text {"id":1}; {"msg":"ok"} calls onSuccess("ok");
                        // {"status":"500","msg":"bad"} goes to the failure branch with code "500".
                        if (status == null || "200".equals(status)) {
                            if (!jsonObject.isNull("data")) {
                                // getString on an object or array returns its JSON text, so
                                // callers parse data again themselves.
                                postCallBack.onSuccess(jsonObject.getString("data"));
                            } else {
                                postCallBack.onSuccess(msg);
                            }
                        } else {
                            if (failedCallBack == null) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                failedCallBack.onFailed(status, msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Text that is not valid JSON also ends here, and neither callback is run.
                        ToastUtils.showShort("网络连接失败，请重试");
                    }

                });
            }
        });
    }

    /**
     * Sends only the URL: fields from add are not attached, and the response reaches the callback
     * as raw text without the status and msg handling that post does.
     */
    public void get(PostCallBack callBack) {
        showLoading();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request.url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                debugPrint(e.getMessage());
                cancelLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                debugPrint(responseText);
                ViewUtils.runOnUiThread(() -> {
                    cancelLoading();
                    callBack.onSuccess(responseText);
                });
            }
        });
    }

    public PostUtil setFailedCallBack(FailedCallBack failedCallBack) {
        this.failedCallBack = failedCallBack;
        return this;
    }

    /**
     * 输出请求地址、参数和响应内容，方便查看错误
     */
    private void debugPrint(String responseText) {
        Log.d(TAG, "---------------------------------------------------------------");
        Log.d(TAG, "|  " + url);
        for (Pair<String, String> item : params) {
            // Only the token value is masked; uid, oaid, imei and every other field are logged as
            // they are.
            String value = "token".equals(item.first) ? "***" : item.second;
            Log.d(TAG, "|  " + item.first + ":" + value);
        }
        Log.d(TAG, "|  " + responseText);
        Log.d(TAG, "---------------------------------------------------------------");
    }

    private void showLoading() {
        // The isShowing check keeps a second request on the same instance from showing the dialog
        // again.
        if (isShowLoading && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void cancelLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public interface PostCallBack {
        void onSuccess(String data);
    }

    public interface FailedCallBack {
        void onFailed(String code, String msg);
    }
}
