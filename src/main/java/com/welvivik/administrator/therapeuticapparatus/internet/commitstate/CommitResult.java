/*
 * Holds the code and content of a commit-state reply as a JsonResult; it offers setters only, so
 * neither value can be read back through this class.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.commitstate;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 提交状态记录的结果
 */
public class CommitResult implements JsonResult {
    private String code;
    private String content;

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
