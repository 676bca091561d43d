/*
 * Posts one device state record. The State's user, device, timing, mode, strength, type, location
 * and IP fields are copied into one JSON object, which is wrapped in a one-element array and
 * URL-encoded as the "value" field. It is sent with the given method name through HttpUtil, whose
 * callback reports the outcome, and the raw JSON and method are logged just before the request is
 * queued.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.commitstate;

import android.util.Log;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.model.State;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitManager {

    /**
     * 提交医疗器械状态记录
     */
    public void commitState(String method , State state , OnHttpResult onHttpResult){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // With org.json, putting a null value removes the key, so any getter here that returns
            // null leaves its field out of the JSON that is sent.
            object.put("UserID" , state.getUser());
            object.put("DeviceNumber" , state.getDeviceName());
            object.put("Time" , state.getTime());
            object.put("Mode" , state.getModel());
            object.put("Strength" , state.getStrength());
            object.put("RecordTime" , state.getRecordTime());
            // Appending "" turns Type and IP into strings, so these two keys are always present; a
            // getter that returns a null reference produces the text "null".
            object.put("Type" , state.getType() + "");
            object.put("UserCountry" , state.getCountry());
            object.put("UserProvince" , state.getProvince());
            object.put("UserCity" , state.getCity());
            object.put("IP" , state.getIp() + "");
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method" , method));
        try {
            String content = URLEncoder.encode(array.toString() , "UTF-8");
            params.add(new BasicNameValuePair("value" , content));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Both log lines show the JSON before URL encoding, under the "test" tag, for every
        // commit.
        Log.d("test" , "value----------------->" + array.toString());
        Log.d("test" , "method----------------->" + method);
        HttpUtil.getInstance().doPost(Config.BASE_URL_INTERNET , params , onHttpResult);
    }
}
