/*
 * Presenter for the about-us screen, adding nothing to its base presenter.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.AboutUsActivity;

public class AboutUsPresenter extends BasePresenter<AboutUsActivity>
{
}
