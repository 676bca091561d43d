package com.welvivik.administrator.therapeuticapparatus.internet.http;

/**
 * 解析服务器返回的消息result
 */
public interface JsonResult {
}
