package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.util.APPUtils;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.view.CosumWidthDialig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Steps the login tests share: the backend stand-in, the launcher, the login choices and the game's intent. */
final class LoginSupport {
    private LoginSupport() {
    }

    /**
     * A fresh install against a new backend stand-in. SPUtils keeps its SharedPreferences object in a static map,
     * so the session of an earlier test would survive Robolectric's reset of the app's data: it is cleared here.
     */
    static BackendServer startBackend() throws IOException {
        SPUtils.getInstance().clear();
        BackendServer server = BackendServer.start(0);
        Constants.BASE_URL = server.url();
        return server;
    }

    /**
     * Starts the launcher and answers its permission request (none once granted); without a stored login, waits
     * for the choices.
     */
    static ActivityController<SplashActivity> launch(boolean waitForChoices) throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked != null && asked.getComponent().getClassName().startsWith("com.blankj.utilcode.util.UtilsTransActivity")) {
            TestSupport.grantNextPermissionRequest();
        }
        if (waitForChoices) {
            TestSupport.idleUntil(() -> loginChoices() != null, 10000);
        }
        return splash;
    }

    /** The login choices dialog if it is showing. */
    static Dialog loginChoices() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CosumWidthDialig && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Taps a login choice as a user would, not within 600 ms of the last tap (the guest button ignores those;
     * its last-tap time is process state that Robolectric carries from test to test).
     */
    static void tapChoice(int id) throws Exception {
        Field last = APPUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        loginChoices().findViewById(id).performClick();
        idle();
    }

    /** Waits for the game screen's intent (MainActivity) and returns it. */
    static Intent awaitGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] game = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    game[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        return game[0];
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> type) {
        TestSupport.idleUntil(() -> shown(activity, type) != null, 10000);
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

    /** Whether any toast shown so far said this (ToastUtils draws its own view; plain toasts keep their text). */
    static boolean toastShown(String text) {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts) {
            View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (message instanceof TextView && text.equals(((TextView) message).getText().toString())) {
                return true;
            }
        }
        return org.robolectric.shadows.ShadowToast.showedToast(text);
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** How many times the app posted to this path (the backend logs "> POST <path> k=v …"). */
    static int posts(BackendServer server, String path) {
        int n = 0;
        for (String line : server.log()) {
            if (line.startsWith("> POST " + path + " ")) {
                n++;
            }
        }
        return n;
    }

    /** The last logged line that starts with this prefix (a request "> POST <path> " or a code line). */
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
        Matcher m = Pattern.compile("(?:^| )" + Pattern.quote(key) + "=(\\S*)").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    /** Registers a phone account at the backend as the phone form would (captcha, SMS, appReg); returns its session. */
    static JsonObject registerPhone(BackendServer server, String phone, String password) throws IOException {
        String key = post(server, "/mobile/?ct=captcha").get("imgkey").getAsString();
        String code = param(lastLine(server, "captcha key=" + key), "code");
        post(server, "/mobile/?ct=sendCode&ac=sendMobileCode", "mobile", phone, "img_code_key", key, "img_code", code);
        String sms = param(lastLine(server, "sms to=" + phone), "code");
        return post(server, "/mobile/?ct=user&ac=appReg", "account", phone, "password", password,
                "img_key", key, "img_code", code, "vcode", sms);
    }

    private static JsonObject post(BackendServer server, String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = connection.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject envelope = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(answer, "200", envelope.get("status").getAsString());
        JsonElement data = envelope.get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }
}
