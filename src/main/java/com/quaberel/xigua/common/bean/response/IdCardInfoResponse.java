/*
 * Reply carrying the user's business card. data holds twelve fields, from company through vdian,
 * each read through its own getter.
 */
package com.quaberel.xigua.common.bean.response;

public class IdCardInfoResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Every field is a String, so mobile, tel and qq numbers stay as text and no getter here
     * parses them.
     */
    public static class DataBean {
        /**
         * company and vdian are the first and last fields, the same two ends as the 0 to 11 row
         * index used for business card rows.
         */
        private String company;
        private String user_name;
        private String mobile;
        private String tel;
        private String qq;
        private String weixin;
        private String email;
        private String address;
        private String weibo;
        private String homepage;
        private String taobao;
        private String vdian;

        public String getCompany() {
            return company;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getTel() {
            return tel;
        }

        public String getQq() {
            return qq;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getEmail() {
            return email;
        }

        public String getAddress() {
            return address;
        }

        public String getWeibo() {
            return weibo;
        }

        public String getHomepage() {
            return homepage;
        }

        public String getTaobao() {
            return taobao;
        }

        public String getVdian() {
            return vdian;
        }

    }
}
