/*
 * Reply to an update check. data holds a url string and an int update value, both read through
 * getters.
 */
package com.quaberel.xigua.common.bean.response;

public class UpdateResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private int update;

        public String getUrl() {
            return url;
        }

        public int getUpdate() {
            return update;
        }

    }
}
