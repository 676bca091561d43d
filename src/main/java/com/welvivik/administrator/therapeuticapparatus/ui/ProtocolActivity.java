/*
 * Shows the user agreement layout; the return icon is the only view wired to onClick, so any click
 * that arrives here finishes the activity.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.os.Bundle;
import android.view.View;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.R;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        findViewById(R.id.img_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
