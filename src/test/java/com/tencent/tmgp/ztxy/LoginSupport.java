package com.tencent.tmgp.ztxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.tencent.tmgp.ztxy.activity.MainActivity;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.view.CosumWidthDialig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the login tests share: the launcher, the login choices and the game's intent. */
final class LoginSupport {
    private LoginSupport() {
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
            TestSupport.idleUntil(() -> loginChoices() != null);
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

    /** Taps a login choice as a user would, not within 600 ms of the last tap (the guest button ignores those). */
    static void tapChoice(int id) throws Exception {
        TestSupport.forgetLastClick();
        TestSupport.click(loginChoices().getWindow().getDecorView(), id);
    }

    /** Waits for the game screen's intent (MainActivity) and returns it. */
    static Intent awaitGame() {
        Intent[] game = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i = TestSupport.nextStarted(); i != null; i = TestSupport.nextStarted()) {
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    game[0] = i;
                    return true;
                }
            }
            return false;
        });
        return game[0];
    }
}
