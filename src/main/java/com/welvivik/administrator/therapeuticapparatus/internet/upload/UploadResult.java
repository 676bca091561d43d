/*
 * JsonResult for an avatar upload reply, with code and content kept as plain strings behind
 * getters and setters; content stays null until setContent is called.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.upload;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 上传头像的结果, content 为图片地址
 */
public class UploadResult implements JsonResult {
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
