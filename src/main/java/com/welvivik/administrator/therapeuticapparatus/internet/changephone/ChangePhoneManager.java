/*
 * Sends a request to change a user's phone number. The user ID, code and new phone number go into
 * one JSON object inside an array, which is URL-encoded into the "value" field. HttpUtil then
 * posts it with the given method name to the internet URL, and the callback reports the outcome.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.changephone;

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

public class ChangePhoneManager {

    /**
     * 修改手机号码
     */
    public void changePhone(String method , String userId , String newPhone , String code , OnHttpResult onHttpResult){
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("UserID" , userId);
            object.put("Code" , code);
            object.put("NewPhone" , newPhone);
            // If a put throws, the object is never added and the empty array "[]" is sent instead.
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method" , method));
        try {
            // The JSON is percent-encoded here, and the form entity in doPost encodes the pair
            // again, so the value reaches the server encoded twice; Java always supports UTF-8, so
            // this catch does not fire in practice.
            String content = URLEncoder.encode(array.toString() , "UTF-8");
            params.add(new BasicNameValuePair("value" , content));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPost(Config.BASE_URL_INTERNET , params , onHttpResult);
    }
}
