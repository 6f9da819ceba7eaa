/*
 * Presenter for the add-QR-code screen, with no behavior beyond its base class.
 */
package com.quaberel.xigua.presenter;

import com.quaberel.xigua.common.base.BasePresenter;
import com.quaberel.xigua.ui.activity.AddQrCodeActivity;

public class AddQrCodePresenter extends BasePresenter<AddQrCodeActivity> {}
