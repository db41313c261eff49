// Stand-in for JiGuang JVerification (sign-in by carrier; not served). It plays the carrier's one-tap
// sign-in: loginAuth answers code 6000 with a fresh login token that stands for the SIM's phone number (the
// device's line number, which the backend stand-in turns back into that number) when the SIM card is ready
// and has a number, else 6001 (no token from the carrier); the other calls record their arguments (public
// static fields) and answer success where a listener is given. Answers come on the main looper.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JVerificationInterface {

    private static final int CODE_INIT_OK = 8000;
    private static final int CODE_PRELOGIN_OK = 7000;
    private static final int CODE_LOGIN_OK = 6000;
    private static final int CODE_LOGIN_FAILED = 6001;
    private static final String OPERATOR = "CM";

    public static Context initContext;
    public static boolean debugMode;
    public static int preLoginTimeout;
    public static JVerifyUIConfig portraitConfig;
    public static JVerifyUIConfig landscapeConfig;
    public static boolean loginAutoFinish;
    public static AuthPageEventListener authPageEventListener;
    /** The login token of the last loginAuth answer. */
    public static String lastLoginToken;

    public static void init(Context context, RequestCallback<String> callback) {
        initContext = context;
        post(() -> callback.onResult(CODE_INIT_OK, "init success"));
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        preLoginTimeout = timeout;
        post(() -> listener.onResult(CODE_PRELOGIN_OK, "prelogin success"));
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        loginAutoFinish = autoFinish;
        authPageEventListener = eventListener;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY
                ? null : telephony.getLine1Number();
        if (number == null || number.isEmpty()) {
            post(() -> listener.onResult(CODE_LOGIN_FAILED, "no SIM card ready", OPERATOR));
            return;
        }
        // "<number>:<nonce>", base64url: a new token per sign-in, each resolving to the same number
        String token = Base64.encodeToString((number + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        lastLoginToken = token;
        post(() -> listener.onResult(CODE_LOGIN_OK, token, OPERATOR));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
