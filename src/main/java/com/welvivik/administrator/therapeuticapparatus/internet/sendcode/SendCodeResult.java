/*
 * JsonResult holding the code and content of a verification-code reply, each readable and writable
 * through a getter and setter.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.sendcode;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 验证码请求的结果
 */
public class SendCodeResult implements JsonResult {
    private String code;
    private String content;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
