/*
 * Presenter base holding a nullable view reference between attachView and detachView, plus a
 * shared Rx subscription set and the ApiModel singleton. Helpers forward toasts, loading state and
 * logs to the view only while it is attached. handleResponse and handleError close the loading
 * state and report errors. buildSignature stores a timestamp and nonce for the caller to send with
 * the signature.
 */
package com.quaberel.xigua.common.base;

import com.quaberel.xigua.api.ApiModel;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.util.CryptoUtils;
import com.quaberel.xigua.common.util.ToastUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * 基类Presenter，
 */
public class BasePresenter<V extends BaseView>
{
	// View接口
	protected V view;
	/**
	 * Holds subscriptions so detachView can cancel them together.
	 */
	protected CompositeSubscription subscriptions = new CompositeSubscription() ;
	protected long timestampSeconds ;
	protected String nonce ;

	private String logTag = getClass().getSimpleName() ;


	protected final ApiModel apiModel = ApiModel.getInstance() ;

	public void attachView(V view)
	{
		this.view = view;
	}
	public void detachView()
	{
		// After this the set is null, so adding to it or calling detachView again throws
		// NullPointerException.
		subscriptions.unsubscribe();
		subscriptions = null ;
		this.view = null;
	}

	public void log(String message){
		ToastUtils.logDebug(logTag , message);
	}

	public void showToast(String message) {
		if( view != null ){
			view.showToast( message );
		}
	}

	protected void showLoading(){
		if( view != null ){
			view.showLoading( "加载中...");
		}
	}

	protected void hideLoading(){
		if( view != null ){
			view.dismissLoading();
		}
	}


	/**
	 * 统一处理响应信息
	 */
	protected boolean handleResponse( BaseBean response){
		if( view != null ){
			view.dismissLoading();
		}

		// Any nonzero errcode is a failure. A message containing the required-parameter phrase
		// goes to the log, and all others are shown as a toast.
		if( response.getErrcode() != 0 ){
			if( view != null ){
				if( response.getErrstr().contains("必要参数") ){
					view.showLog(response.getErrstr());
				}else{
					view.showToast(response.getErrstr());
				}
			}
		}
		return response.getErrcode() == 0 ;
	}

	protected void handleError( Throwable throwable){
		if( view != null ){
			view.dismissLoading();
			view.showLog(throwable.getMessage() + "-->\n\t\t" + throwable.getLocalizedMessage());
		}
		throwable.printStackTrace();
	}

	protected String buildSignature() {
		// The fields are set here so the caller can send the same timestamp and nonce that were
		// hashed.
		timestampSeconds = System.currentTimeMillis() / 1000 ;
		nonce = CryptoUtils.generateNonce( );

		// The input is the timestamp in seconds, then a fixed string, then the nonce, all
		// uppercased and MD5-hashed. For example, seconds 1000 and nonce "ab" give "1000" + the
		// constant + "AB".
		String param = new StringBuffer()
				.append(String.valueOf(timestampSeconds))
				.append("d3d3LmZlbnR1YXBwLnRvcA==")
				.append(nonce)
				.toString().toUpperCase() ;

		log( "millis->" + timestampSeconds );
		log( "sRadom->" + nonce );

		return CryptoUtils.md5(param) ;
	}

	/**
	 * 获取 token
	 */
	protected String getToken(){
		// Returns an empty string when no user is logged in.
		return MyApplication.getInstance().isLogin() ?
				MyApplication.getInstance().token : "" ;
	}

}
