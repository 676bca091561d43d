/*
 * Fetches one location fix and copies its country, province and city, along with the device's IPv4
 * address from IPUtil, into the Location object held by MyApplication. onCreate configures the
 * client and each start command starts it. The listener then stops both the client and the service
 * after the first result, so one start gives one update. START_NOT_STICKY means the system does
 * not recreate the service if it is killed before a fix arrives.
 */
package com.welvivik.administrator.therapeuticapparatus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.model.Location;
import com.welvivik.administrator.therapeuticapparatus.util.IPUtil;

/**
 * 定位服务: 通过百度定位填写 MyApplication 的国家、省、市和 IP
 */
public class LocationService extends Service {

    private LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationClient.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stopping the client before writing means a later fix cannot overwrite these fields;
            // stopSelf then ends the service, and its onDestroy calls stop once more.
            mLocationClient.stop();
            Location location = ((MyApplication) getApplication()).getLocation();
            location.setCountry(bdLocation.getCountry());
            location.setProvince(bdLocation.getProvince());
            location.setCity(bdLocation.getCity());
            location.setIp(IPUtil.getInstance(LocationService.this).getIP());
            stopSelf();
        }
    }
}
