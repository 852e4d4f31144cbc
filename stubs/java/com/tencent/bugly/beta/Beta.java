/*
 * Stand-in for Bugly's update check (Beta), a service that is not rebuilt here: there is never a
 * newer version, and a manual check says so, as the service does, once Bugly is initialized.
 */
package com.tencent.bugly.beta;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.bugly.Bugly;

public final class Beta {
    public static final String NO_UPGRADE = "已是最新版本";

    private Beta() {
    }

    public static void checkUpgrade() {
        if (!Bugly.isInitialized()) return;
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(Bugly.getContext(), NO_UPGRADE, Toast.LENGTH_SHORT).show());
    }
}
