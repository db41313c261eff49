package com.tencent.tmgp.ztxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.model.Captcha;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;
import com.tencent.tmgp.ztxy.view.ImgCodeDiaFra;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Steps all tests share: a fresh start, the backend stand-in and its log, the main looper, and reading screens. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric keeps static state from test to test, so every test class's @Before starts here: a fresh
     * EventBus, no session (SPUtils keeps its SharedPreferences object in a static map, which outlives Robolectric's
     * reset of the app's data) and no last tap.
     */
    static void reset() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        SPUtils.getInstance().clear();
        forgetLastClick();
    }

    /** APPUtils.isFastClick ignores a tap within 600 ms of the last one, whose time is process state. */
    static void forgetLastClick() throws Exception {
        Field last = APPUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Starts the backend stand-in and points the app at it. */
    static BackendServer startBackend() throws IOException {
        BackendServer server = BackendServer.start(0);
        Constants.BASE_URL = server.url();
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, for up to 10 s (network answers arrive on other threads). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10000 ms");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The request lines the app posted to the path (the backend logs "> POST <path> k=v …"). */
    static List<String> requests(BackendServer server, String path) {
        List<String> lines = server.log();
        lines.removeIf(line -> !line.startsWith("> POST " + path + " "));
        return lines;
    }

    /** The last logged line that starts with this prefix (a request "> POST <path> " or a code line), or null. */
    static String lastLine(BackendServer server, String prefix) {
        String found = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    /** A k=v value from a logged line. */
    static String param(String line, String key) {
        if (line == null) {
            throw new AssertionError("no such line logged");
        }
        Matcher m = Pattern.compile("(?:^| )" + Pattern.quote(key) + "=(\\S*)").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    /** Posts through the app's PostUtil and waits for the answer's data; a failure answer fails the test. */
    static String post(String path, String... keyValues) {
        String[] answer = new String[2];
        PostUtil util = PostUtil.Builder(RuntimeEnvironment.getApplication()).url(path).setShowLoading(false)
                .setFailedCallBack((code, msg) -> answer[1] = code + " " + msg);
        for (int i = 0; i < keyValues.length; i += 2) {
            util.add(keyValues[i], keyValues[i + 1]);
        }
        util.post(data -> answer[0] = data);
        idleUntil(() -> answer[0] != null || answer[1] != null);
        if (answer[1] != null) {
            throw new AssertionError(path + " failed: " + answer[1]);
        }
        return answer[0];
    }

    /**
     * Registers a phone account as PhoneRegisterFragment does (image captcha, SMS code, appReg), reading the codes
     * from the backend's log as the user would read them. LoginInfo.login() on the answer stores the session.
     */
    static LoginInfo registerPhone(BackendServer server, String phone, String password) {
        Captcha captcha = new Gson().fromJson(post("/mobile/?ct=captcha", "format", "0", "type", "androidMini"), Captcha.class);
        String imgCode = param(lastLine(server, "captcha key=" + captcha.getImgkey() + " "), "code");
        post("/mobile/?ct=sendCode&ac=sendMobileCode", "img_code_key", captcha.getImgkey(), "img_code", imgCode,
                "img_code_type", "androidMini", "mobile", phone, "type", "androidMini", "format", "0");
        return new Gson().fromJson(post("/mobile/?ct=user&ac=appReg", "account", phone, "password", password,
                "gid", MyApplication.GID, "mid", MyApplication.MID, "member", MyApplication.MID, "regType", "2",
                "vcode", param(lastLine(server, "sms to=" + phone + " "), "code"), "img_key", captcha.getImgkey(),
                "img_code", imgCode, "format", "0"), LoginInfo.class);
    }

    /**
     * Answers the open image captcha, then runs close while the backend holds back the SMS code request that the
     * captcha's answer sends; the app then gets the SMS answer.
     */
    static void closeBeforeTheSmsAnswer(BackendServer server, FragmentActivity activity, Runnable close) {
        idleUntil(() -> lastLine(server, "captcha key=") != null && shown(activity, ImgCodeDiaFra.class) != null);
        View captcha = shown(activity, ImgCodeDiaFra.class).getView();
        type(captcha, R.id.et_code, param(lastLine(server, "captcha key="), "code"));
        captcha.findViewById(R.id.confirm).performClick();
        while (lastLine(server, "< 200 验证通过") == null) {
            sleep(20);
        }
        synchronized (server) { // the backend answers under this lock
            idleUntil(() -> shown(activity, ImgCodeDiaFra.class) == null);
            close.run();
            idle();
        }
        idleUntil(() -> toastShown("验证码已发送"));
    }

    /**
     * PermissionUtils asks through its own transparent activity: build it from the started intent, grant what it
     * asked for and hand the answer back, as Android's permission dialog would.
     */
    static void grantNextPermissionRequest() throws Exception {
        Intent intent = nextStarted();
        while (intent != null && !intent.getComponent().getClassName().startsWith("com.blankj.utilcode.util.UtilsTransActivity")) {
            intent = nextStarted();
        }
        if (intent == null) {
            throw new AssertionError("no permission request was started");
        }
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity trans = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The next activity the app started, taken from the queue. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String nextClass() {
        return nextStarted().getComponent().getClassName();
    }

    /** The latest toast's text (ToastUtils shows its own view, so the text is read from it). */
    static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Whether any toast shown so far said this (ToastUtils draws its own view; plain toasts keep their text). */
    static boolean toastShown(String text) {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts) {
            View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (message instanceof TextView && text.equals(((TextView) message).getText().toString())) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    /** The fragment of this type that is added and has its view, or null. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> type) {
        idleUntil(() -> shown(activity, type) != null);
        return shown(activity, type);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * A list's row. A RecyclerView gives its laid-out row, or null (it is then scrolled to it); other lists have
     * their window laid out first, as the first frame would.
     */
    static View row(ViewGroup list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
            if (holder == null) {
                ((RecyclerView) list).scrollToPosition(position);
            }
            return holder == null ? null : holder.itemView;
        }
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /** The android.webkit.WebView that an X5 WebView (the stand-in is a FrameLayout) holds as its child 0. */
    static android.webkit.WebView webView(View x5) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) x5).getChildAt(0);
    }

    /** Whether a view in this window shows the text (a snackbar is added to the window's content view). */
    static boolean windowShows(View view, String text) {
        return showsText(view.getRootView(), text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
