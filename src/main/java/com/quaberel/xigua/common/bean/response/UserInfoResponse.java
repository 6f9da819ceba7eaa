/*
 * Reply with the user's account data. Only the balance is read here, parsed as a float.
 */
package com.quaberel.xigua.common.bean.response;

public class UserInfoResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private float balance;

        public float getBalance() {
            return balance;
        }

    }
}
