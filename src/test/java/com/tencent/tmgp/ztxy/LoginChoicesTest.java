/*
 * Starts SplashActivity against a fresh local backend whose login-button data turns the wx choice
 * off, and grants the permission request the screen makes. The test then waits until the choice
 * dialog is showing and the device activation report has reached the server. Each button's
 * visibility is compared with the backend setting, and the logged report line must carry the gid
 * and mid values.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tencent.tmgp.ztxy.activity.SplashActivity;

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
        reset();
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsEnabledLoginButtonsAndReportsDevice() throws Exception {
        // Only wx is changed in the data the server answers with, so only that button should be
        // hidden.
        server.data().getAsJsonObject("loginBtns").addProperty("wx", 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        grantNextPermissionRequest();

        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !requests(server, "/mobile/activation/index").isEmpty());
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        assertEquals(View.GONE, choices.findViewById(R.id.wx).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.qq).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.phone).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.anonymity).getVisibility());
        String report = requests(server, "/mobile/activation/index").get(0);
        // The leading space in each search string stops a longer parameter that merely ends in gid
        // or mid from matching.
        assertTrue(report, report.contains(" gid=1001") && report.contains(" mid=2002"));
    }
}
