/*
 * Selects which of six stored strings SPUtil reads or writes: mode, strength and count, each with
 * a timed variant.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

public enum ShareType {

    /**
     * 模式
     */
    MODE,

    /**
     * 模式定时任务
     */
    MODE_TIME,

    /**
     * 强度
     */
    STRENGTH,

    /**
     * 强度定时任务
     */
    STRENGTH_TIME,

    /**
     * 次数
     */
    COUNT,

    /**
     * 次数定时任务
     */
    COUNT_TIME
}
