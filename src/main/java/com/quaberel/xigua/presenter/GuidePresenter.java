/*
 * Presenter for the guide screen, adding nothing to the base presenter.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.GuideActivity;

public class GuidePresenter extends BasePresenter<GuideActivity> {
}
