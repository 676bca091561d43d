/*
 * Uploads the phone's device details. The code, model, system version, system name and operator
 * from MyDevice are put into one JSON object, which is wrapped in a one-element array and
 * URL-encoded as the "value" field. It is posted with the given method name through HttpUtil, and
 * the JSON is logged once the parameters are built.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.device;

import android.util.Log;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.model.MyDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * 上传设备信息
     */
    public void commitDevice(String method , MyDevice myDevice , final OnHttpResult onHttpResult){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // The keys differ from the getter names: getModel goes out as PhoneCode and getCode as
            // DeviceCode; with org.json, a null from any getter drops that key.
            object.put("DeviceCode" , myDevice.getCode());
            object.put("PhoneCode" , myDevice.getModel());
            object.put("PhoneSystemVersion" , myDevice.getSystemVersion());
            object.put("PhoneSystem" , myDevice.getSystem());
            object.put("PhoneOperator", myDevice.getOperator());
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

        // Logs the JSON before encoding, after params are complete but before the request is
        // queued.
        Log.d("test" , "array--------------------->" + array.toString());
        HttpUtil.getInstance().doPost(Config.BASE_URL_INTERNET , params , onHttpResult);
    }
}
