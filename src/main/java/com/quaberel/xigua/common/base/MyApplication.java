/*
 * Sets up app-wide services at process start and keeps the sign-in state in memory, reachable from
 * any screen through getInstance. onCreate registers the WeChat API, starts JPush, and reloads the
 * token, name and avatar from SpUtils only when a non-empty token was saved. setLoginData replaces
 * all three in memory only, writing nothing to SpUtils, and isLogin tests only the token.
 */
package com.quaberel.xigua.common.base;

import android.app.Application;

import com.quaberel.xigua.common.bean.response.LoginResponse;
import com.quaberel.xigua.common.util.SpUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

/**
 * Holds the WeChat API and the signed-in user, restored from SpUtils at start.
 */
public class MyApplication extends Application {

    public static final String WX_APP_ID = "wx5d7a1c0e3b9f2468";

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;

    public IWXAPI mWxApi;
    public String token;
    private String userName;
    private String avatarUrl;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
        JPushInterface.init(this);
        String savedToken = SpUtils.getString(this, SpUtils.KEY_TOKEN);
        // length() is called on the result, so SpUtils.getString must return a non-null string,
        // such as an empty one, when nothing is stored.
        if (savedToken.length() > 0) {
            token = savedToken;
            userName = SpUtils.getString(this, SpUtils.KEY_USER_NAME);
            avatarUrl = SpUtils.getString(this, SpUtils.KEY_AVATAR);
        }
    }

    /**
     * The login reply's user, or null to sign out.
     */
    public void setLoginData(LoginResponse.DataBean data) {
        token = data == null ? null : data.getToken();
        userName = data == null ? null : data.getUser_name();
        avatarUrl = data == null ? null : data.getAvatar();
    }

    public boolean isLogin() {
        return token != null && token.length() > 0;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
