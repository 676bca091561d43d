/*
 * Holds a server reply about icon paths: a code string and a list of Icon entries, filled through
 * the constructor or the setters.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.icon;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.model.Icon;

import java.util.ArrayList;

/**
 * 从服务器请求的头像路径
 */
public class IconResult implements JsonResult {
    private String code;
    private ArrayList<Icon> mIcons;

    public IconResult() {
    }

    /**
     * Keeps a reference to the given list, not a copy, so later changes the caller makes to that
     * list show up here.
     */
    public IconResult(String code, ArrayList<Icon> icons) {
        this.code = code;
        mIcons = icons;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Icon> getIcons() {
        return mIcons;
    }

    public void setIcons(ArrayList<Icon> icons) {
        mIcons = icons;
    }
}
