/*
 * Plain holder for a default avatar: url, description and type strings plus the decoded Bitmap
 * that IconAdapter draws. The bitmap is set apart from the url, so a url can be present while
 * getIcon still returns null.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

import android.graphics.Bitmap;

/**
 * 默认头像
 */
public class Icon {
    private String url;
    private String describe;
    private String type;
    private Bitmap icon;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
