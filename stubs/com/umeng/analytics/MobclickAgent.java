// Stand-in for Umeng analytics: the real one reports to Umeng's hosts, which no run here may reach.
// It only counts the resumed/paused pages (public static fields).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static int resumeCount;
    public static int pauseCount;

    public static void onResume(Context context) {
        resumeCount++;
    }

    public static void onPause(Context context) {
        pauseCount++;
    }
}
