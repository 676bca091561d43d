/*
 * Lets the user pick an avatar from a server-supplied list. The response is parsed into Icon
 * entries, and a bitmap load is started for each URL. On result code "100" the grid is shown at
 * once. Later bitmap arrivals post handler messages that rebuild the grid so the images appear.
 * Tapping a cell returns that icon's URL with RESULT_OK and closes the screen.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.adapter.IconAdapter;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.icon.IconManager;
import com.welvivik.administrator.therapeuticapparatus.internet.icon.IconResult;
import com.welvivik.administrator.therapeuticapparatus.model.Icon;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.BitmapLoader;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.LoaderFinishListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDefaultIconActivity extends BaseActivity implements View.OnClickListener{

    private GridView mGrdIcon;
    private ImageView mImgReturn;
    private ArrayList<Icon> mIcons;
    /**
     * Shared by all load callbacks. It holds the last index the parsing loop reached, not the
     * index of the icon whose load finished.
     */
    private int loadPosition;
    /**
     * Rebuilds the grid from mIcons on any message, picking up bitmaps that have arrived since the
     * last build.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mIcons != null){
                initGridIcon();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_icon);
        initIcon();
        initReturn();
    }

    /**
     * 初始化返回键
     */
    private void initReturn() {
        mImgReturn = (ImageView) findViewById(R.id.img_return);
        mImgReturn.setOnClickListener(this);
    }

    /**
     * 初始化图像列表
     */
    private void initGridIcon() {
        mGrdIcon = (GridView) findViewById(R.id.grd_icon);
        // A new adapter is created on every call, so each rebuild shows the current bitmaps in
        // mIcons.
        IconAdapter adapter = new IconAdapter(this,mIcons);
        mGrdIcon.setAdapter(adapter);
        mGrdIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The intent only carries the icon_url extra back through setResult. Indexes
                // follow mIcons, the list the adapter was built from.
                Intent intent = new Intent(SelectDefaultIconActivity.this,InfoActivity.class);
                intent.putExtra("icon_url",mIcons.get(i).getUrl());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    /**
     * 请求服务器，初始化图像列表
     */
    private void initIcon() {
        // An empty list before the response, so the handler's null check passes and the grid can
        // be built even with no icons.
        mIcons = new ArrayList<>();
        IconManager iconManager = new IconManager();
        iconManager.getIcon(Config.Method.GET_PHOTO, new OnHttpResult() {
            @Override
            public void onSucceed(JsonResult content) {
                IconResult result = (IconResult) content;

                // Only code "100" builds the grid. An empty result_info array gives an empty grid,
                // and no load callback ever fires.
                if ("100".equals(result.getCode())){
                    mIcons = result.getIcons();
                    initGridIcon();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public JsonResult parser(String entity) {
                Log.d("test", "icon------------------>" + entity);
                IconResult result = null;
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    result = new IconResult();
                    result.setCode(jsonObject.getString("result_code"));
                    final ArrayList<Icon> icons = new ArrayList<>();
                    // Each element must have URL, Describe and Type. A missing key aborts parsing
                    // and yields a null result.
                    final JSONArray array = jsonObject.getJSONArray("result_info");
                    for (int i = 0;i<array.length();i++){
                        final Icon icon = new Icon();
                        final JSONObject obj = array.getJSONObject(i);
                        icon.setUrl(obj.getString("URL"));
                        icon.setDescribe(obj.getString("Describe"));
                        icon.setType(obj.getString("Type"));
                        // Once the loop ends this equals array.length() - 1, so every load
                        // finishing after that point passes the check below.
                        loadPosition = i;

                        BitmapLoader.getInstance(SelectDefaultIconActivity.this).bitmapLoader(obj.getString("URL"), new LoaderFinishListener() {
                            @Override
                            public void onLoadFinish(Bitmap bitmap) {
                                icon.setIcon(bitmap);
                                // Example with 3 icons whose loads finish after parsing:
                                // loadPosition is 2 and 2 == 3 - 1, so each of the three
                                // completions posts a message and rebuilds the grid.
                                if (loadPosition == array.length() - 1){
                                    mIcons = icons;
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                        // The Icon is added after its load starts. The callback writes into the
                        // same object, so the bitmap shows up in this list.
                        icons.add(icon);
                    }
                    result.setIcons(icons);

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

    @Override
    public void onClick(View view) {
        // Only the return image registers this listener, so any click here closes the screen
        // without a result.
        finish();
    }
}
