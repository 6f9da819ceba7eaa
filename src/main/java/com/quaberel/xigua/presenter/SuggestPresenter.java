package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.SugguestActivity;

/**
 * Has no members of its own; the feedback screen uses only what BasePresenter provides.
 */
public class SuggestPresenter extends BasePresenter<SugguestActivity> {}
