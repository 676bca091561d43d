/*
 * Builds the form parameters for a version query, namely the method name and the device type, and
 * hands them to the shared UpdateUtil instance. The answer arrives asynchronously through the
 * given HttpHandler.
 */
package com.welvivik.administrator.therapeuticapparatus.update;

import android.content.Context;

import com.welvivik.administrator.therapeuticapparatus.update.http.HttpHandler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UpdateManager {

    /**
     * 检查更新
     *
     * @param context
     * @param deviceType
     * @param method
     * @param handler
     */
    public void checkUpdate(Context context, String deviceType, String method, HttpHandler handler) {
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("method", method));
        paras.add(new BasicNameValuePair("deviceType", deviceType));
        // If this is the first call, the context passed here becomes the one UpdateUtil keeps.
        UpdateUtil.getInstance(context).checkUpdate(paras, method, handler);
    }

}
