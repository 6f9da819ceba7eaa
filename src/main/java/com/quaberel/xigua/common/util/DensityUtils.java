/*
 * Converts with the system's display metrics, not any per-app configuration.
 */
package com.quaberel.xigua.common.util;

import android.content.res.Resources;

/**
 * Conversions between dp, sp and pixels on this screen.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5, then 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static float pxToSp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
