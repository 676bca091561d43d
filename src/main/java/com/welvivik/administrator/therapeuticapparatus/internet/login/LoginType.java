package com.welvivik.administrator.therapeuticapparatus.internet.login;

/**
 * 登录方式
 */
public enum LoginType {
    /**
     * 手机号 + 验证码
     */
    PHONE,

    /**
     * 用户名 + 密码
     */
    USER
}
