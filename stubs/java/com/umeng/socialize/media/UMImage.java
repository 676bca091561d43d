// Stand-in for the Umeng share SDK's UMImage: an image (possibly null) to share. writePng() is the one
// bitmap-to-file helper, also used by the WeChat stand-in.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage {
    private final Context context;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Writes the bitmap as PNG into the external cache dir (else the cache dir) and returns its file
     * Uri, or null when there is no bitmap.
     */
    public Uri writePng() throws IOException {
        if (bitmap == null) return null;
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        File file = new File(dir, "share_image.png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG not written");
        }
        return Uri.fromFile(file);
    }
}
