/*
 * Sends a withdrawal to Alipay or WeChat: each public method signs and builds its apiModel
 * request, and withdraw shows loading, subscribes, and tells the view on success.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.ui.activity.WithdrawActivity;

import rx.Observable;
import rx.Subscriber;

public class WithdrawPresenter extends BasePresenter<WithdrawActivity> {

    public void withdrawToAlipay(String realName, String amount, String account) {
        String sign = buildSignature();
        // Both paths share this order: buildSignature, then the request with timestampSeconds and
        // nonce, then withdraw.
        withdraw(this.apiModel.alipayWithdraw(realName, amount, account, getToken(), sign, timestampSeconds + "", nonce));
    }

    /**
     * The user's token goes as mch_id, which the server reads to find the account.
     */
    public void withdrawToWechat(String realName, String amount, String mobile) {
        String sign = buildSignature();
        withdraw(this.apiModel.wechatWithdraw(realName, amount, mobile, getToken(), sign, timestampSeconds + "", nonce));
    }

    /**
     * Takes any BaseBean subtype, since only the base reply is checked; a refused reply or a
     * failure never reaches withdrawCallback.
     */
    private void withdraw(Observable<? extends BaseBean> request) {
        showLoading();
        this.subscriptions.add(request.compose(new ResponseTransformer<BaseBean>()).subscribe(new Subscriber<BaseBean>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(BaseBean result) {
                if (handleResponse(result)) {
                    view.withdrawCallback();
                }
            }
        }));
    }
}
