/*
 * Drives both recharge paths for RechargeActivity. The Alipay path is three steps chained through
 * callbacks: payWithAlipay fetches an order, payAlipayOrder pays it, and submitNotice reports the
 * paid order to the server. The WeChat path fetches an order and hands a PayReq to the app-wide
 * WeChat API object held by MyApplication. Every server call first calls buildSignature, then
 * sends its result with the presenter's timestampSeconds and nonce fields, and adds the
 * subscription to subscriptions.
 */
package com.quaberel.xigua.presenter;

import com.alipay.sdk.app.PayTask;
import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.AlipayRechargeResponse;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.bean.response.WechatRechargeResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.ui.activity.RechargeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

/**
 * Orders a recharge from the server, then pays it with Alipay or WeChat Pay. WeChat's answer
 * reaches RechargeActivity as a WechatPayEvent.
 */
public class RechargePresenter extends BasePresenter<RechargeActivity> {

    public void payWithAlipay(String amount) {
        // Loading is shown only here and in payWithWechat, not for the pay step or the notice.
        showLoading();
        String sign = buildSignature();
        this.subscriptions.add(this.apiModel.alipayRecharge(getToken(), amount, sign, timestampSeconds + "", nonce)
                .compose(new ResponseTransformer<AlipayRechargeResponse>())
                .subscribe(new Subscriber<AlipayRechargeResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(AlipayRechargeResponse result) {
                // Only an order that handleResponse accepts goes on to payment; otherwise the
                // chain stops here.
                if (handleResponse(result)) {
                    payAlipayOrder(result.getData());
                }
            }
        }));
    }

    /**
     * Alipay's pay step blocks until the user is done, so it runs off the main thread. Its
     * resultStatus 9000 means paid; the server then confirms the order.
     */
    private void payAlipayOrder(final AlipayRechargeResponse.DataBean order) {
        // PayTask is built on the activity held in view.
        final PayTask payTask = new PayTask(view);
        // fromCallable defers payV2 until subscription, and ResponseTransformer subscribes on an
        // IO thread, so the blocking call stays off the main thread while the result map is read
        // on it.
        this.subscriptions.add(Observable.fromCallable(new Callable<Map<String, String>>() {
            public Map<String, String> call() {
                return payTask.payV2(order.getOrder_info(), true);
            }
        }).compose(new ResponseTransformer<Map<String, String>>()).subscribe(new Subscriber<Map<String, String>>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(Map<String, String> result) {
                // A missing resultStatus reads as null and, like any status other than 9000, only
                // gets a toast; the server is then not notified.
                if ("9000".equals(result.get("resultStatus"))) {
                    submitNotice(order.getOrder_id());
                } else {
                    showToast("充值未完成");
                }
            }
        }));
    }

    private void submitNotice(String orderId) {
        String sign = buildSignature();
        // The notice makes its own buildSignature call rather than reusing the order request's
        // values.
        this.subscriptions.add(this.apiModel.submitPaymentNotice(orderId, sign, timestampSeconds + "", nonce, getToken())
                .compose(new ResponseTransformer<BaseBean>()).subscribe(new Subscriber<BaseBean>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(BaseBean result) {
                if (handleResponse(result)) {
                    // The success toast appears only after the server accepts the notice, not when
                    // Alipay reports payment.
                    showToast("充值成功");
                }
            }
        }));
    }

    public void payWithWechat(String amount) {
        // Checked before any loading or request, so a missing app costs no server call.
        if (!AppUtils.isWechatInstalled(view)) {
            showToast("尚未安装微信，请先安装微信");
            return;
        }
        showLoading();
        String sign = buildSignature();
        this.subscriptions.add(this.apiModel.wechatRecharge(getToken(), amount, sign, timestampSeconds + "", nonce)
                .compose(new ResponseTransformer<WechatRechargeResponse>())
                .subscribe(new Subscriber<WechatRechargeResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(WechatRechargeResponse result) {
                if (handleResponse(result)) {
                    WechatRechargeResponse.DataBean order = result.getData();
                    // Every PayReq field is copied from the server's order, sign included; nothing
                    // is signed on the device.
                    PayReq req = new PayReq();
                    req.appId = order.getAppid();
                    req.partnerId = order.getPartnerid();
                    req.prepayId = order.getPrepayid();
                    req.packageValue = order.getPackageValue();
                    req.nonceStr = order.getNoncestr();
                    req.timeStamp = order.getTimestamp();
                    req.sign = order.getSign();
                    MyApplication.getInstance().mWxApi.sendReq(req);
                }
            }
        }));
    }
}
