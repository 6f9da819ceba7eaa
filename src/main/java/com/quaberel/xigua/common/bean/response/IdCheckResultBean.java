package com.quaberel.xigua.common.bean.response;

/**
 * One ticked business card field: its row index (0 company to 11 vdian) and its text.
 */
public class IdCheckResultBean {

    private int order;
    private String text;

    public int getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setText(String text) {
        this.text = text;
    }
}
