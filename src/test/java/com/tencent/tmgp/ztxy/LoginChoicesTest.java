package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.util.Constants;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** On start, the login choices follow the backend's login-button answer, and the device is reported. */
@RunWith(RobolectricTestRunner.class)
public class LoginChoicesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        server = BackendServer.start(0);
        Constants.BASE_URL = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsEnabledLoginButtonsAndReportsDevice() throws Exception {
        server.data().getAsJsonObject("loginBtns").addProperty("wx", 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.grantNextPermissionRequest();

        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && server.log().stream().anyMatch(l -> l.startsWith("> POST /mobile/activation/index")), 10000);
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        assertEquals(View.GONE, choices.findViewById(R.id.wx).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.qq).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.phone).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.anonymity).getVisibility());
        String report = server.log().stream().filter(l -> l.startsWith("> POST /mobile/activation/index")).findFirst().get();
        assertTrue(report, report.contains(" gid=1001") && report.contains(" mid=2002"));
    }
}
