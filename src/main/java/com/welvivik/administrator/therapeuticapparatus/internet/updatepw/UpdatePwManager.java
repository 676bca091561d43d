/*
 * Posts a password change for one user, with the old and new passwords put into OldPWD and NewPWD
 * exactly as passed, to the base endpoint through the shared HttpUtil under the given method name;
 * the reply goes to the callback.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.updatepw;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwManager {

    /**
     * 修改密码
     */
    public void updatePw(String method, String userId, String oldPw, String newPw, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            object.put("OldPWD", oldPw);
            object.put("NewPWD", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }
}
