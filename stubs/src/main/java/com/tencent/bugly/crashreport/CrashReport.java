// Stand-in for Tencent Bugly's crash reporter, a remote crash-collection service that can't be had
// here (the real AAR, under Robolectric, starts upload threads that fail and loads a native
// handler): the three members the app calls at start. Crashes are left to the platform's handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setAppChannel(Context context, String channel) {
    }
}
