/*
 * Reads and saves the user's card information through the presenter's Rx subscriptions using the
 * stored token, reporting results to IdCardCheckActivity. Loading is shown before each call.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.bean.response.IdCardInfoResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.ui.activity.IdCardCheckActivity;

import java.util.List;

import rx.Subscriber;

public class IdCardCheckPresenter extends BasePresenter<IdCardCheckActivity> {

    public void loadIdCardInfo() {
        view.showLoading();

        this.subscriptions.add(this.apiModel.getBusinessCard(getToken()).compose(new ResponseTransformer<IdCardInfoResponse>()).subscribe(new Subscriber<IdCardInfoResponse>() {
            public void onCompleted() {

            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(IdCardInfoResponse result) {
                handleInfo(result);
            }

            public void handleInfo(IdCardInfoResponse result) {
                // Card info reaches the view only when handleResponse accepts the reply; a
                // rejected reply or an error produces no cardInfoCallback.
                if (handleResponse(result)) {
                    view.cardInfoCallback(result);
                }
            }
        }));
    }

    /**
     * Saves the card fields. saveCallback fires on error and on any reply, and errcode is only
     * logged. The view learns that the attempt ended, not whether it succeeded.
     */
    public void saveIdCards(List<String> fields) {
        view.showLoading();

        // The field list goes to updateUserInfo in the order the caller built it, ahead of the
        // token.
        this.subscriptions.add(this.apiModel.updateUserInfo(fields, getToken()).compose(new ResponseTransformer<BaseBean>()).subscribe(new Subscriber<BaseBean>() {
            public void onCompleted() {

            }

            public void onError(Throwable throwable) {
                handleError(throwable);
                view.saveCallback();
            }

            public void onNext(BaseBean result) {
                handleSave(result);
            }

            public void handleSave(BaseBean result) {
                // Errcode and errstr are joined with no separator, so errcode 0 and errstr ok log
                // as 0ok.
                log(result.getErrcode() + result.getErrstr());
                hideLoading();
                view.saveCallback();
            }
        }));
    }
}
