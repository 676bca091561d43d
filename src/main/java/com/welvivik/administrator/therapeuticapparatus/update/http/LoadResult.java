package com.welvivik.administrator.therapeuticapparatus.update.http;

/**
 * 下载数据解析
 */

public class LoadResult implements JsonResult {
}
