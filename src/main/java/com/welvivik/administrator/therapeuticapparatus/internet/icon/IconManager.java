/*
 * Requests the icon path list. A fixed one-field JSON object is wrapped in an array, URL-encoded
 * as "value" and posted with the given method name to the internet URL through HttpUtil. The
 * callback's parser turns the reply into a result.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.icon;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像管理
 */
public class IconManager {
    /**
     * 获取头像路径
     */
    public void getIcon(String method , OnHttpResult onHttpResult){
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        JSONObject object = new JSONObject();
        try {
            // The payload is the constant {"icon":"icon"}, so every call sends the same value and
            // only method varies.
            object.put("icon" , "icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        params.add(new BasicNameValuePair("method" , method));
        try {
            String content = URLEncoder.encode(array.toString() , "UTF-8");
            params.add(new BasicNameValuePair("value" , content));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().doPost(Config.BASE_URL_INTERNET , params , onHttpResult);
    }
}
