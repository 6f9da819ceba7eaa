package com.quaberel.xigua.common.report;

import com.quaberel.xigua.common.util.ToastUtils;

import java.util.Arrays;

/**
 * Reports the platforms that a poster was shared to.
 */
public class ShareReporter {

    public static void report(String[] platforms) {
        ToastUtils.logDebug("ShareReporter", "shared to " + Arrays.toString(platforms));
    }
}
