/*
 * Reply to creating a red pocket. Besides BaseBean's errcode and errstr, data carries the new red
 * pocket's id and its URL.
 */
package com.quaberel.xigua.common.bean.response;

public class CreateRedPocketResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String redpacket_url;
        private String redpacket_id;

        public String getRedpacket_url() {
            return redpacket_url;
        }

        public String getRedpacket_id() {
            return redpacket_id;
        }

    }
}
