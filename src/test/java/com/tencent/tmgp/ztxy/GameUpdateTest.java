/*
 * Checks the update path from the game screen to VersionControl's download service. setUp
 * backdates the stored install time past 30 days, so opening the game screen gets an update offer
 * from the backend and shows it in a dialog. Accepting the offer either goes through the
 * unknown-sources settings screen first or, when installs are already allowed, starts
 * VersionControl at once. The tests then build that service by hand from the recorded intent,
 * check the DownloadManager request and send completion broadcasts. The shadow package manager's
 * setCanRequestPackageInstalls decides which branch is taken.
 */
package com.tencent.tmgp.ztxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.util.VersionControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Update: 30 days after install the game screen offers the new apk; the download service installs only our own apk. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        reset();
        game = new GameSession().login();
        // 30 × 24 × 3600 × 1000 = 2 592 000 000 ms, which does not fit in an int, hence the long
        // literal; the extra 1000 ms puts the install time just past the threshold.
        SPUtils.getInstance().put("install_time", System.currentTimeMillis() - 30L * 24 * 3600 * 1000 - 1000);
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void updateAfterThirtyDaysAsksInstallPermissionThenDownloads() throws Exception {
        game.open();
        // The offer comes after a network answer, so the test waits for the dialog before reading
        // it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        String apk = game.server.url() + "/download/app.apk";
        // Showing the offer stores the apk URL for the service and sets the flag for today.
        assertEquals(apk, SPUtils.getInstance().getString("download_url"));
        assertTrue(SPUtils.getInstance().getBoolean("istodayshowup"));

        // no install permission yet: the unknown-sources settings, whose OK starts the download service
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(game.activity).getNextStartedActivityForResult();
        // The settings screen is opened for a result with request code 213 and this package's URI,
        // so the result comes back to the game activity.
        assertEquals(213, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + game.activity.getPackageName(), settings.intent.getDataString());
        // Feeding RESULT_OK back to the activity is what starts VersionControl.
        shadowOf(game.activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionControl.class.getName(), start.getComponent().getClassName());

        // Robolectric records started services but does not run them, so the service is built from
        // the recorded intent and its start command is run by hand.
        ServiceController<VersionControl> service = Robolectric.buildService(VersionControl.class, start).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // Download ids are assigned by the shadow manager, so the loop probes ids 0 to 99 to find
        // the one enqueued request.
        long id = 0;
        while (id < 100 && shadowDownloads.getRequest(id) == null) {
            id++;
        }
        assertEquals(apk, shadowOf(shadowDownloads.getRequest(id)).getUri().toString());

        // the finished file is not an APK of this package and signer: the installer must not open
        File file = new File(service.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "452wan.apk");
        // Writes plain text under the file name the service installs, so the install check finds a
        // file that is not a valid package.
        Files.write(file.toPath(), "not found".getBytes(StandardCharsets.UTF_8));
        // Drains earlier starts so the final assertNull sees only what the completion launched.
        while (nextStarted() != null) {
        }
        // A broadcast for a different download id is ignored and the service keeps running.
        complete(id + 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The matching id stops the service, and no installer activity is started.
        complete(id);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(nextStarted());
    }

    @Test
    public void updateWithInstallPermissionGrantedDownloadsAtOnce() throws Exception {
        // With install permission already granted, accepting the offer skips the settings screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        game.open();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionControl.class.getName(), start.getComponent().getClassName());

        // a package left by an earlier update goes, so the new one is saved under the name installApk opens
        File old = new File(game.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "452wan.apk");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // Starting the service deletes the old file before the download is queued.
        Robolectric.buildService(VersionControl.class, start).create().startCommand(0, 1);
        assertFalse(old.exists());

        // the game's own offer with the update notes starts the download the same way
        VersionControl.checkVersion(game.activity, "1.1");
        // checkVersion shows its own dialog, and its positive button starts the service directly
        // because permission is already granted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertEquals(VersionControl.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Sends the completion broadcast the system would send for this id, then runs the looper so
     * receivers handle it.
     */
    private static void complete(long id) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }
}
