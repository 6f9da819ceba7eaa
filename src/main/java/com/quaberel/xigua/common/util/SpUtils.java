package com.quaberel.xigua.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved preferences: the first-run mark and the signed-in user.
 */
public class SpUtils {

    private static final String FILE = "xigua";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_AVATAR = "avatar";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Never null: a missing key reads as "".
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * Removes the signed-in user; the first-run mark stays.
     */
    public static void clearUserData(Context context) {
        sp(context).edit().remove(KEY_TOKEN).remove(KEY_USER_NAME).remove(KEY_AVATAR).apply();
    }
}
