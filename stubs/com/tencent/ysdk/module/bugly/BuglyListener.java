// Stand-in for Tencent YSDK's crash reporting (not served): asked for extra data to attach to a report.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
