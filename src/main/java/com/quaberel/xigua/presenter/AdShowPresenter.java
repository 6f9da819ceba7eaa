/*
 * Presenter for the ad display screen, with no behavior beyond its base.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.AdShowActivity;

public class AdShowPresenter extends BasePresenter<AdShowActivity> {}
