/*
 * JsonResult for a profile-update reply holding a code and content; it has setters only, so
 * neither value can be read back through this class.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.updateinfo;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 修改用户信息的结果
 */
public class UpdateInfoResult implements JsonResult {
    private String code;
    private String content;

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
