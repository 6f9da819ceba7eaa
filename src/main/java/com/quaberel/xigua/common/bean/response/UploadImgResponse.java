/*
 * Reply to an image upload. data carries a single key string.
 */
package com.quaberel.xigua.common.bean.response;

public class UploadImgResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String key;

        public String getKey() {
            return key;
        }

    }
}
