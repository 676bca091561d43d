/*
 * Builds a new Apache DefaultHttpClient on every call, so callers never share a client instance.
 */
package com.welvivik.administrator.therapeuticapparatus.update.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Network请求构建工厂
 */

public class HttpClientFactory {
    public static HttpClient createClient(){
        return new DefaultHttpClient();
    }
}
