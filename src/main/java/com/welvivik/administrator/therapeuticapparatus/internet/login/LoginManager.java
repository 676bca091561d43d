/*
 * Builds the login request body and posts it, under the given method name, to the base endpoint
 * through the shared HttpUtil, with the reply going to the callback. Tel, Code, the three location
 * strings and IP are sent exactly as passed.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.login;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * 用户登录; PHONE 时 tel/code 为手机号和验证码, USER 时为用户名和密码
     */
    public void login(String method, String tel, String code, LoginType type, String country, String province,
                      String city, String ip, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("Tel", tel);
            object.put("Code", code);
            // Only PHONE is sent as "0"; USER and a null type both become "1".
            object.put("Type", type == LoginType.PHONE ? "0" : "1");
            object.put("Country", country);
            object.put("Province", province);
            object.put("City", city);
            object.put("IP", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }
}
