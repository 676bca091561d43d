/*
 * Renders the window of the Activity last passed to getInstance into a bitmap and writes it as a
 * PNG to screenshot.png in that Activity's cache directory. The file name is fixed, so each call
 * replaces the previous file.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: 把当前窗口保存为图片
 */
public class ScreenShotUtil {
    private Activity mActivity;
    private static ScreenShotUtil ourInstance = null;

    /**
     * 每次调用都换成传入的 Activity, 截的是它的窗口
     */
    public static ScreenShotUtil getInstance(Activity activity) {
        if (ourInstance == null) {
            ourInstance = new ScreenShotUtil();
        }
        ourInstance.mActivity = activity;
        return ourInstance;
    }

    private ScreenShotUtil() {
    }

    /**
     * 返回保存的 PNG 路径, 失败时为 null
     */
    public String screenShot() {
        View view = mActivity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height; a view that has not been laid out yet gives a blank image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(mActivity.getCacheDir(), "screenshot.png");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
