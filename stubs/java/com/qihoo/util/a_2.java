/*
 * Stand-in for the app packer's runtime helper (a protection shell that wraps the released APK),
 * which can't be had here; there is no packed code to set up, so init does nothing.
 */
package com.qihoo.util;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static void init(Context context) {
    }
}
