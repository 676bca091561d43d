/*
 * JsonResult for a device-info upload reply, holding a code that can be read back and an info
 * string that can only be set.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.device;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;

/**
 * 上传设备信息的结果
 */
public class DeviceResult implements JsonResult {
    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
