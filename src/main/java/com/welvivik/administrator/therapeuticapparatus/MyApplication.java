/*
 * Process-wide holder for state that screens share: the current user, phone and device details,
 * location, the Bluetooth helper and adapter, a device name, a time value and a list of open
 * activities. getCurrentUser lazily creates a not-logged-in User whenever it finds none, so it
 * never returns null, even after setUser(null); setUser swaps in the user from a login. Activities
 * registered through addActivity are finished together by exit, which then empties the list.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.welvivik.administrator.therapeuticapparatus.model.Location;
import com.welvivik.administrator.therapeuticapparatus.model.MyDevice;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;

import java.util.ArrayList;

/**
 * 全局数据: 当前用户、设备、定位和蓝牙工具
 */
public class MyApplication extends Application {

    // 微信开放平台的 AppID (占位值)
    public static String wxAppId = "wx0000000000000000";

    private User mUser;
    /**
     * Created eagerly so getMyDevice and getLocation return a usable object before anything is
     * set, unless setMyDevice is later given null.
     */
    private MyDevice mMyDevice = new MyDevice();
    private Location mLocation = new Location();
    private BluetoothUtil mBluetoothUtil;
    private BluetoothAdapter mAdapter;
    private String mDeviceName;
    private int mTime;
    /**
     * Strong references to registered activities; only exit removes entries, so an activity that
     * finished by itself stays listed until then.
     */
    private ArrayList<Activity> mActivities = new ArrayList<>();

    /**
     * 当前用户; 未登录时为 isLogin 1 的空用户
     */
    public User getCurrentUser() {
        if (mUser == null) {
            mUser = new User();
            mUser.setIsLogin(1);
        }
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public BluetoothUtil getmBluetoothUtil() {
        return mBluetoothUtil;
    }

    public void setmBluetoothUtil(BluetoothUtil bluetoothUtil) {
        mBluetoothUtil = bluetoothUtil;
    }

    public void setmAdapter(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public MyDevice getMyDevice() {
        return mMyDevice;
    }

    public void setMyDevice(MyDevice myDevice) {
        mMyDevice = myDevice;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * 关闭所有记录的界面
     */
    public void exit() {
        // Finishes each recorded activity, then clears the list so a second exit does not finish
        // them again.
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }
}
