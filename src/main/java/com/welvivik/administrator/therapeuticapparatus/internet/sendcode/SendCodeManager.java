/*
 * Posts verification-code requests to the base endpoint through the shared HttpUtil with a JSON
 * body of Tel and Type. sendCodeEncrypt reuses sendCode but first replaces the value with its MD5
 * digest in lowercase hex, so the Tel field then holds a 32-character hash instead of a phone
 * number.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.sendcode;

import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.HttpUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码: 先用手机号取口令 (type "1"), 再发送 手机号+口令 的 MD5 (type "0") 取验证码
 */
public class SendCodeManager {

    public void sendCode(String method, String tel, String type, OnHttpResult onHttpResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("Tel", tel);
            object.put("Type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().doPostValue(Config.BASE_URL_INTERNET, method, object, onHttpResult);
    }

    public void sendCodeEncrypt(String method, String value, String type, OnHttpResult onHttpResult) {
        // The hashed value goes out in the Tel field; the type is passed through unchanged.
        sendCode(method, md5(value), type, onHttpResult);
    }

    /**
     * Hex-encodes the MD5 digest of the UTF-8 bytes, two characters per byte; b & 0xff turns a
     * byte such as -1 into 255, printed as ff. If either exception is thrown, nothing has been
     * appended and an empty string is returned.
     */
    private String md5(String value) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
