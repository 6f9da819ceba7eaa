/*
 * Reply to a sign-in. data carries the session token, user name and avatar, and
 * MyApplication.setLoginData copies all three into memory.
 */
package com.quaberel.xigua.common.bean.response;

public class LoginResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String user_name;
        private String avatar;

        public String getToken() {
            return token;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

    }
}
