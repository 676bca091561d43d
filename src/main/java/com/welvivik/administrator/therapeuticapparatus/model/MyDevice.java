/*
 * Mutable holder for five device description strings: code, model, system, system version and
 * operator. MyApplication creates an empty one up front, so each getter returns null until its
 * setter runs, and setMyDevice can swap in a whole new object.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

/**
 * 手机及所连设备信息
 */
public class MyDevice {
    private String code;
    private String model;
    private String system;
    private String systemVersion;
    private String operator;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
