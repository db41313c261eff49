package com.tencent.tmgp.ztxy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.model.Captcha;
import com.tencent.tmgp.ztxy.model.LoginInfo;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.util.PostUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Steps the screen tests share: a real phone registration against the backend stand-in, and reading screens. */
final class ScreenSupport {
    static final String AZ = "/?ct=azmember&ac=";

    private ScreenSupport() {
    }

    /** Starts the backend stand-in, points the app at it and forgets any earlier session. */
    static BackendServer startBackend() throws Exception {
        TestSupport.resetEventBus();
        SPUtils.getInstance().clear();
        BackendServer server = BackendServer.start(0);
        Constants.BASE_URL = server.url();
        return server;
    }

    /** Stops the backend and forgets the session, which SPUtils would otherwise carry into the next test. */
    static void stopBackend(BackendServer server) {
        server.stop();
        SPUtils.getInstance().clear();
    }

    /**
     * Registers a phone account as PhoneRegisterFragment does (image captcha, SMS code, appReg), reading the codes
     * from the backend's log as the user would read them, and stores the answer's session with LoginInfo.login().
     */
    static LoginInfo registerAndLogin(BackendServer server, String phone) {
        Captcha captcha = new Gson().fromJson(post("/mobile/?ct=captcha", "format", "0", "type", "androidMini"), Captcha.class);
        String imgCode = lastLogged(server, "captcha key=" + captcha.getImgkey() + " code=");
        post("/mobile/?ct=sendCode&ac=sendMobileCode", "img_code_key", captcha.getImgkey(), "img_code", imgCode,
                "img_code_type", "androidMini", "mobile", phone, "type", "androidMini", "format", "0");
        LoginInfo info = new Gson().fromJson(post("/mobile/?ct=user&ac=appReg", "account", phone, "password", "abc12345",
                "gid", MyApplication.GID, "mid", MyApplication.MID, "member", MyApplication.MID, "regType", "2",
                "vcode", lastLogged(server, "sms to=" + phone + " code="), "img_key", captcha.getImgkey(),
                "img_code", imgCode, "format", "0"), LoginInfo.class);
        info.login();
        return info;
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
        waitFor(() -> answer[0] != null || answer[1] != null);
        if (answer[1] != null) {
            throw new AssertionError(path + " failed: " + answer[1]);
        }
        return answer[0];
    }

    static void waitFor(BooleanSupplier condition) {
        TestSupport.idleUntil(condition, 10000);
    }

    static String toast() {
        return TestSupport.latestToastText();
    }

    /** The rest of the backend's latest log line that starts with the prefix (a code a gateway would send). */
    static String lastLogged(BackendServer server, String prefix) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
        throw new AssertionError("nothing logged as " + prefix);
    }

    /** The request lines the app posted to the path, with their parameters. */
    static List<String> requests(BackendServer server, String path) {
        List<String> lines = server.log();
        lines.removeIf(line -> !line.startsWith("> POST " + path + " "));
        return lines;
    }

    static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment) && fragment.getView() != null) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    /** The laid-out row of a list, or null (the list is then scrolled to it). */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    /** The list of a ViewPager's page (a MyListFragment), after turning to it as a tab tap does. */
    static RecyclerView page(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":"
                + position).getView().findViewById(R.id.recyclerview);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
