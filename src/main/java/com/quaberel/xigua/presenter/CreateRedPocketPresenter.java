/*
 * Sends the two server requests behind creating a red pocket: a signed ad-image upload whose
 * returned key goes to the view, and a signed create call run through the presenter's Rx
 * subscriptions. Both call buildSignature() first and then read the shared timestampSeconds and
 * nonce fields into the request, so the signature and those two values travel together. Results go
 * back to CreateRedPocketActivity through callbacks, and showLoading() runs before each request.
 */
package com.quaberel.xigua.presenter;

import android.os.Build;

import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.CreateRedPocketResponse;
import com.quaberel.xigua.common.bean.response.UploadImgResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.ui.activity.CreateRedPocketActivity;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import rx.Subscriber;

public class CreateRedPocketPresenter extends BasePresenter<CreateRedPocketActivity> {

    /**
     * The request carries the token, amount, count, link, adImg and bless, then the signature, the
     * timestamp as a decimal string and the nonce, in that order.
     */
    public void createRedPocket(String total, String count, String link, String
        adImg, String amount, String bless) {
        showLoading();
        String token = getToken();
        String sign = buildSignature();

        this.subscriptions.add(this.apiModel.createRedPocket(token, amount, count, link, adImg, bless, sign, timestampSeconds + "", nonce).compose(new ResponseTransformer<CreateRedPocketResponse>()).subscribe(new Subscriber<CreateRedPocketResponse>() {
            public void onCompleted() {

            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(CreateRedPocketResponse result) {
                handleCreate(result);
            }

            // A failed reply whose error text contains the balance-shortage phrase gets
            // balanceLackCallback; any other failed reply gets no view callback from this method.
            public void handleCreate(CreateRedPocketResponse result) {
                if (handleResponse(result)) {
                    view.createSuccessCallback(result);
                } else if (result.getErrstr().contains("余额不足")) {
                    view.balanceLackCallback();
                }
            }
        }));
    }

    /**
     * The local file is deleted after every outcome, whether the upload succeeds, the server
     * rejects it or the request fails, and the view then receives either the stored key or null.
     */
    public void uploadAdImage(final String path) {
        showLoading();

        final File file = new File(path);
        String sign = buildSignature();

        // The uploaded name uses whole seconds, so a clock of 5,999 ms yields ad_5.png.
        OkHttpUtils.post()
            .addFile("file", "ad_" + System.currentTimeMillis() / 1000 + ".png", file)
            .url(ApiPaths.SERVER + ApiPaths.FILE_UPLOAD_PATH)
            .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
            .addHeader("sv", Build.MANUFACTURER + " " + Build.VERSION.SDK)
            .addHeader("type", "2")
            .addHeader("sign", sign)
            .addHeader("t", timestampSeconds + "")
            .addHeader("s", nonce).build().execute(new StringCallback() {

            @Override
            public void onResponse(String obj, int code) {
                parseUpload(obj, code);
            }

            @Override
            public void onError(Call call, Exception exception, int code) {
                hideLoading();
                showToast("广告图上传失败，请重试");
                file.delete();
                view.uploadFileCallback(null);
            }

            public void parseUpload(String response, int code) {
                hideLoading();
                log(response);
                Gson gson = new Gson();
                UploadImgResponse uploadResponse = gson.fromJson(response,
                    UploadImgResponse.class);
                // Errcode 0 is the only success case and the key comes from data; any other code
                // shows the server's errstr as a toast.
                if (uploadResponse.getErrcode() == 0) {
                    file.delete();
                    view.uploadFileCallback(uploadResponse.getData().getKey());
                } else {
                    showToast(uploadResponse.getErrstr());
                    file.delete();
                    view.uploadFileCallback(null);
                }
            }
        });
    }
}
