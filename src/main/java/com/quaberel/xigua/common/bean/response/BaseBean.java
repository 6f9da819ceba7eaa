package com.quaberel.xigua.common.bean.response;

/**
 * Every reply carries errcode (0 on success) and errstr.
 */
public class BaseBean {

    private int errcode;
    private String errstr;

    public int getErrcode() {
        return errcode;
    }

    public String getErrstr() {
        return errstr;
    }
}
