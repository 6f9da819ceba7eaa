package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.SettingActivity;

/**
 * Has no members of its own; the settings screen uses only what BasePresenter provides.
 */
public class SettingPresenter extends BasePresenter<SettingActivity> {}
