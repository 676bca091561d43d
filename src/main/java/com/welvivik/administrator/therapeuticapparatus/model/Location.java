/*
 * Mutable holder for country, province and city strings plus an IP string; MyApplication creates
 * one up front and hands out that same instance from getLocation, so a change made through it is
 * seen by every caller.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

/**
 * 当前定位信息
 */
public class Location {
    private String country;
    private String province;
    private String city;
    private String ip;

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
