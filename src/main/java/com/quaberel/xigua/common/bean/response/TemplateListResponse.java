/*
 * Reply listing templates. Each entry pairs a template_id, kept as a string, with its breviary_img
 * string.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class TemplateListResponse extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String template_id;
        private String breviary_img;

        public String getTemplate_id() {
            return template_id;
        }

        public String getBreviary_img() {
            return breviary_img;
        }

    }
}
