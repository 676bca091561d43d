/*
 * JsonResult for a successful login, holding the reply code and the User it carries; both are set
 * only in the constructor and read through getters.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.login;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;

/**
 * 登录成功, 带回用户信息
 */
public class LoginSuccess implements JsonResult {
    private String code;
    private User mResult;

    public LoginSuccess(String code, User result) {
        this.code = code;
        mResult = result;
    }

    public String getCode() {
        return code;
    }

    public User getResult() {
        return mResult;
    }
}
