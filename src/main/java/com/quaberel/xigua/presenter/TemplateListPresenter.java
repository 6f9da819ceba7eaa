/*
 * Loads template pages for TemplateListActivity, one request per call, and answers an attached
 * view with a list for every outcome.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.ui.activity.TemplateListActivity;

import java.util.ArrayList;

import rx.Subscriber;

public class TemplateListPresenter extends BasePresenter<TemplateListActivity> {

    /**
     * Loads one page of a template class. A failed or refused request delivers an empty page, so the list
     * leaves its loading state.
     */
    public void loadTemplates(int tClass, final int page) {
        // No signature or token is sent, only the class and page.
        this.subscriptions.add(this.apiModel.getTemplates(tClass, page).compose(new ResponseTransformer<TemplateListResponse>())
                .subscribe(new Subscriber<TemplateListResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleError(throwable);
                // The view is checked first, so a reply arriving with no view attached is dropped.
                if (view != null) {
                    view.callbackPostersData(new ArrayList<TemplateListResponse.DataBean>(), page);
                }
            }

            public void onNext(TemplateListResponse result) {
                if (view != null) {
                    // A refused reply becomes an empty list too, so the view sees success, refusal
                    // and failure through the same callback.
                    view.callbackPostersData(handleResponse(result) ? result.getData()
                            : new ArrayList<TemplateListResponse.DataBean>(), page);
                }
            }
        }));
    }
}
