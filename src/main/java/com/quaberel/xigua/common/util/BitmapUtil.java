/*
 * Turns views and image files into bitmaps, and bitmaps into JPEG bytes or files. decodeSampled is
 * the shared first step: it reads only the bounds, picks a power-of-two sample size, then decodes.
 * decodeFileWithSize scales that result to an exact size, while decodeFileFor750Wide scales down
 * only past 750 pixels. saveToXiguaDir writes into the folder that CacheUtils also sizes and
 * clears.
 */
package com.quaberel.xigua.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * JPEG bytes at the given quality, as WeChat takes thumbnails.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Compression has already copied the pixels into output, so recycling here still leaves
        // the returned bytes intact.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static Bitmap drawViewToBitmap(View view) {
        return drawView(view, Bitmap.Config.ARGB_8888);
    }

    /**
     * ARGB_4444 keeps two bytes a pixel against four for ARGB_8888, at the cost of colour depth.
     */
    public static Bitmap captureViewArgb4444(View view) {
        return drawView(view, Bitmap.Config.ARGB_4444);
    }

    private static Bitmap drawView(View view, Bitmap.Config config) {
        // The view must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap compressAndDownscale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleBitmapBy(Bitmap bitmap, float scaleX, float scaleY, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself when nothing changes, as at scale 1 and 1;
        // recycling it then would kill the returned bitmap.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // A zero angle or a null bitmap is returned as is, without a copy.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The clockwise rotation that the photo's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int readExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, missing, flipped and transposed orientations all count as 0, as does an
                // unreadable file below.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes at the power-of-two sample size that keeps the image at least the given size.
     */
    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves while the next halving still reaches both targets. For a 3000 by 2000 file and
        // target 750 by 1: 1500 by 1000 fits, so 2; 750 by 500 fits, so 4; 375 falls short, so 4
        // is kept. A zero or negative target leaves 1, a full decode.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFileWithSize(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        // Without a positive size, the full decode comes back unscaled.
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }

    /**
     * Ad images are laid out on a 750 pixel wide design.
     */
    public static Bitmap decodeFileFor750Wide(String path) {
        Bitmap bitmap = decodeSampled(path, 750, 1);
        if (bitmap == null || bitmap.getWidth() <= 750) {
            return bitmap;
        }
        // E.g. a 1600-wide file samples at 2 to 800 wide, then scales by 750/800 to 750; both axes
        // share the factor, so the aspect ratio holds.
        return scaleBitmapBy(bitmap, 750f / bitmap.getWidth(), 750f / bitmap.getWidth(), true);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        // The parent folders are made first so FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static File xiguaDir(Context context) {
        return context.getExternalFilesDir("xigua");
    }

    /**
     * Saves a PNG named by the time into the app's own picture folder.
     */
    public static File saveToXiguaDir(Context context, Bitmap bitmap) {
        // The file is returned whatever saveBitmapToFile reports.
        File file = new File(xiguaDir(context), System.currentTimeMillis() + ".png");
        saveBitmapToFile(bitmap, 100, file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
        return file;
    }
}
