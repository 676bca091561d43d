/*
 * Plain holder for share data: a description, a link, a second link kept as weiboUrl, and an
 * integer goal. The strings stay null and goal stays 0 until set.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

/**
 * 分享信息
 */
public class Share {
    private String describe;
    private String url;
    private int goal;
    private String weiboUrl;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public String getWeiboUrl() {
        return weiboUrl;
    }

    public void setWeiboUrl(String weiboUrl) {
        this.weiboUrl = weiboUrl;
    }
}
