/*
 * Plain holder pairing a province code with its name, both strings with a getter and setter.
 */
package com.welvivik.administrator.therapeuticapparatus.model;

/**
 * 省
 */
public class Province {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
