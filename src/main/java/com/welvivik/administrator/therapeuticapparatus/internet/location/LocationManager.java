/*
 * Sends a location lookup to the address endpoint through the shared HttpUtil, passing the method
 * name and a JSON body with a single Value field; the reply goes to the given callback.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.location;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager {

    /**
     * 获取省 (GetProvince) 或某省的城市 (GetCity, value 为省编号)
     */
    public void getLocation(String method, String value, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("Value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.ADDRESS_URL_INTERNET, method, object, onHttpResult);
    }
}
