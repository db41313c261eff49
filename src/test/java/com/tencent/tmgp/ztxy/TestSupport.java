package com.tencent.tmgp.ztxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Steps the tests share: answering a permission request as a user would, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * PermissionUtils asks through its own transparent activity: build it from the started intent, grant what it
     * asked for and hand the answer back, as Android's permission dialog would.
     */
    public static void grantNextPermissionRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().startsWith("com.blankj.utilcode.util.UtilsTransActivity")) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no permission request was started");
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity trans = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ToastUtils shows its own view, so the text is read from it. */
    public static String latestToastText() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The default EventBus outlives each test's activities: start every test with a fresh one. */
    public static void resetEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
