/*
 * Splash screen that fills in the application's device record, works out the current user and,
 * when that user has a picture path, starts loading their avatar into the application in the
 * background. In every case it waits one second through the handler and then checks coarse
 * location permission. It opens MainActivity and closes itself once the permission is held, either
 * already or after the request dialog. LocationService is started from onCreate regardless of the
 * permission outcome.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.model.MyDevice;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.service.LocationService;
import com.welvivik.administrator.therapeuticapparatus.util.GetPhoneInfoUtil;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.BitmapLoader;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.LoaderFinishListener;

import java.util.ArrayList;

public class LogoActivity extends BaseActivity {

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so only the
     * location request made here is handled there.
     */
    public static final int REQUEST_PERMISSION_CODE = 17;
    /**
     * Starts as the application's current user and is replaced by any database row whose isLogin
     * is 0.
     */
    private User mUser;
    /**
     * 用户信息加载，权限检测
     */
    private Handler handler = new Handler() {
        // msg.what is ignored, so the 1 and 2 messages sent from onCreate both end in the same
        // permission check.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkPermissions();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        initMyDevice();
        MyApplication application = (MyApplication) getApplication();
        mUser = application.getCurrentUser();
        ArrayList<User> users = DBUtil.getInstance(this).queryUser();
        // When several rows have isLogin 0, the last one in query order becomes the user. With
        // none, the application's existing user is kept.
        for (User user : users) {
            if (user.getIsLogin() == 0){
                mUser = user;
                application.setUser(user);
            }
        }
        /**
         * 是否需要加载图片
         *
         */
        if (mUser.getPicPath() != null && !"PicturePath".equals(mUser.getPicPath())){

            // A path equal to "PicturePath" is treated like null, meaning no picture. The loaded
            // bitmap is written back into the application user whenever it arrives.
            BitmapLoader.getInstance(this).bitmapLoader(mUser.getPicPath(), new LoaderFinishListener() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    mUser.setIcon(bitmap);
                    application.setUser(mUser);
                }
            });
            // Navigation is scheduled one second out without waiting for the bitmap load to
            // finish.
            handler.sendEmptyMessageDelayed(2, 1000);
        }else {

            handler.sendEmptyMessageDelayed(1, 1000);
        }
        //启动定位服务
        Intent intent = new Intent(this, LocationService.class);
        // Started on each launch, before location permission is known to be granted.
        this.startService(intent);
    }

    /**
     * 初始化设备信息
     */
    private void initMyDevice() {
        // The application's MyDevice object is updated in place with the phone model, the fixed
        // system name "Android", the version and the operator.
        MyApplication application = (MyApplication) getApplication();
        MyDevice myDevice = application.getMyDevice();
        myDevice.setModel(GetPhoneInfoUtil.getInstance(this).getPhoneMode());
        myDevice.setSystem("Android");
        myDevice.setSystemVersion(GetPhoneInfoUtil.getInstance(this).getPhoneSystemVersion());
        myDevice.setOperator(GetPhoneInfoUtil.getInstance(this).getOperator());

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within the first second opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Only coarse location is checked. If it is already granted, no dialog appears and
        // MainActivity opens straight away.
        int hasPermissions = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasPermissions == PackageManager.PERMISSION_GRANTED) {
            goNextActivity();
        }else {
            requestPermission();
        }
    }

    /**
     * 请求定位权限
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_PERMISSION_CODE == requestCode){
            // An empty grantResults array, which an interrupted request produces, is handled the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                goNextActivity();
            }else {
                // After a denial that still allows a rationale, the dialog's confirm button asks
                // again. When no rationale should be shown, nothing is done and the splash stays
                // open.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
                    new AlertDialog.Builder(LogoActivity.this).setMessage("为了更好的连接您的蓝牙设备,我们需要打开您的位置权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermission();
                        }
                    }).setNegativeButton("取消", null).create().show();
                }
            }
        }
    }

    /**
     * 跳转主界面
     */
    private void goNextActivity (){
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        toActivity(MainActivity.class);
        finish();
    }
}
