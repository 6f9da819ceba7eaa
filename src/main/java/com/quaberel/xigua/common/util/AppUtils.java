/*
 * Reads facts about installed packages through PackageManager and asks the server about updates.
 * packageInfo is the one lookup behind the version getters, the two install checks and getAppInfo.
 * checkForUpdate sends the current version code and answers only with a toast.
 */
package com.quaberel.xigua.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.bean.response.UpdateResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AppUtils {

    /**
     * Flags 0 ask for no extra data; a package that is not installed gives null instead of the
     * exception.
     */
    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context, context.getPackageName()).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context, context.getPackageName()).versionCode;
    }

    public static boolean isWechatInstalled(Context context) {
        return packageInfo(context, "com.tencent.mm") != null;
    }

    public static boolean isQQInstalled(Context context) {
        return packageInfo(context, "com.tencent.mobileqq") != null;
    }

    /**
     * The app's name and version, for feedback mails.
     */
    public static String getAppInfo(Context context) {
        // The label, a space, the version name, then the version code in parentheses.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " "
                + getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    /**
     * Asks the server whether a newer version is out and says so in a toast.
     */
    public static void checkForUpdate(final Context context) {
        // The version code goes as the varsion query parameter; the reply arrives in the callback
        // below.
        OkHttpUtils.get().url(ApiPaths.SERVER + "index/Other/index")
                .addParams("varsion", getVersionCode(context) + "")
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                UpdateResponse update = new Gson().fromJson(response, UpdateResponse.class);
                // A toast appears only when errcode is 0 and data is present; any other reply, and
                // any failed request (onError does nothing), stays silent.
                if (update.getErrcode() == 0 && update.getData() != null) {
                    Toast.makeText(context, "有新的版本上线啦", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }
}
