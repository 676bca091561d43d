/*
 * Binding this service starts a device scan through the application's shared Bluetooth helper,
 * then returns a plain Binder that offers the client no methods.
 */
package com.welvivik.administrator.therapeuticapparatus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welvivik.administrator.therapeuticapparatus.MyApplication;

/**
 * 蓝牙服务: 绑定时让应用的 BluetoothUtil 搜索并连接设备
 */
public class BtService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        ((MyApplication) getApplication()).getmBluetoothUtil().scanDevice();
        return new Binder();
    }
}
