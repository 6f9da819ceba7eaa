package com.quaberel.xigua.common.util;

import android.util.Log;

/**
 * Debug logging for the screens, dialogs and presenters.
 */
public class ToastUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
