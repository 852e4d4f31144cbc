/*
 * Stand-in for the Bugly SDK's entry point (crash reports and app updates), a service that is not
 * rebuilt here: init only records the app id that Beta's update check then runs under.
 */
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    static Context context;
    static String appId;

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
        Bugly.context = context.getApplicationContext();
        Bugly.appId = appId;
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static Context getContext() {
        return context;
    }
}
