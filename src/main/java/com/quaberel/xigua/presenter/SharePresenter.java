package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.ShareActivity;

/**
 * Has no members of its own; the share screen uses only what BasePresenter provides.
 */
public class SharePresenter extends BasePresenter<ShareActivity> {}
