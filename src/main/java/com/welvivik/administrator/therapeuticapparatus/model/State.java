/*
 * Plain holder for one record of a device session: user and device name, model, time and strength
 * kept as strings, the record time, an int type, and country, province, city and IP strings. Each
 * of the eleven fields is private with a matching getter and setter and no checks, so any value,
 * null included, is kept as given.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

/**
 * 医疗器械状态记录
 */
public class State {
    private String user;
    private String deviceName;
    private String model;
    private String time;
    /**
     * Time and strength are strings, so a numeric value has to be formatted before it is set and
     * parsed by whoever reads it.
     */
    private String strength;
    private String recordTime;
    /**
     * The only numeric field; it defaults to 0 until setType runs.
     */
    private int type;
    private String country;
    private String province;
    private String city;
    private String ip;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
