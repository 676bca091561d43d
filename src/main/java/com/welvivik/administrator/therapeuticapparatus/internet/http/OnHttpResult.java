/*
 * Callbacks for HttpUtil: parser runs on the worker thread, and the other methods run on the UI
 * thread.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.http;

/**
 * 处理服务器返回的消息
 */
public interface OnHttpResult {

    /**
     * 解析服务器返回的结果
     */
    public JsonResult parser(String result);

    /**
     * 处理服务器返回的结果
     */
    public void onSucceed(JsonResult jsonResult);

    /**
     * 连接失败的处理
     */
    void onFailed(String message);

    /**
     * Called once a 200 body has been read, before parser runs.
     */
    void onDecode();
}
