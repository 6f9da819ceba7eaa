package com.quaberel.xigua.common.bean.event;

/**
 * Posted when the user signs in or out; receivers read the state from MyApplication.
 */
public class LoginEvent {
}
