package com.quaberel.xigua.common.util;

import android.content.Context;
import android.os.Environment;

import com.quaberel.xigua.common.base.MyApplication;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's caches: its internal and external cache folders and its picture folder (BitmapUtil's
 * saveToXiguaDir).
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(externalCacheDir(context))
                + folderSize(BitmapUtil.xiguaDir(context));
        return formatSize(size);
    }

    public static boolean cleanInternalCache() {
        return deleteContents(MyApplication.getInstance().getCacheDir());
    }

    public static boolean cleanExternalCache() {
        return deleteContents(externalCacheDir(MyApplication.getInstance()));
    }

    /**
     * The external cache folder while storage is mounted, else null: counted and cleared alike.
     */
    private static File externalCacheDir(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
    }

    public static boolean cleanPictureCache() {
        return deleteContents(BitmapUtil.xiguaDir(MyApplication.getInstance()));
    }

    /**
     * "" for an empty cache, else the size with two decimals in B, KB, MB or GB.
     */
    static String formatSize(long size) {
        if (size == 0) {
            return "";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + units[unit];
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * True when anything was removed.
     */
    private static boolean deleteContents(File dir) {
        boolean removed = false;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteContents(child);
                }
                removed |= child.delete();
            }
        }
        return removed;
    }
}
