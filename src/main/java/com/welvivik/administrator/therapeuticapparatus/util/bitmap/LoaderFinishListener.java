/*
 * Callback that receives each bitmap BitmapLoader resolves, never a null one.
 */
package com.welvivik.administrator.therapeuticapparatus.util.bitmap;

import android.graphics.Bitmap;

// 回调函数；
public interface LoaderFinishListener{
    public void onLoadFinish(Bitmap bitmap);
}
