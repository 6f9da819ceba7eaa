/*
 * Issues three independent requests for the main screen: the ad list, a red-packet list and an
 * update check. Each sends the version name, the maker and SDK as sv, and type 2 as headers; the
 * ad and red-packet requests also call buildSignature() first and then send its result with the
 * shared timestampSeconds and nonce fields. Results reach MainActivity only through
 * callbackMainAds and updateCallback, and every delivery checks view for null, since the reply
 * arrives later, when the view may be null.
 */
package com.quaberel.xigua.presenter;

import android.os.Build;

import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.MainAdsResponse;
import com.quaberel.xigua.common.bean.response.UpdateResponse;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.ui.activity.MainActivity;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainActivity> {

    /**
     * The view gets callbackMainAds in every case except an array-shaped reply with a nonzero
     * errcode, or a null view.
     */
    public void loadMainAds() {
        String signature = buildSignature();
        OkHttpUtils.get().url(ApiPaths.SERVER + ApiPaths.AD_LIST_PATH).addHeader("sign", signature)
            .addHeader("t", timestampSeconds + "")
            .addHeader("s", nonce)
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .build().execute(new StringCallback() {
            @Override
            public void onResponse(String obj, int code) {
                parseAds(obj, code);
            }

            @Override
            public void onError(Call call, Exception exception, int code) {
                handleError(exception);
                if (view != null) {
                    view.callbackMainAds(new ArrayList<>());
                }
            }

            public void parseAds(String result, int code) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The data value comes in two shapes: an array is parsed with Gson as a full
                    // list, while a single object is mapped by hand.
                    if (json.get("data") instanceof JSONArray) {
                        Gson gson = new Gson();
                        MainAdsResponse mainAdsResponse = gson.fromJson(result, MainAdsResponse.class);
                        if (mainAdsResponse.getErrcode() == 0 && view != null) {
                            view.callbackMainAds(mainAdsResponse.getData());
                        }
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        // An object with ad_img becomes a one-item list; its id, ad_url, is_use
                        // and add_time must also be present, or the JSONException path returns an
                        // empty list instead.
                        if (data.has("ad_img")) {
                            MainAdsResponse.DataBean imageBean = new MainAdsResponse.DataBean();
                            imageBean.setId(data.getInt("id"));
                            imageBean.setAd_img(data.getString("ad_img"));
                            imageBean.setAd_url(data.getString("ad_url"));
                            imageBean.setIs_use(data.getInt("is_use"));
                            imageBean.setAdd_time(data.getInt("add_time"));
                            ArrayList<MainAdsResponse.DataBean> list = new ArrayList<>();
                            list.add(imageBean);
                            if (view != null) {
                                view.callbackMainAds(list);
                            }
                        } else {
                            if (view != null) {
                                view.callbackMainAds(new ArrayList<>());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A reply with no data key, non-JSON text or a missing ad field ends here and
                    // clears the ads to an empty list.
                    e.printStackTrace();
                    if (view != null) {
                        view.callbackMainAds(new ArrayList<>());
                    }
                }
            }
        });
    }

    /**
     * Sends page 1 of the red-packet list with the token, or an empty string when none is stored;
     * the reply is only logged and failures are ignored, so nothing reaches the view.
     */
    public void loadRedpacketList() {
        String signature = buildSignature();
        OkHttpUtils.post().url(ApiPaths.SERVER + ApiPaths.REDPACKET_GET_LIST_PATH)
            .addParams("token", MyApplication.getInstance().getToken() == null ? "" :
                MyApplication.getInstance().getToken()).addHeader("sign", signature)
            .addHeader("t", timestampSeconds + "")
            .addHeader("s", nonce)
            .addParams("page", "1")
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .build().execute(new StringCallback() {
            @Override
            public void onResponse(String obj, int code) {
                parseList(obj, code);
            }

            @Override
            public void onError(Call call, Exception exception, int code) {
            }

            public void parseList(String response, int code) {
                log("test->" + response);
            }
        });
    }

    /**
     * Each check is independent, so for a channel of xiaomi_vivo the vivo test sets 4 and the
     * later xiaomi test overwrites it with 5; a channel matching none keeps 0, the same code as
     * huawei.
     */
    public void checkUpdate(int version, String channel) {
        // The last matching channel name wins.
        int channelCode = 0;
        if (channel.contains("huawei")) {
            channelCode = 0;
        }
        if (channel.contains("oppo")) {
            channelCode = 1;
        }
        if (channel.contains("slzerohelper")) {
            channelCode = 2;
        }
        if (channel.contains("taobao")) {
            channelCode = 3;
        }
        if (channel.contains("vivo")) {
            channelCode = 4;
        }
        if (channel.contains("xiaomi")) {
            channelCode = 5;
        }
        if (channel.contains("yingyongbao") || channel.contains("mainflavor")) {
            channelCode = 6;
        }
        if (channel.contains("meizu")) {
            channelCode = 7;
        }

        // The update endpoint is called without a signature, sending the channel code and version
        // as the params channel and varsion.
        OkHttpUtils.get().url(ApiPaths.SERVER + "index/Other/index")
            .addParams("channel", channelCode + "")
            .addParams("varsion", version + "")
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .build().execute(new StringCallback() {
            @Override
            public void onResponse(String obj, int code) {
                parseUpdate(obj, code);
            }

            @Override
            public void onError(Call call, Exception exception, int code) {
                // Update-check failures are only printed and never reach the view.
                exception.printStackTrace();
            }

            public void parseUpdate(String response, int code) {
                log("response->" + response);
                Gson gson = new Gson();
                UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
                // The view is told only when errcode is 0, the view is still present and data is
                // non-null; it then receives the download URL and the update value.
                if (updateResponse.getErrcode() == 0 && view != null && updateResponse.getData() != null) {
                    view.updateCallback(updateResponse.getData().getUrl(), updateResponse.getData().getUpdate());
                }
            }
        });
    }
}
