/*
 * Encodes a bitmap as JPEG at quality 100 and returns the bytes as Base64 text, through a lazily
 * created singleton that holds no state.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64 字符串 (JPEG)
 */
public class BitmapToStringUtil {
    private static BitmapToStringUtil ourInstance = null;

    public static BitmapToStringUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new BitmapToStringUtil();
        }
        return ourInstance;
    }

    private BitmapToStringUtil() {
    }

    public String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // Base64.DEFAULT breaks long output into lines, so the receiver must accept line breaks.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
