package com.welvivik.administrator.therapeuticapparatus.update.http;

/**
 * 返回数据解析
 */

public interface JsonResult {
}
