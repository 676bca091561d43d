/*
 * JsonResult pairing the reply code with a Share, both plain fields behind getters and setters;
 * getShare returns null until setShare has been called.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.share;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.model.Share;

/**
 * 分享信息
 */
public class ShareResult implements JsonResult {
    private String code;
    private Share mShare;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Share getShare() {
        return mShare;
    }

    public void setShare(Share share) {
        mShare = share;
    }
}
