/*
 * Requests share information for one user by posting a JSON body with only a UserID field, under
 * the given method name, to the base endpoint through the shared HttpUtil; the reply goes to the
 * callback.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.share;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    /**
     * 获取分享信息
     */
    public void getShareInfo(String method, String userId, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }
}
