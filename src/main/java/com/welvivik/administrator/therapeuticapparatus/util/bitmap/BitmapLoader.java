/*
 * Loads bitmaps by URL through three tiers: an in-memory map of soft references, a JPEG file in
 * the app cache directory named by the MD5 hex of the URL, and an HTTP GET run on an AsyncTask.
 * bitmapLoader starts at memory; each miss falls through to the next tier, and a hit on any tier
 * hands the bitmap to the listener. Memory and file hits call the listener synchronously on the
 * calling thread, while a downloaded bitmap is delivered in onPostExecute and then written to both
 * caches. A failed download calls no listener.
 */
package com.welvivik.administrator.therapeuticapparatus.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvivik.administrator.therapeuticapparatus.update.http.HttpClientFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class BitmapLoader {
    /**
     * Soft references let the garbage collector reclaim cached bitmaps under memory pressure; a
     * cleared entry stays in the map with a null referent.
     */
    private HashMap<String, SoftReference<Bitmap>> mSoftReferenceHashMap;
    private Context context;
    private static BitmapLoader ourInstance = null;

    /**
     * The Context and cache map come from the first call and are kept for as long as the instance
     * lives.
     */
    public static BitmapLoader getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BitmapLoader(context);
        }
        return ourInstance;
    }

    private BitmapLoader(Context context) {
        this.context = context;

        mSoftReferenceHashMap = new HashMap<String, SoftReference<Bitmap>>();
    }

    public void bitmapLoader(String url, LoaderFinishListener loaderFinishListener) {
        loaderFromMem(url, loaderFinishListener);
    }

    private void loaderFromNet(String url, LoaderFinishListener loaderFinishListener) {
        // The URL goes both to the constructor, so onPostExecute can cache under it, and to
        // execute, where doInBackground reads it as params[0].
        new NetWorkTask(loaderFinishListener, url).execute(url);
    }

    private void loaderFromFile(String url, LoaderFinishListener loaderFinishListener) {
        File file = new File(context.getCacheDir(), getFileNameFromUrl(url));
        Bitmap bitmap = null;
        // decodeFile returns null for a file it cannot decode, and that case is handled like a
        // missing file.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        // After either branch the result goes into the memory map, so a file miss stores a soft
        // reference to null; the next memory lookup finds the key, gets null and falls back to the
        // file again.
        if (bitmap != null) {
            // 图片从本地文件中获取到；
            loaderFinishListener.onLoadFinish(bitmap);
        } else {
            // 本地文件中没有图片，从网络上获取；
            loaderFromNet(url, loaderFinishListener);
        }
        // 将从文件中获取到的图片存放到内存中；
        saveToMem(url, bitmap);
    }

    private void loaderFromMem(String url, LoaderFinishListener loaderFinishListener) {
        if (mSoftReferenceHashMap.containsKey(url)) {
            SoftReference<Bitmap> softReference = mSoftReferenceHashMap.get(url);
            // The referent is null once the collector has cleared it, and then the file tier is
            // tried.
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                // 图片从内存中获取到；
                loaderFinishListener.onLoadFinish(bitmap);
            } else {
                // 内存中没有图片，从本地文件中获取；
                loaderFromFile(url, loaderFinishListener);
            }
        } else {
            loaderFromFile(url, loaderFinishListener);
        }
    }

    private void saveToMem(String url, Bitmap bitmap) {
        // Any earlier entry for the same URL is replaced.
        mSoftReferenceHashMap.put(url, new SoftReference<Bitmap>(bitmap));
    }

    private void saveToFile(String url, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        // This uses the same cache file name as loaderFromFile, so a downloaded image is found on
        // disk after a memory miss.
        File file = new File(context.getCacheDir(), getFileNameFromUrl(url));

        try {
            outputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the image is saved as JPEG whatever format
            // was downloaded, so transparency is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flush and close each have their own catch, so a failed flush still lets the stream
            // be closed.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getFileNameFromUrl(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, and single-digit results
                // get a leading zero, so each of the 16 bytes becomes two hex characters; byte -1
                // gives "ff" and byte 10 gives "0a", and the name is always 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    builder.append("0").append(temp);
                } else {
                    builder.append(temp);
                }
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 implementation is available.
        return null;
    }


    class NetWorkTask extends AsyncTask<String, Void, Bitmap> {
        private LoaderFinishListener loaderFinishListener;
        private String url;

        public NetWorkTask(LoaderFinishListener loaderFinishListener, String url) {
            this.loaderFinishListener = loaderFinishListener;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                HttpGet get = new HttpGet(params[0]);
                HttpClient client = HttpClientFactory.createClient();
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 is decoded; any other status leaves the bitmap null, so
                // onPostExecute calls no listener.
                if (statusCode == 200) {
                    InputStream content = response.getEntity().getContent();
                    bitmap = BitmapFactory.decodeStream(content);
                }
                // Consuming the entity releases its content whether or not it was decoded.
                EntityUtils.consume(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask runs this on the main thread; the listener is called before the caches are
            // written, so delivery does not wait for the JPEG write.
            if (bitmap != null) {
                // 调用回调函数；
                loaderFinishListener.onLoadFinish(bitmap);

                // 将从网络上获取到的图片，缓存到本地文件夹中；
                saveToFile(url, bitmap);

                // 将从网络上获取到的图片，缓存到内存中；
                saveToMem(url, bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

}
