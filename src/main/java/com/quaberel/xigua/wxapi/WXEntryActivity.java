/*
 * Receives WeChat's callbacks through the shared IWXAPI kept in MyApplication. For a successful
 * sign-in answer, it trades the code and the JPush registration ID with the server for a
 * LoginResponse. On success the token, user name and avatar go into SpUtils, the user into
 * MyApplication, and a LoginEvent onto EventBus. A server error shows its errstr and a failed
 * request shows a fixed toast. In every case the activity closes once the answer has been dealt
 * with.
 */
package com.quaberel.xigua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quaberel.xigua.api.ApiModel;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.event.LoginEvent;
import com.quaberel.xigua.common.bean.response.LoginResponse;
import com.quaberel.xigua.common.rx.ResponseTransformer;
import com.quaberel.xigua.common.util.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;
import rx.Subscriber;

/**
 * WeChat starts this activity with its answers: a sign-in's code is exchanged for the user at the
 * server, kept and announced with a LoginEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads WeChat's intent and calls back onReq or onResp on this activity.
        MyApplication.getInstance().mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest answer when the running activity is
        // handed a new intent.
        setIntent(intent);
        MyApplication.getInstance().mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancel, a denial or any response type other than SendAuth.Resp closes the screen at
        // once, with no server call.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        // The cast holds because the check above let only a SendAuth.Resp with ERR_OK through.
        ApiModel.getInstance().loginWechat(((SendAuth.Resp) resp).code, JPushInterface.getRegistrationID(this))
                .compose(new ResponseTransformer<LoginResponse>())
                .subscribe(new Subscriber<LoginResponse>() {
                    public void onCompleted() {
                    }

                    public void onError(Throwable throwable) {
                        Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    public void onNext(LoginResponse result) {
                        // Only errcode 0 counts as success; any other code leaves stored data and
                        // login state untouched and shows the server's errstr.
                        if (result.getErrcode() == 0) {
                            LoginResponse.DataBean user = result.getData();
                            SpUtils.putString(WXEntryActivity.this, SpUtils.KEY_TOKEN, user.getToken());
                            SpUtils.putString(WXEntryActivity.this, SpUtils.KEY_USER_NAME, user.getUser_name());
                            SpUtils.putString(WXEntryActivity.this, SpUtils.KEY_AVATAR, user.getAvatar());
                            // Storage and the in-memory user are set before the LoginEvent is
                            // posted, so subscribers that react to it already find the user signed
                            // in.
                            MyApplication.getInstance().setLoginData(user);
                            EventBus.getDefault().post(new LoginEvent());
                        } else {
                            Toast.makeText(WXEntryActivity.this, result.getErrstr(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }
}
