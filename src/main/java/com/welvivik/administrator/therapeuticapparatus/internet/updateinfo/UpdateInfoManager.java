/*
 * Posts the editable profile fields of a User to the base endpoint through the shared HttpUtil
 * under the given method name, with the reply going to the callback. Ten fields are sent; tel, pw,
 * registerTime, status and the login flags stay out of the body.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.updateinfo;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoManager {

    /**
     * 修改用户基本信息
     */
    public void updateInfo(String method, User user, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", user.getUserId());
            object.put("Name", user.getName());
            object.put("NickName", user.getNickName());
            object.put("Sex", user.getSex());
            // Age and Weight go as strings: age 30 becomes "30", weight 65.5f becomes "65.5" and
            // 65f becomes "65.0".
            object.put("Age", user.getAge() + "");
            object.put("Weight", user.getWeight() + "");
            object.put("Country", user.getCountry());
            object.put("Province", user.getProvince());
            object.put("City", user.getCity());
            object.put("PicturePath", user.getPicPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }
}
