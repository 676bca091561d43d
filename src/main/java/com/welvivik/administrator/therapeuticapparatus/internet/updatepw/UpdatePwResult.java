/*
 * JsonResult for a password-change reply; its code can be read back, while content has a setter
 * but no getter.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.updatepw;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 修改密码的结果
 */
public class UpdatePwResult implements JsonResult {
    private String code;
    private String content;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
