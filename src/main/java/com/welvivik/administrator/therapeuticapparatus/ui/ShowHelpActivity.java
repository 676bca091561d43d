/*
 * Help screen that shows one bundled image from the app's assets in a WebView, picked by the
 * "index" intent extra, with a title set from the same index and a return image that closes the
 * screen. initData must run before initView, because the view setup reads both the image list and
 * the index.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.R;

public class ShowHelpActivity extends BaseActivity {

    private String[] imgSrcs;

    private WebView mWebShow;

    private int index;

    private ImageView mImgReturn;

    private TextView mTxtTittle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_help);
        initData();
        initView();
    }

    private void initData() {
        imgSrcs = new String[]{
                "file:///android_asset/shuomingshu2.png",
                "file:///android_asset/help_auto.png",
                "file:///android_asset/help_shoufa.png",
                "file:///android_asset/help_jing.png",
                "file:///android_asset/help_yao.png",
                "file:///android_asset/help_jian.png",
                "file:///android_asset/help_guanjie.png",
                "file:///android_asset/help_jianfei.png"
        };
        // A missing extra gives 0. Callers must pass 0 to 7 to match the eight asset paths above.
        index = getIntent().getIntExtra("index", 0);
    }

    private void initView() {
        mTxtTittle = (TextView) findViewById(R.id.txt_tittle);
        // Index 0 gets the first title text, and every other index shares the second.
        if (index == 0) {
            mTxtTittle.setText("使用说明");
        } else {
            mTxtTittle.setText("使用指南");
        }
        mWebShow = (WebView) findViewById(R.id.web_show_help);
        // A wide viewport together with overview mode zooms the page out so the image fits the
        // screen width.
        mWebShow.getSettings().setUseWideViewPort(true);
        mWebShow.getSettings().setLoadWithOverviewMode(true);
        mWebShow.loadUrl(imgSrcs[index]);
        mImgReturn = (ImageView) findViewById(R.id.img_return);
        mImgReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish ends the activity and returns to whatever started it.
                finish();
            }
        });
    }

}
