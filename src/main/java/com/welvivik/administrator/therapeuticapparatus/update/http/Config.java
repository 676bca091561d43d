/*
 * Holds three string constants: one query-string URL, stored twice under two names, and one method
 * name.
 */
package com.welvivik.administrator.therapeuticapparatus.update.http;

public class Config {
    //公共URL
    public static final String BASE_URL = "http://service.updates.example/Info/Version.aspx?";

    //版本更新URL

    public static final String UPDATE_URL = "http://service.updates.example/Info/Version.aspx?";

    //版本更新方法
    public static final String UPDATE_METHOD = "Version_GetVersion";
}
