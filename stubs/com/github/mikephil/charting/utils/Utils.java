// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    private Utils() {}

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
