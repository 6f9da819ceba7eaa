/*
 * Reply to a sign-out; it carries only BaseBean's errcode and errstr.
 */
package com.quaberel.xigua.common.bean.response;

public class LogoutResponse extends BaseBean {


}
