package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.tmgp.ztxy.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** SecretReceiver, reached by the secret-code broadcast the phone's dialer sends: it only switches BASE_URL. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSecretCodeTest {
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        reset();
        baseUrl = Constants.BASE_URL;
    }

    @After
    public void tearDown() {
        Constants.BASE_URL = baseUrl;
    }

    @Test
    public void secretCodesSwitchTheBackendAddress() {
        Constants.BASE_URL = "http://127.0.0.1:9";
        assertEquals(0, dial("1234")); // no receiver for other codes
        assertEquals("http://127.0.0.1:9", Constants.BASE_URL);
        assertEquals(1, dial("45257"));
        assertEquals("http://192.168.3.57", Constants.BASE_URL);
        assertEquals("已切换到http://192.168.3.57", toast());
        dial("452230");
        assertEquals("http://192.168.3.230", Constants.BASE_URL);
        dial("4520");
        assertEquals("https://www.service.example", Constants.BASE_URL);
    }

    /**
     * The dialer's broadcast for *#*#code#*#*, handed to each manifest receiver whose filter (action and host)
     * matches, as Android does; Robolectric's sendBroadcast would match manifest receivers by action only.
     */
    private static int dial(String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return receivers.size();
    }
}
