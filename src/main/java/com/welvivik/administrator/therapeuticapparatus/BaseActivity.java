/*
 * Base activity whose toActivity helper builds an explicit Intent from this activity to the given
 * class and starts it.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 跳转到指定界面
     */
    public void toActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }
}
