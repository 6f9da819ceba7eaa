/*
 * Stand-in for Umeng share (not served): an image file to share.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }
}
