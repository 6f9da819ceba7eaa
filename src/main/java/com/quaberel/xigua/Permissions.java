/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.quaberel.xigua;

public final class Permissions {

	public static final class JPushPermission {
		public static final String JPUSH_MESSAGE = "com.quaberel.xigua.permission.JPUSH_MESSAGE";
	}
}
