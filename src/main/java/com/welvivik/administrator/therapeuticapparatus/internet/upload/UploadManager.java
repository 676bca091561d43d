/*
 * Uploads an avatar by posting UserID, PicturePath and the encoded image in Picture to the base
 * endpoint through the shared HttpUtil under the given method name. The whole image string sits in
 * the JSON body, so the image size sets the request size.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.upload;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    /**
     * 上传头像, image 为图片的 Base64 字符串
     */
    public void uploadIcon(String method, String userId, String picPath, String image, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            object.put("PicturePath", picPath);
            object.put("Picture", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }
}
