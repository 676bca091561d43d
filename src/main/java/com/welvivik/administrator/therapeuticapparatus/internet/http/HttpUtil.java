/*
 * Runs server requests off the UI thread and hands each reply to an OnHttpResult. doGet and doPost
 * wrap the request in a new HttpTask, an AsyncTask; doPostValue first builds the method/value pair
 * that doPost then form-encodes. The task runs the request, reads a 200 body, fires onDecode on
 * the UI thread and calls parser on the worker thread. onPostExecute then calls onSucceed with a
 * non-null result, or onFailed with mError.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.http;

import android.os.AsyncTask;
import android.util.Log;

import com.welvivik.administrator.therapeuticapparatus.update.http.HttpClientFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装的服务器连接工具
 */
public class HttpUtil {

    /**
     * Status of the most recent response, written by whichever HttpTask ran last, because HttpTask
     * is an inner class; it is reset to 0 once a 200 body is read.
     */
    private int code;

    private HttpUtil() {}

    private static HttpUtil ourInstance = null;

    /**
     * Creates the one shared instance lazily on the first call.
     */
    public static HttpUtil getInstance(){
        if (ourInstance == null)
            ourInstance = new HttpUtil();
        return ourInstance;
    }

    /**
     * 使用Get 方式向服务器连接
     */
    public void doGet(String url , OnHttpResult onHttpResult){
        HttpGet httpGet = new HttpGet(url);
        HttpTask task = new HttpTask(onHttpResult);
        // AsyncTask.execute must be called on the UI thread, and a task instance runs only once,
        // so each request gets a new task.
        task.execute(httpGet);
    }


    /**
     * 使用Post 方式向服务器连接
     */
    public void doPost(String url , ArrayList<BasicNameValuePair> params , OnHttpResult onHttpResult){
        HttpPost httpPost = new HttpPost(url);
        try {
            // If the form entity cannot be built, no task starts and the callback is never
            // invoked.
            HttpEntity entity = new UrlEncodedFormEntity(params);
            httpPost.setEntity(entity);
            HttpTask task = new HttpTask(onHttpResult);
            task.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 method 和 value (只含 object 的 JSON 数组, URL 编码) 两个参数 Post
     */
    public void doPostValue(String url , String method , JSONObject object , OnHttpResult onHttpResult){
        JSONArray array = new JSONArray();
        array.put(object);
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method" , method));
        try {
            params.add(new BasicNameValuePair("value" , URLEncoder.encode(array.toString() , "UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        doPost(url , params , onHttpResult);
    }

    class HttpTask extends AsyncTask<HttpUriRequest ,Void , JsonResult>{

        private OnHttpResult mOnHttpResult;
        /**
         * Default text for onFailed; only the two timeout catches replace it, so a non-200 status,
         * any other IOException, or a null from parser all report this message.
         */
        private String mError = "操作失败，请检查网络连通性";
        HttpClient mClient;

        HttpTask(OnHttpResult onHttpResult) {
            mClient = HttpClientFactory.createClient();
            mOnHttpResult = onHttpResult;
        }

        @Override
        protected JsonResult doInBackground(HttpUriRequest... params) {
            try {
                HttpResponse response = mClient.execute(params[0]);
                code = response.getStatusLine().getStatusCode();
                if (code == 200){
                    String result = EntityUtils.toString(response.getEntity() , "UTF-8");
                    // Triggers onProgressUpdate, so onDecode reaches the UI thread before parsing
                    // starts on this thread.
                    publishProgress();
                    code = 0;
                    return mOnHttpResult.parser(result);
                }else{
                    // Any status other than 200, for example 404, aborts the request and returns
                    // null, which leads to onFailed with the default message.
                    params[0].abort();
                    return null;
                }
            }catch (ConnectTimeoutException e){
                // Both timeout exceptions are subclasses of IOException, so they must be caught
                // before the IOException clause.
                mError = "网络连接超时";
                Log.d("test" , "连接超时");
            } catch (SocketTimeoutException e){
                mError = "响应超时";
                Log.d("test" , "响应超时");
            } catch (IOException e){
                Log.d("test" , "e----------------->" + e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            mOnHttpResult.onDecode();
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(JsonResult jsonResult) {
            super.onPostExecute(jsonResult);
            if(jsonResult==null)
                mOnHttpResult.onFailed(mError);
            else
                mOnHttpResult.onSucceed(jsonResult);
        }


    }
}
