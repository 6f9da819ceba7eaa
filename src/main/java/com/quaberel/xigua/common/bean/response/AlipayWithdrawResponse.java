package com.quaberel.xigua.common.bean.response;

/**
 * The reply to an Alipay withdrawal; only its errcode and errstr are read.
 */
public class AlipayWithdrawResponse extends BaseBean {
}
