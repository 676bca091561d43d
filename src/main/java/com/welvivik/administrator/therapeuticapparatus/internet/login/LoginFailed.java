/*
 * JsonResult carrying the code and content of a failed login, both set once in the constructor.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.login;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 登录失败, 带回服务器的说明
 */
public class LoginFailed implements JsonResult {
    private String code;
    private String content;

    public LoginFailed(String code, String content) {
        this.code = code;
        this.content = content;
    }
}
