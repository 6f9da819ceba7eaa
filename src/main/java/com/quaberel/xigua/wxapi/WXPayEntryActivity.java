/*
 * Passes WeChat Pay's answer on to EventBus subscribers as a WechatPayEvent, whatever its error
 * code. It keeps no state and shows nothing.
 */
package com.quaberel.xigua.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.event.WechatPayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat Pay starts this activity with the payment's answer, which goes on as a WechatPayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().mWxApi.handleIntent(getIntent(), this);
        // The screen has no view of its own, so it closes right after handing over the intent.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WechatPayEvent(resp));
    }
}
