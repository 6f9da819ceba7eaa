/*
 * Stand-in for Umeng share (not served): the platforms that the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA
}
