/*
 * Reports device facts: a manufacturer-model string, the Android release string, a carrier label
 * picked from the network operator code, and whether a network is active. One lazily created
 * shared instance keeps the Context from the first getInstance call, and every method reads from
 * that Context.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvivik.administrator.therapeuticapparatus.R;

public class GetPhoneInfoUtil {
    private Context mContext;
    private static GetPhoneInfoUtil ourInstance = null;

    /**
     * Later calls return the same object, and their context argument is not used.
     */
    public static GetPhoneInfoUtil getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new GetPhoneInfoUtil(context);
        }
        return ourInstance;
    }

    private GetPhoneInfoUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 获取手机型号
     */
    public String getPhoneMode() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * 获取手机系统版本
     */
    public String getPhoneSystemVersion() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    /**
     * 获取服务商名_移动、联通
     */
    public String getOperator() {
        // The stored Context is cast to Activity here, so getOperator needs the instance to have
        // been created with an Activity; any other Context type throws ClassCastException.
        TelephonyManager telManager = (TelephonyManager) ((Activity) mContext).getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getNetworkOperator();
        // The operator code is compared with four codes held in string resources; the two mobile
        // codes give the same label, and a code matching none of them gets the fallback label.
        if (operator.equals(mContext.getString(R.string.china_mobile_td_code)))
            operator = "移动";
        else
        if (operator.equals(mContext.getString(R.string.china_nicom_code)))
            operator = "联通";
        else
        if (operator.equals(mContext.getString(R.string.china_elecom_code)))
                operator = "电信";
            else
            if (operator.equals(mContext.getString(R.string.china_mobile_gsm_code)))
                operator = "移动";
            else
                operator = "其它";
        return operator;
    }


    /**
     * 判断是否连接网络
     */
    public boolean isConnectInternet() {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前活动网络的信息
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // This returns true for a connected active network; otherwise it returns true only if an
        // active network exists and reports roaming, and with no active network it returns false.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return networkInfo != null && networkInfo.isRoaming();
        }

    }

}
