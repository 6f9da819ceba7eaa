/*
 * Subclasses the JPush message receiver without overriding anything, so only the inherited
 * behavior applies.
 */
package com.quaberel.xigua.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushReceiver extends JPushMessageReceiver {
}
