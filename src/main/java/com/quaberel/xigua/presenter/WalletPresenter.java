/*
 * Feeds WalletActivity its balance and the history of received red pockets. The balance comes
 * through apiModel with the token alone. The history is posted directly with OkHttpUtils, carrying
 * the signature and device details as headers, and its reply is parsed with Gson here. Both
 * replies reach the view only after handleResponse accepts them.
 */
package com.quaberel.xigua.presenter;

import android.os.Build;

import com.google.gson.Gson;
import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.UserInfoResponse;
import com.quaberel.xigua.common.bean.response.WalletHistoryResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.ui.activity.WalletActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import rx.Subscriber;

public class WalletPresenter extends BasePresenter<WalletActivity> {

    public void loadBalance() {
        this.subscriptions.add(this.apiModel.getUserInfo(getToken()).compose(new ResponseTransformer<UserInfoResponse>())
                .subscribe(new Subscriber<UserInfoResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(UserInfoResponse result) {
                if (handleResponse(result)) {
                    // Only the balance field of the user info is used here.
                    view.showBalance(result.getData().getBalance());
                }
            }
        }));
    }

    /**
     * The red pockets the user received, 20 a page.
     */
    public void loadRedPocketHistory(final int page) {
        String signature = buildSignature();
        // The t and s headers carry the presenter's timestampSeconds and nonce fields beside the
        // signature; v is the app's version name, and sv the device maker with the SDK level
        // string.
        OkHttpUtils.post().url(ApiPaths.SERVER + ApiPaths.REDPACKET_GET_LIST_PATH)
            .addParams("token", getToken())
            .addParams("page", page + "")
            .addParams("num", "20")
            .addHeader("sign", signature)
            .addHeader("t", timestampSeconds + "")
            .addHeader("s", nonce)
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The raw body is parsed here, since this call bypasses apiModel.
                WalletHistoryResponse history = new Gson().fromJson(response, WalletHistoryResponse.class);
                // handleResponse runs even with no view attached; the view check guards only the
                // callback.
                if (handleResponse(history) && view != null) {
                    view.redPocketListCallback(history.getData(), page);
                }
            }

            @Override
            public void onError(Call call, Exception exception, int id) {
                handleError(exception);
            }
        });
    }
}
