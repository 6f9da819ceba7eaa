/*
 * Callbacks a presenter uses to drive its screen: toasts, log messages, a loading indicator and
 * success or failure notices.
 */
package com.quaberel.xigua.common.base;

/**
 * 基类View，
 * 便于Presenter统一处理错误信息、响应逻辑处理
 */
public interface BaseView 
{
	void showToast(int stringId);
	void showToast(String string);
	void showLog(int stringId);
	void showLog(String string);
	void showLoading();
	void showLoading(String msg);
	void dismissLoading();
	void onFailed() ;
	void onFailed(Throwable throwable) ;
	void onSucceed() ;
}
