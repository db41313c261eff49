/*
 * Starts the launcher SplashActivity with BASE_URL aimed at a local port with no listener, grants
 * the permission request it starts, and then waits for the network-failure dialog and toast.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.util.Constants;
import com.tencent.tmgp.ztxy.view.MessageDialogFragmentMDS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** The manifest's launcher starts, asks for its permissions, and without a backend shows the network dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void launcherWithoutBackendShowsNetworkDialog() throws Exception {
        int closedPort;
        // Port 0 lets the system choose a free port; closing the socket at once leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Constants.BASE_URL = "http://127.0.0.1:" + closedPort;
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantNextPermissionRequest();

        // awaitShown runs the looper for up to 10 s, since the failed connection is reported from
        // another thread.
        MessageDialogFragmentMDS dialog = awaitShown(activity, MessageDialogFragmentMDS.class);
        assertTrue(text(dialog.getView(), R.id.message).startsWith("网络连接失败"));
        assertEquals("网络连接失败，请稍后重试", toast());
    }
}
