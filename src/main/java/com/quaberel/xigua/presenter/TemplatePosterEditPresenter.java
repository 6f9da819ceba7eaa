/*
 * Serves TemplatePosterEditActivity: loadTemplateDetail fetches one template to edit, and
 * loadTemplatePage fetches pages of its class for the thumbnail strip. Both go through apiModel
 * without token or signature and reach the view only when handleResponse accepts the reply.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.ui.activity.TemplatePosterEditActivity;

import rx.Subscriber;

public class TemplatePosterEditPresenter extends BasePresenter<TemplatePosterEditActivity> {

    public void loadTemplateDetail(String templateId) {
        // Only the detail load shows loading; page loads run without it.
        showLoading();
        this.subscriptions.add(this.apiModel.getTemplateDetail(templateId).compose(new ResponseTransformer<TemplateDetailResponse>())
                .subscribe(new Subscriber<TemplateDetailResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(TemplateDetailResponse result) {
                if (handleResponse(result)) {
                    // showTemplateForEdit is the same view call that RedPocketPosterEditPresenter
                    // makes with a template detail.
                    view.showTemplateForEdit(result.getData());
                }
            }
        }));
    }

    /**
     * One page of the same class, for the thumbnail strip.
     */
    public void loadTemplatePage(int tClass, final int page) {
        this.subscriptions.add(this.apiModel.getTemplates(tClass, page).compose(new ResponseTransformer<TemplateListResponse>())
                .subscribe(new Subscriber<TemplateListResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
            }

            public void onNext(TemplateListResponse result) {
                if (handleResponse(result)) {
                    // Unlike in TemplateListPresenter, a refused or failed page delivers nothing
                    // to the view.
                    view.callbackPostersData(result.getData(), page);
                }
            }
        }));
    }
}
