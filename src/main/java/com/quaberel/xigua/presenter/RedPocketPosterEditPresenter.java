/*
 * Fetches data for RedPocketPosterEditActivity over apiModel: a template's detail for editing, and
 * pages of the user's red pockets. Each reply is gated by handleResponse before the view hears of
 * it, and failures go to handleError.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.bean.response.MyCreateRedListResponse;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.ui.activity.RedPocketPosterEditActivity;

import rx.Subscriber;

public class RedPocketPosterEditPresenter extends BasePresenter<RedPocketPosterEditActivity> {

    public void loadTemplate(String templateId) {
        // Unlike loadRedPocketList, this request takes only the template id: no token, no
        // signature, and no loading state.
        this.subscriptions.add(this.apiModel.getTemplateDetail(templateId).compose(new ResponseTransformer<TemplateDetailResponse>())
                .subscribe(new Subscriber<TemplateDetailResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(TemplateDetailResponse result) {
                if (handleResponse(result)) {
                    view.showTemplateForEdit(result.getData());
                }
            }
        }));
    }

    /**
     * The user's own red pockets, 20 a page.
     */
    public void loadRedPocketList(final int page) {
        String sign = buildSignature();
        // The signature is built first, then sent with the timestampSeconds and nonce fields.
        this.subscriptions.add(this.apiModel.getMyRedPocketList(getToken(), page, sign, timestampSeconds + "", nonce)
                .compose(new ResponseTransformer<MyCreateRedListResponse>())
                .subscribe(new Subscriber<MyCreateRedListResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(MyCreateRedListResponse result) {
                if (handleResponse(result)) {
                    // The requested page, captured from the final parameter, is handed back with
                    // the data so the view knows which page each reply belongs to.
                    view.redPocketCallback(result.getData(), page);
                }
            }
        }));
    }
}
