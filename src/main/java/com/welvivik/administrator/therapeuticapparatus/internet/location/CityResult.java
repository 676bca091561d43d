/*
 * JsonResult wrapper for a city list; it keeps the list it is given by reference and returns that
 * same list, which is null until setCities runs.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.location;

import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.model.City;

import java.util.ArrayList;

/**
 * 城市列表
 */
public class CityResult implements JsonResult {
    private ArrayList<City> mCities;

    public ArrayList<City> getCities() {
        return mCities;
    }

    public void setCities(ArrayList<City> cities) {
        mCities = cities;
    }
}
