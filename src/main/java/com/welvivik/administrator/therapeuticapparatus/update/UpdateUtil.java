/*
 * Update helper that posts a version query, compares version strings, probes a download's size and
 * downloads a package file. Each network call runs in its own AsyncTask, whose callbacks report to
 * a handler on the UI thread. One shared instance is kept, built from the first Context it
 * receives. The size field is shared by the size probe and the download, so whichever ran last
 * decides what later reads see. Check-update and download results reach the handler as JsonResult
 * objects, and a null result becomes onFailed("").
 */
package com.welvivik.administrator.therapeuticapparatus.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.welvivik.administrator.therapeuticapparatus.update.http.HttpClientFactory;
import com.welvivik.administrator.therapeuticapparatus.update.http.HttpHandler;
import com.welvivik.administrator.therapeuticapparatus.update.http.JsonResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UpdateUtil {
    private Context mContext;

    /**
     * Created lazily by getInstance. Later calls reuse it and ignore the context they pass.
     */
    private static UpdateUtil ourInstance = null;

    /**
     * Content length from the latest size probe or download. It stays 0 until one of them sets it,
     * and HttpEntity reports a negative value when the server sends no length.
     */
    private long size = 0;

    /**
     * get instance
     * @return
     */
    public static UpdateUtil getInstance(Context context) {
        // The first caller's context is kept for the life of the process, so getLocalVersion
        // always queries that context's package.
        if (ourInstance == null){
            ourInstance = new UpdateUtil(context);
        }

        return ourInstance;
    }

    /**
     * private constructor
     */
    private UpdateUtil(Context context){
        mContext = context;
    }


    /**
     * 获取文件大小
     * @param appUrl
     * @param handler
     */
    public void getSize(String appUrl, SizeHandler handler){

        HttpGet httpGet = new HttpGet(appUrl);
        // Only the headers matter here. SizeTask reads the length, aborts without reading the
        // body, and then calls handler.onGetSize on the UI thread.
        new SizeTask(handler).execute(httpGet);
    }


    /**
     * 检查更新
     *
     * @param paras   参数列表
     * @param handler http事件处理类
     */
    public void checkUpdate(ArrayList<BasicNameValuePair> paras, String method, HttpHandler handler) {

        HttpPost httpPost = new HttpPost("http://update.example/Info/Version.aspx?");
        HttpEntity entityParas = null;
        try {
            // The pairs become a form-urlencoded body such as method=X&deviceType=Y. If encoding
            // fails, the entity stays null and the post is still sent without a body.
            entityParas = new UrlEncodedFormEntity(paras);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entityParas);
        // HttpTask posts onDecode to the UI thread, runs parser in the background, and finishes
        // with onSucceed or onFailed.
        new HttpTask(handler).execute(httpPost);
    }


    /**
     * 获取当前程序版本号
     *
     * @return
     */
    public String getLocalVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = mContext.getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = null;
        try {
            // Flags of 0 request only basic package info, which includes versionName.
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A lookup failure yields the fixed fallback text instead of null, so callers always get a
        // string.
        return packInfo != null ? packInfo.versionName : "版本号未知";
    }


    /**
     * 判断是否需要更新
     *
     * @param serverVersion 服务器版本号
     * @return
     */
    public boolean isNeedUpdate(String serverVersion) {
        String loVersion = getLocalVersion();
        // Any difference counts, not only a newer number. A server "1.0" against a local "1.1"
        // returns true, as does any server value when the local version is the fallback text.
        // serverVersion must not be null.
        return !serverVersion.equals(loVersion);
    }


    public void loadFile(String appUrl, HttpHandler handler){

        HttpGet httpGet = new HttpGet(appUrl);
        // LoadTask writes the body to Update.apk on external storage and reports progress through
        // onLoading.
        new LoadTask(handler).execute(httpGet);
    }





    /**
     * http请求
     */
    class HttpTask extends AsyncTask<HttpUriRequest, Void, JsonResult> {

        /**
         * Used on the background thread for parser and on the UI thread for onDecode, onSucceed
         * and onFailed.
         */
        private HttpHandler httpHandler;

        HttpTask(HttpHandler handler) {
            httpHandler = handler;
        }

        @Override
        protected JsonResult doInBackground(HttpUriRequest... httpUriRequests) {
            JsonResult jsonResult = null;

            // 创建客户端对象
            HttpClient httpClient = HttpClientFactory.createClient();
            try {
                // Each request gets a fresh client from HttpClientFactory, and only the first
                // request passed to execute is sent.
                HttpResponse httpResponse = httpClient.execute(httpUriRequests[0]);

                // 如果状态码为200，获取json字符串
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // The whole body is read as UTF-8 text before parsing.
                    String info = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                    // Posts onDecode to the UI thread, signalling that the body has arrived and
                    // parsing is starting.
                    publishProgress();

                    Log.d("update", "--------------->info" + info);
                    // The handler turns the text into a JsonResult. A null return ends as
                    // onFailed.
                    jsonResult = httpHandler.parser(info);
                } else {
                    // 释放
                    httpUriRequests[0].abort();
                }

            } catch (IOException e) {
                // Network errors also leave the result null.
                e.printStackTrace();
            }

            return jsonResult;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            if (httpHandler != null) {
                httpHandler.onDecode();
            }
        }

        @Override
        protected void onPostExecute(JsonResult jsonResult) {
            super.onPostExecute(jsonResult);

            // 表示拿到的数据为空
            if (jsonResult == null) {
                if (httpHandler != null) {
                    httpHandler.onFailed("");
                }

            } else {
                // A non-null result could only come from httpHandler.parser, so the handler exists
                // here.
                httpHandler.onSucceed(jsonResult);
            }
        }
    }


    /**
     * 请求大小
     */
    class SizeTask extends AsyncTask<HttpUriRequest, Void, Void> {

        private SizeHandler handler;

        SizeTask(SizeHandler handler) {
            this.handler = handler;
        }

        @Override
        protected Void doInBackground(HttpUriRequest... httpUriRequests) {


            HttpClient httpClient = HttpClientFactory.createClient();
            try {
                // 执行请求
                HttpResponse httpResponse = httpClient.execute(httpUriRequests[0]);

                HttpEntity entity = httpResponse.getEntity();

                // Content-Length is taken from the headers only, and a negative value means the
                // server sent none.
                size = entity.getContentLength();
                // Aborting closes the connection without reading the body.
                httpUriRequests[0].abort();

            } catch (IOException e) {
                // On failure, size keeps whatever the previous probe or download stored.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (handler != null) {
                // Runs on the UI thread and reports the shared size field, which is 0 if a first
                // call failed.
                handler.onGetSize(size);
            }
        }
    }


    /**
     * 文件下载请求
     */
    class LoadTask extends AsyncTask<HttpUriRequest, Void, JsonResult>{
        /**
         * Bytes written so far in this download. It is reset to 0 before the copy loop and
         * compared with size in onProgressUpdate.
         */
        private long progress = 0;

        private HttpHandler httpHandler;
        LoadTask(HttpHandler handler) {
            httpHandler = handler;
        }

        @Override
        protected JsonResult doInBackground(HttpUriRequest... httpUriRequests) {
            HttpClient httpClient = HttpClientFactory.createClient();

            UpdateResult result = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try{
                // 执行请求
                HttpResponse httpResponse = httpClient.execute(httpUriRequests[0]);
                HttpEntity httpEntity = httpResponse.getEntity();
                // Stored before the status check, so even a skipped download updates the shared
                // size.
                size = httpEntity.getContentLength();
                inputStream = httpEntity.getContent();

                // The copy runs only for a 200 response with a body while external storage is
                // mounted. Otherwise the result stays null and the handler gets onFailed.
                if (httpResponse.getStatusLine().getStatusCode() == 200 && inputStream != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Every download writes to the same Update.apk in the root of external
                    // storage, replacing any earlier copy.
                    File file = new File(Environment.getExternalStorageDirectory(), "Update.apk");
                    fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int length = 0;


                    progress = 0;

                    // read returns up to 1024 bytes per pass and -1 at end of stream. With full
                    // reads, a 2500-byte file writes 1024, 1024 and then 452 bytes, so progress
                    // goes 1024, 2048, 2500.
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);

                        progress += length;

                        Log.d("update", "进度" + progress);

                        // Each chunk triggers one onProgressUpdate on the UI thread.
                        publishProgress();

                    }

                    // The loop ends only when read returns -1, so this branch returns an
                    // UpdateResult with all fields null as the success marker. The finally block
                    // still closes both streams.
                    if (length == -1) {
                        result = new UpdateResult();
                        return result;
                    }

                    fileOutputStream.flush();

                }


            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                // Closing in finally releases the streams on success, on the early return and
                // after an IOException.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached with null when the copy was skipped or an IOException occurred.
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // i is a local reset on every call, so it is 0 or 1 and the check below passes
            // whenever a handler is set. onLoading therefore gets the byte count after every
            // chunk, including the last one, where progress equals size.
            int i = 0;
            if (progress == size)
                i++;

            if (httpHandler != null && i < 2) {
                httpHandler.onLoading(progress);
            }
        }

        @Override
        protected void onPostExecute(JsonResult jsonResult) {
            super.onPostExecute(jsonResult);

            // onSucceed receives the empty UpdateResult marker, and onFailed an empty message.
            if (httpHandler != null) {
                if (jsonResult == null)
                    httpHandler.onFailed("");
                else
                    httpHandler.onSucceed(jsonResult);
            }
        }
    }



}
