/*
 * Finds the launcher activity through the package manager instead of naming a class, so it follows
 * whatever the manifest marks as launcher. After setup and the permission grant, it alternates
 * looper idling with short real sleeps so results from background threads get posted and handled.
 * It then walks the window's view tree recursively and draws the window on top into a bitmap.
 * NATIVE graphics mode gives the Canvas real pixels to compress. The server is stopped in finally
 * even when a step throws.
 */
package com.tencent.tmgp.ztxy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test (surefire's default includes skip this name): starts the backend stand-in, points the app at it, runs
 * the manifest's launcher activity, answers its permission request, prints what the screen shows and writes
 * target/screens/launcher.png.
 * Run: mvn -q test -Dtest=LaunchLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchLauncher {
    @Test
    public void launch() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage returns null when the manifest declares no launcher
            // activity, so the next line needs one to exist.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            TestSupport.grantNextPermissionRequest();
            for (int i = 0; i < 100; i++) { // let background work (image loading, network) post its results
                TestSupport.idle();
                // 100 rounds of 20 ms give background threads about 2 seconds of real time, with
                // the main looper drained after each round.
                TestSupport.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("activity: " + activity.getClass().getName());
            dump(root, "  ");
            // A dialog has its own window, so a showing dialog is dumped too and becomes what the
            // screenshot draws.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "  ");
                root = dialog.getWindow().getDecorView();
            }
            // The bitmap takes the root's laid-out size; createBitmap throws if the width or
            // height is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/launcher.png");
            // The relative path resolves against the working directory, which under Maven is the
            // module root.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per view, indented two more spaces per level: the simple class name, the
     * resource entry name when an id is set, the text of a TextView, the position within its
     * parent and the size, and a hidden mark for any visibility other than VISIBLE; then recurses
     * into the children in order.
     */
    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
