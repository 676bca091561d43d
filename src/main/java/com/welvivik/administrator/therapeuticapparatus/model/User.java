/*
 * Mutable user record passed through login, profile editing and the local database. DBUtil stores
 * and restores every field except icon, so a User read back from the database has a null icon
 * until one is set. Each field has a plain getter and setter with no checks, so null strings and
 * any int or float value are kept as given.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

import android.graphics.Bitmap;

/**
 * 用户信息; isLogin 0 为已登录, isLoginPassOld "0" 为初始密码
 */
public class User {
    private String userId;
    private String tel;
    /**
     * Kept as given; DBUtil writes this value into the pw column unchanged.
     */
    private String pw;
    private String sex;
    /**
     * Numeric in memory; UpdateInfoManager sends both as strings, while DBUtil stores them in
     * integer and real columns.
     */
    private int age;
    private float weight;
    private String name;
    private String nickName;
    private String country;
    private String province;
    private String city;
    /**
     * A plain string stored and read back as text; UpdateInfoManager does not send it.
     */
    private String registerTime;
    /**
     * The avatar's stored path; DBUtil persists it and UpdateInfoManager sends it as PicturePath.
     */
    private String picPath;
    /**
     * Stored in an integer column; UpdateInfoManager does not send it.
     */
    private int status;
    /**
     * isLogin is an int flag while isLoginPassOld is a String flag, and DBUtil stores each in a
     * column of matching type.
     */
    private int isLogin;
    private String isLoginPassOld;
    /**
     * Decoded avatar held only in memory; DBUtil has no column for it.
     */
    private Bitmap icon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public String getIsLoginPassOld() {
        return isLoginPassOld;
    }

    public void setIsLoginPassOld(String isLoginPassOld) {
        this.isLoginPassOld = isLoginPassOld;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
