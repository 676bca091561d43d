package com.welvivik.administrator.therapeuticapparatus.update.http;

/**
 * 返回数据解析处理方法
 */

public interface HttpHandler {
    void onDecode();//数据处理
    /**
     * Its JsonResult return type matches what onSucceed receives.
     */
    JsonResult parser(String json);//数据解析
    void onLoading(long count);//加载中...
    void onSucceed(JsonResult result);//请求成功
    void onFailed(String error);//请求失败
}
