/*
 * Loads one page of history records of a given type, 20 per page, through a plain OkHttp POST
 * carrying the token and version headers, and hands the records and the requested page number to
 * HistoryActivity. Every outcome except a reply rejected by handleResponse reaches
 * historyCallback, so the view can settle that page.
 */
package com.quaberel.xigua.presenter;

import android.os.Build;

import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.HistoryResponse;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.ui.activity.HistoryActivity;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPresenter extends BasePresenter<HistoryActivity> {

    /**
     * Type and page are sent as decimal strings, and page is passed back unchanged in every
     * callback.
     */
    public void loadHistory(int type, int page) {
        view.showLoading();
        OkHttpUtils.post().url(ApiPaths.SERVER + ApiPaths.USER_DR_PATH)
            .addParams("token", getToken())
            .addParams("type", String.valueOf(type))
            .addParams("page", page + "")
            .addParams("number", "20")
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .build().execute(new StringCallback() {
            @Override
            public void onResponse(String obj, int code) {
                parseHistory(obj, code);
            }

            @Override
            public void onError(Call call, Exception exception, int code) {
                hideLoading();
                // A network failure still reports an empty list for the page before handleError
                // runs.
                view.historyCallback(new ArrayList<>(), page);
                handleError(exception);
            }

            public void parseHistory(String result, int code) {
                hideLoading();
                try {
                    JSONObject json = new JSONObject(result);
                    // A data value that is an object rather than an array is treated as no
                    // records, and Gson parsing is skipped.
                    if (json.get("data") instanceof JSONObject) {
                        view.historyCallback(new ArrayList<>(), page);
                    } else {
                        Gson gson = new Gson();
                        HistoryResponse dataResponse = gson.fromJson(result, HistoryResponse.class);
                        // If handleResponse rejects the reply, the view gets no callback for this
                        // page.
                        if (handleResponse(dataResponse)) {
                            view.historyCallback(dataResponse.getData(), page);
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable text, or no data key, gets an empty list for the page, as a
                    // network failure does.
                    e.printStackTrace();
                    view.historyCallback(new ArrayList<>(), page);
                }
            }
        });
    }
}
