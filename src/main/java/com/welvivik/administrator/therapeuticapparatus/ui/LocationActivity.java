/*
 * Lets the user pick a province and then a city from lists fetched from the server, and hands both
 * names back to the caller. onCreate only requests the provinces, and the list and listeners are
 * built inside that request's callbacks. Tapping a province stores its name and requests its
 * cities, which replace the list's adapter. Tapping a city stores it and finishes. Every tap sets
 * RESULT_OK with the names chosen so far, so leaving with the return button after the province
 * step hands back a null city.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.adapter.LocationAdapter;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.location.CityResult;
import com.welvivik.administrator.therapeuticapparatus.internet.location.LocationManager;
import com.welvivik.administrator.therapeuticapparatus.internet.location.ProvinceResult;
import com.welvivik.administrator.therapeuticapparatus.model.City;
import com.welvivik.administrator.therapeuticapparatus.model.Province;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地点选择界面
 */

public class LocationActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    private ImageView mImgReturn;
    private TextView mTxtProvince, mTxtCity;
    private ListView mLstLocation;
    /**
     * Selection step: 0 means the province list is shown, 1 means a province is chosen, 2 means a
     * city is chosen.
     */
    private int mType;
    /**
     * Province names in the same order as mProvinces, so a list position indexes both lists.
     */
    private ArrayList<String> mProvince;
    private ArrayList<Province> mProvinces;
    private String mResultProvince, mResultCity;
    /**
     * Stays null until the first city response arrives, which onItemClick checks before reading a
     * city.
     */
    private ArrayList<String> mCity;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the request so the callbacks can find its views.
        setContentView(R.layout.activity_location);
        //初始化省数据
        initProvince();
    }

    /**
     * 初始化省数据
     */
    private void initProvince() {
        LocationManager locationManager = new LocationManager();
        locationManager.getLocation(Config.Method.GET_PROVINCE, "陕西", new OnHttpResult() {
            @Override
            public void onSucceed(JsonResult content) {
                ProvinceResult provinceResult = (ProvinceResult) content;
                // The cast expects the manager to hand back the ProvinceResult built by parser
                // below.
                mProvinces = provinceResult.getProvinces();
                // initData and initView run only once the province request has answered (or failed,
                // below). Until then the list has no adapter and no view has a listener.
                initData();
                // initView hands mProvince to the adapter, so initData must run before it.
                initView();
            }

            @Override
            public void onFailed(String error) {
                // The error is shown and the screen set up with no provinces, so return works.
                Toast.makeText(LocationActivity.this, error, Toast.LENGTH_SHORT).show();
                // An empty list yields an empty province list that still has a working return
                // button.
                mProvinces = new ArrayList<>();
                initData();
                initView();
            }

            @Override
            public void onDecode() {

            }

            @Override
            public JsonResult parser(String entity) {
                // Expects a JSON array of objects with provinceID and province. Any malformed
                // entry makes the whole result null.
                Log.d("test", "province------------------------>" + entity);
                JSONObject object;
                ProvinceResult result;
                try {
                    result = new ProvinceResult();
                    //初始化省列表
                    ArrayList<Province> provinceList = new ArrayList<Province>();
                    JSONArray itemArray = new JSONArray(entity);
                    for (int i = 0; i < itemArray.length(); i++) {
                        Province province = new Province();
                        object = itemArray.getJSONObject(i);
                        province.setCode(object.getString("provinceID"));
                        province.setName(object.getString("province"));
                        //添加信息
                        provinceList.add(province);
                    }
                    result.setProvinces(provinceList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initView() {
        //初始化控件
        mImgReturn = (ImageView) findViewById(R.id.img_return);
        mImgReturn.setOnClickListener(this);
        mTxtProvince = (TextView) findViewById(R.id.txt_province);
        mTxtCity = (TextView) findViewById(R.id.txt_city);
        mLstLocation = (ListView) findViewById(R.id.lst_location);
        // The adapter shows the names that initData built.
        mLstLocation.setAdapter(new LocationAdapter(this, mProvince));
        // Tapping a row goes to onItemClick, which reads the list that matches the current step.
        mLstLocation.setOnItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Names are copied in order, so position i in the list matches mProvinces.get(i), which
        // initCity relies on.
        mProvince = new ArrayList<>();
        for (int i = 0; i < mProvinces.size(); i++) {
            mProvince.add(mProvinces.get(i).getName());
        }
    }

    /**
     * 点击事件,如果需要判断信息,在这里添加
     */
    @Override
    public void onClick(View v) {
        // Only the return button uses this listener. Finishing keeps any result set by an earlier
        // tap.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mType moves from 0 to 1 to 2. The first tap picks a province and reloads the list with
        // its cities, and the second picks a city and finishes. A tap before the cities arrive
        // does nothing.
        if (mType == 0) {
            mType = 1;
            // While mType is 0, position indexes mProvince, the list shown at that point.
            mResultProvince = mProvince.get(position);
            mTxtProvince.setText(mResultProvince);
            //初始化市
            initCity(position);
        } else if (mCity != null) {
            // Here position indexes mCity, the adapter installed by initCity.
            mType = 2;
            mResultCity = mCity.get(position);
            mTxtCity.setText(mResultCity);
        }
        //返回信息,设置result
        Intent intent = new Intent(this, InfoActivity.class);
        // The result is set on every tap. After the province tap, mResultCity is still null unless
        // an earlier city was chosen.
        intent.putExtra("province", mResultProvince);
        intent.putExtra("city", mResultCity);
        setResult(RESULT_OK, intent);
        // Only the city step closes the page. The province step stays open to wait for the cities.
        if (mType == 2) {
            finish();
        }
    }

    /**
     * Requests the cities for the province code at the same index as the tapped name.
     */
    private void initCity(int position) {
        LocationManager locationManager = new LocationManager();
        locationManager.getLocation(Config.Method.GET_CITY, mProvinces.get(position).getCode()
                , new OnHttpResult() {
                    @Override
                    public void onSucceed(JsonResult content) {
                        // A fresh list is built for each response, so cities from an earlier
                        // province are dropped.
                        mCity = new ArrayList<>();
                        CityResult cityResult = (CityResult) content;
                        ArrayList<City> cities = cityResult.getCities();
                        Log.d("test", "cities.size()------------------------>" + cities.size());
                        for (int i = 0; i < cities.size(); i++) {
                            mCity.add(cities.get(i).getCityName());
                        }
                        // An empty result gets one blank row, so there is still a row to tap and
                        // the pick can finish with an empty city name.
                        if (mCity.size() == 0) {
                            mCity.add("");
                        }
                        LocationAdapter locationAdapter = new LocationAdapter(LocationActivity.this, mCity);
                        // Replacing the adapter swaps the province rows for city rows in place.
                        mLstLocation.setAdapter(locationAdapter);
                    }

                    @Override
                    public void onFailed(String error) {
                        // The provinces stay listed, so a province can be picked again.
                        Toast.makeText(LocationActivity.this, error, Toast.LENGTH_SHORT).show();
                        mType = 0;
                    }

                    @Override
                    public JsonResult parser(String entity) {
                        // Expects a JSON array of objects with cityID, city and father. Any
                        // malformed entry makes the result null.
                        Log.d("test", "city------------------------>" + entity);
                        JSONObject object;
                        CityResult result;
                        try {
                            result = new CityResult();
                            //初始化市列表
                            ArrayList<City> cities = new ArrayList<City>();
                            JSONArray itemArray = new JSONArray(entity);
                            for (int i = 0; i < itemArray.length(); i++) {
                                City city = new City();
                                object = itemArray.getJSONObject(i);
                                city.setCityId(object.getString("cityID"));
                                city.setCityName(object.getString("city"));
                                city.setProvinceId(object.getString("father"));
                                //添加信息
                                cities.add(city);
                            }
                            result.setCities(cities);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = null;
                        }
                        return result;
                    }

                    @Override
                    public void onDecode() {

                    }
                });
    }
}
