/*
 * Reply listing home menu entries. Each DataBean holds an id, ad_img, ad_url, is_use and add_time.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class MainAdsResponse extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A home menu entry: a built-in one has a drawable (resId) and id -1, a server ad its image
     * and URL.
     */
    public static class DataBean {
        public DataBean() {
        }

        /**
         * The other fields keep their defaults, so an entry built this way has null ad_img and
         * ad_url.
         */
        public DataBean(int resId, int id) {
            this.resId = resId;
            this.id = id;
        }

        private int id;
        private String ad_img;
        private String ad_url;
        /**
         * is_use can be set, but it has no getter here, so nothing reads it through this class.
         */
        private int is_use;
        private int add_time;
        /**
         * resId has no setter; in code, only the two-argument constructor gives it a value.
         */
        private int resId;

        public int getId() {
            return id;
        }

        public String getAd_img() {
            return ad_img;
        }

        public String getAd_url() {
            return ad_url;
        }

        public int getAdd_time() {
            return add_time;
        }

        public int getResId() {
            return resId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAd_img(String ad_img) {
            this.ad_img = ad_img;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public void setIs_use(int is_use) {
            this.is_use = is_use;
        }

        public void setAdd_time(int add_time) {
            this.add_time = add_time;
        }
    }
}
