package com.quaberel.xigua.common.bean.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat Pay's answer, posted by the pay entry activity.
 */
public class WechatPayEvent {

    private final BaseResp baseResp;

    public WechatPayEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }
}
