/*
 * One-constant enum whose constant marks whether a device is bound.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

public enum InfoType {
    /**
     * 是否绑定设备
     */
    IS_COMMIT_DEVICE;
}
