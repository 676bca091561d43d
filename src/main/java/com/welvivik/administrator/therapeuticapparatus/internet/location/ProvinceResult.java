/*
 * JsonResult wrapper for a province list; getProvinces returns the same list object passed to
 * setProvinces, or null if it was never set.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.location;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.model.Province;

import java.util.ArrayList;

/**
 * 省列表
 */
public class ProvinceResult implements JsonResult {
    private ArrayList<Province> mProvinces;

    public ArrayList<Province> getProvinces() {
        return mProvinces;
    }

    public void setProvinces(ArrayList<Province> provinces) {
        mProvinces = provinces;
    }
}
