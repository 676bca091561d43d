package com.welvivik.administrator.therapeuticapparatus.util;

/**
 * 记录离开时的剩余日期
 */

public enum ResidueType {
    /**
     * 日期差
     */
    LOGIN,

    /**
     * 换绑手机设置的剩余时间
     */
    CHANGE_PHONE,

    /**
     * 记录上一次有效登录的时间
     */
    LOGIN_RECORD_TIME,

    /**
     * 记录上一次有效绑定的时间
     */
    CHANGE_PHONE_RECORD_TIME

}
