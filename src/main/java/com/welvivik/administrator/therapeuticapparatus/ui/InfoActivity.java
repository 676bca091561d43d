/*
 * Shows the current user's profile, lets the user edit name, nickname, sex, age, weight, province,
 * city and avatar, and sends the edits to the server. onCreate sets up the avatar dialog, then
 * loads the user, then the location client and save button, then the fields, then the hint. The
 * avatar has three paths that all end in onActivityResult: the camera (request 2) or gallery
 * (request 1) go through a crop screen (request 3) and are uploaded, while the default icon screen
 * (request 4) returns a URL directly. Province and city come from LocationActivity (request 0) or
 * from a Baidu location fix. Saving copies every field into mUser and posts it, and only a success
 * updates the local database and the application's user and closes the page.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.updateinfo.UpdateInfoManager;
import com.welvivik.administrator.therapeuticapparatus.internet.updateinfo.UpdateInfoResult;
import com.welvivik.administrator.therapeuticapparatus.internet.upload.UploadManager;
import com.welvivik.administrator.therapeuticapparatus.internet.upload.UploadResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.BitmapToStringUtil;
import com.welvivik.administrator.therapeuticapparatus.util.BitmapUtil;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.BitmapLoader;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.LoaderFinishListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改信息页面
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initBaiDuLocation and started by the location button. The listener stops it after
     * each fix, and onDestroy stops it too.
     */
    private LocationClient mLocationClient;
    private BDLocationListener mBDLocationListener;
    private TextView mTxtSave, mTxtProvince, mTxtCity, mTxtUser, mTxtTel, mTxtHint;
    private ImageView mImgIcon, mImgLocation, mImgReturn;
    private RadioGroup mRdgSex;
    private EditText mEdtName, mEdtNickName, mEdtAge, mEdtWeight;
    private RelativeLayout mRltProvince, mRltCity;
    /**
     * Loaded from the application in initData. initView reads it to fill the form, and saveInfo
     * writes every edited field back into it before sending it.
     */
    private User mUser;
    /**
     * Server URL of a newly chosen avatar. A default-icon pick or a successful upload sets it.
     * While it stays null, saveInfo leaves the user's picture path and icon alone.
     */
    private String iconUrl;
    private AlertDialog mDialog;
    private View mView;
    private LinearLayout mLytCamera, mLytPhoto, mLytDefault;
    /**
     * uriCamera is the file the camera writes to, and uriPhoto is the gallery image.
     * uriCameraPhoto is the crop output that request 3 decodes.
     */
    private Uri uriCamera, uriPhoto, uriCameraPhoto;
    /**
     * Bitmap of the newest avatar. saveInfo stores it on the user only when iconUrl is set.
     */
    private Bitmap icon;
    /**
     * The upload callbacks set this to false on a failure code, a request failure or a parse
     * error, and to true on code 100.
     */
    private boolean isSuccess = true;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The order matters. initView reads mUser, so initData must run first. initHint uses the
        // hint view that initView finds, so it must run after initView.
        initDialogView();
        initData();
        initBaiDuLocation();
        initView();
        initHint();
    }

    /**
     * 初始化DialogView
     */
    private void initDialogView() {
        //获取View
        mView = LayoutInflater.from(this).inflate(R.layout.item_icon, null);
        //初始化控件
        mLytCamera = (LinearLayout) mView.findViewById(R.id.lyt_camera);
        // The three dialog rows route to onClick by id. Camera and gallery start a picker, and the
        // default row opens the icon screen.
        mLytCamera.setOnClickListener(this);
        mLytPhoto = (LinearLayout) mView.findViewById(R.id.lyt_photo);
        mLytPhoto.setOnClickListener(this);
        mLytDefault = (LinearLayout) mView.findViewById(R.id.lyt_default);
        mLytDefault.setOnClickListener(this);
        //创建AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mView);
        // The dialog is built once and reused. Tapping the avatar shows it, and each row dismisses
        // it before acting.
        mDialog = builder.create();
        //初始化控件
        mImgIcon = (ImageView) findViewById(R.id.img_icon);
        // initView looks up the same view id again, so this listener stays in place.
        mImgIcon.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The cast requires the application class to be MyApplication.
        MyApplication application = (MyApplication) getApplication();
        mUser = application.getCurrentUser();
    }

    /**
     * 初始化百度定位以及保存按钮
     */
    private void initBaiDuLocation() {
        //保存按钮
        mTxtSave = (TextView) findViewById(R.id.txt_save);
        mTxtSave.setOnClickListener(this);
        //初始化百度定位
        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mBDLocationListener = new MyLocationListener();
        // The listener stops the client on its first result, so each tap of the location button
        // yields one fix.
        mLocationClient.registerLocationListener(mBDLocationListener);
        //配置LocationClientOption的各种参数。
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // 需要地址信息
        option.setIsNeedAddress(true);
        //打开GPS
        option.setOpenGps(true);
        // 开启定位通知
        option.setLocationNotify(true);
        // 需要位置语义化描述
        option.setIsNeedLocationDescribe(true);
        // 需要周边POI列表
        option.setIsNeedLocationPoiList(true);
        // stop()时停止定位service
        option.setIgnoreKillProcess(false);
        // 收集Crash信息
        option.SetIgnoreCacheException(false);
        //不使用百度定位SDK模拟的gps
        option.setEnableSimulateGps(false);
        // These options only take effect once onClick calls start(). Until then the client does
        // nothing.
        mLocationClient.setLocOption(option);
    }

    /**
     * 初始化提示信息
     */
    private void initHint() {
        String nameHtml = "<font color=\"red\">温馨提示：</font>请填写您的真实资料，以便我们给您提供更优质的服务！";
        // Html.fromHtml turns the font tag into a red span over the prefix only.
        Spanned nameSpanned = Html.fromHtml(nameHtml);
        // mTxtHint is assigned near the end of initView, so this method must not run before it.
        mTxtHint.setText(nameSpanned);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //初始化姓名等控件
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtNickName = (EditText) findViewById(R.id.edt_nickname);
        mRdgSex = (RadioGroup) findViewById(R.id.rdg_sex);
        mEdtAge = (EditText) findViewById(R.id.edt_age);
        mEdtWeight = (EditText) findViewById(R.id.edt_weight);
        mTxtUser = (TextView) findViewById(R.id.txt_user);
        // User id and phone are display only, because saveInfo never reads these two views back.
        mTxtUser.setText(mUser.getUserId());
        mTxtTel = (TextView) findViewById(R.id.txt_tel);
        mTxtTel.setText(mUser.getTel());
        mImgIcon = (ImageView) findViewById(R.id.img_icon);
        //设置圆形头像
        if (mUser.getIcon() != null) {
            // The stored bitmap is shown rounded. With no icon, the layout's own image stays.
            mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(mUser.getIcon()));
        }
        //初始化图片和布局
        mImgLocation = (ImageView) findViewById(R.id.img_location);
        mImgLocation.setOnClickListener(this);
        mRltProvince = (RelativeLayout) findViewById(R.id.rlt_province);
        mRltProvince.setOnClickListener(this);
        mRltCity = (RelativeLayout) findViewById(R.id.rlt_city);
        mRltCity.setOnClickListener(this);
        //地点信息
        mTxtProvince = (TextView) findViewById(R.id.txt_province);
        mTxtCity = (TextView) findViewById(R.id.txt_city);
        //设置姓名、性别
        if (mUser.getName() != null && !"null".equals(mUser.getName())) {
            mEdtName.setText(mUser.getName());
        }
        if (mUser.getNickName() != null && !"null".equals(mUser.getNickName())) {
            mEdtNickName.setText(mUser.getNickName());
        }
        // Any sex other than the male value, including null, checks the female button.
        if ("男".equals(mUser.getSex())) {
            mRdgSex.check(R.id.rdo_men);
        } else {
            mRdgSex.check(R.id.rdo_women);
        }
        //设置年龄、体重
        if (mUser.getAge() != 0) {
            mEdtAge.setText("" + mUser.getAge());
        }
        if (0.0 != mUser.getWeight()) {
            mEdtWeight.setText("" + mUser.getWeight());
        }
        //设置地址
        MyApplication application = (MyApplication) getApplication();
        // A saved province wins. Otherwise the application's last known location fills in, and if
        // neither exists the label keeps its layout text. application.getLocation() must not be
        // null here.
        if (mUser.getProvince() != null && !"null".equals(mUser.getProvince())) {
            mTxtProvince.setText(mUser.getProvince());
        } else if (application.getLocation().getProvince() != null) {
            mTxtProvince.setText(application.getLocation().getProvince());
        }
        // The city follows the same rule: the saved value first, then the application's location.
        if (mUser.getCity() != null && !"null".equals(mUser.getCity())) {
            mTxtCity.setText(mUser.getCity());
        } else if (application.getLocation().getCity() != null) {
            mTxtCity.setText(application.getLocation().getCity());
        }
        // The hint view is found only here, which initHint depends on.
        mTxtHint = (TextView) findViewById(R.id.txt_hint);
        mImgReturn = (ImageView) findViewById(R.id.img_return);
        mImgReturn.setOnClickListener(this);
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        // Each click is dispatched by view id. The dialog rows and the picker launches each use
        // their own request code, which onActivityResult switches on.
        switch (v.getId()) {
            case R.id.lyt_camera:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //启动Camera
                selectFromCamera();
                break;
            case R.id.lyt_photo:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //启动图库
                selectFromPhoto();
                break;
            case R.id.lyt_default:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //启动SelectDefaultIconActivity
                Intent intent_default = new Intent(this, SelectDefaultIconActivity.class);
                // Request 4 returns an icon URL, so this path needs no crop and no upload.
                startActivityForResult(intent_default, 4);
                break;
            case R.id.img_icon:
                if (mDialog != null) {
                    mDialog.show();
                }
                break;
            case R.id.img_return:
                finish();
                break;
            case R.id.img_location:
                Toast.makeText(this, "定位中...", Toast.LENGTH_SHORT).show();
                //开始定位
                mLocationClient.start();
                break;
            case R.id.rlt_province:
            case R.id.rlt_city:
                Intent intent = new Intent(this, LocationActivity.class);
                // Both rows open the same picker under request 0, and its result fills province
                // and city together.
                startActivityForResult(intent, 0);
                break;
            case R.id.txt_save:
                //更新用户信息
                saveInfo();
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void saveInfo() {
        String name = mEdtName.getText().toString();
        // Name and nickname are cut to their first 10 characters. For example, a 12-character name
        // keeps characters 0 to 9.
        if (name != null && name.length() > 10) {
            name = name.substring(0, 10);
        }
        mUser.setName(name);
        String nickName = mEdtNickName.getText().toString();
        if (nickName != null && nickName.length() > 10) {
            nickName = nickName.substring(0, 10);
        }
        mUser.setNickName(nickName);
        // Only the male button maps to the male value. Any other state, including no selection,
        // stores the female value.
        mUser.setSex(mRdgSex.getCheckedRadioButtonId() == R.id.rdo_men ? "男" : "女");
        // An empty age field stores 0, which initView later treats as unset. Otherwise the text
        // goes through Integer.parseInt.
        if (mEdtAge.getText().toString() != null && !"".equals(mEdtAge.getText().toString())) {
            mUser.setAge(Integer.parseInt(mEdtAge.getText().toString()));
        } else {
            mUser.setAge(0);
        }

        // An empty weight field stores 0 in the same way. Otherwise the text goes through
        // Float.parseFloat.
        if (mEdtWeight.getText().toString() != null && !"".equals(mEdtWeight.getText().toString())) {
            mUser.setWeight(Float.parseFloat(mEdtWeight.getText().toString()));
        } else {
            mUser.setWeight(0);
        }
        // Province and city are read from the labels, so whatever text they show is saved,
        // including layout text when no place was ever set.
        mUser.setProvince(mTxtProvince.getText().toString());
        mUser.setCity(mTxtCity.getText().toString());
        // The picture path and bitmap are replaced only when iconUrl has been set during this
        // visit, by a default pick or a successful upload.
        if (iconUrl != null) {
            mUser.setPicPath(iconUrl);
            mUser.setIcon(icon);
        }

        //更新服务器数据
        UpdateInfoManager updateInfoManager = new UpdateInfoManager();
        // The server update comes first. The local database and the application's user change only
        // in onSucceed, so a failure leaves the page open with the error shown.
        updateInfoManager.updateInfo(Config.Method.UPDATE_INFO, mUser, new OnHttpResult() {
            @Override
            public void onSucceed(JsonResult content) {
                Toast.makeText(InfoActivity.this, "更新信息成功", Toast.LENGTH_SHORT).show();
                //更新本地数据库
                DBUtil dbUtil = DBUtil.getInstance(InfoActivity.this);
                // The local database is written with the same object that was sent to the server.
                dbUtil.updateUserInfo(mUser);
                //更新内存
                MyApplication application = (MyApplication) getApplication();
                application.setUser(mUser);
                //关闭Activity
                finish();
            }

            @Override
            public void onFailed(String error) {
                // The page stays open, so the user can retry the save.
                Toast.makeText(InfoActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDecode() {

            }

            @Override
            public JsonResult parser(String entity) {
                // Reads result_code and result_info from the response into an UpdateInfoResult.
                // Malformed JSON makes parser return null instead.
                Log.d("test", "entity-------------------->" + entity);
                JSONObject object;
                UpdateInfoResult result;
                try {
                    result = new UpdateInfoResult();
                    object = new JSONObject(entity);
                    result.setCode(object.getString("result_code"));
                    result.setContent(object.getString("result_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }
        });

    }

    /**
     * 接收各页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the place picker, 1 the gallery, 2 the camera, 3 the crop and 4 the
        // default icon.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // data is read only under RESULT_OK, which is when the picker has put both
                    // extras.
                    mTxtProvince.setText(data.getStringExtra("province"));
                    mTxtCity.setText(data.getStringExtra("city"));
                }
                break;
            case 1:
                //相册返回
                try {
                    // A cancelled gallery pick can bring null data. The exception that follows is
                    // caught, and the avatar is left as it was.
                    uriPhoto = data.getData();
                    Log.d("test", "uriPhoto--------------->" + uriPhoto);
                    //更新图片
                    updatePhoto(1);
                } catch (Exception e) {
                }
                break;
            case 2:
                //照相机返回
                try {
                    // A cancelled camera wrote no photo, so there is nothing to crop.
                    if (resultCode == RESULT_OK) {
                        // The camera result intent is not read. The photo is cropped from
                        // uriCamera, which selectFromCamera set.
                        updatePhoto(0);
                    }
                    // The log statement only records the camera URI.
                    Log.d("test", "uriCamera--------------->" + uriCamera);
                } catch (Exception e) {
                }
                break;
            case 3:
                //剪切返回
                if (resultCode != RESULT_OK) {
                    // A cancelled crop keeps the current avatar and skips the upload.
                    break;
                }
                try {
                    // The crop wrote to uriCameraPhoto from updatePhoto. decodeFile returns null
                    // when that file is missing or unreadable.
                    Bitmap iconCamera = BitmapFactory.decodeFile(uriCameraPhoto.getPath());
                    this.icon = iconCamera;
                    // The bitmap is stored and uploaded first. The rounded preview is shown only
                    // if decoding produced a bitmap.
                    uploadIcon(iconCamera);
                    if (iconCamera != null) {
                        mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(iconCamera));
                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // The URL is stored at once. The icon field and the preview change when
                    // BitmapLoader delivers the bitmap.
                    iconUrl = data.getStringExtra("icon_url");
                    BitmapLoader.getInstance(this).bitmapLoader(iconUrl, new LoaderFinishListener() {
                        @Override
                        public void onLoadFinish(Bitmap bitmap) {
                            icon = bitmap;
                            mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(icon));
                        }
                    });

                }
                break;
        }
        // The superclass still gets every result after the codes above are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void uploadIcon(Bitmap icon) {
        UploadManager uploadManager = new UploadManager();
        // Sends the user id, the current picture path and the bitmap encoded as a string. On code
        // 100, the returned result_info becomes iconUrl.
        uploadManager.uploadIcon(Config.Method.UPLOAD_PICTURES, mUser.getUserId(), mUser.getPicPath(),
                BitmapToStringUtil.getInstance().bitmapToString(icon), new OnHttpResult() {
                    // Holds the last result code parsed from this upload's response, and starts as
                    // "0".
                    String myCode = "0";

                    @Override
                    public void onDecode() {

                    }

                    @Override
                    public void onSucceed(JsonResult content) {
                        UploadResult result = (UploadResult) content;
                        // Only the code "100" counts as success. Any other code sets isSuccess to
                        // false and shows the failure toast.
                        if ("100".equals(result.getCode())) {
                            //成功
                            iconUrl = result.getContent();
                            // After success, the image is loaded back from the returned URL, and
                            // icon is replaced with that bitmap.
                            Log.d("test", "上传成功");

                            //下载图片到内存
                            BitmapLoader.getInstance(InfoActivity.this).bitmapLoader(iconUrl
                                    , new LoaderFinishListener() {
                                        @Override
                                        public void onLoadFinish(Bitmap bitmap) {
                                            InfoActivity.this.icon = bitmap;
                                        }
                                    });
                            // Success is recorded so isSuccess reflects the newest upload.
                            isSuccess = true;
                        } else {
                            //上传失败
                            isSuccess = false;
                            Log.d("test", "上传失败");
                            Toast.makeText(InfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // A request failure is handled like a failure code: the flag is cleared
                        // and a toast is shown.
                        isSuccess = false;
                        Toast.makeText(InfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public JsonResult parser(String entity) {
                        UploadResult result;
                        // Response keys match the update call: result_code and result_info.
                        Log.d("test", "entity----------------->" + entity);
                        try {
                            result = new UploadResult();
                            JSONObject object = new JSONObject(entity);
                            myCode = object.getString("result_code");

                            result.setCode(myCode);
                            result.setContent(object.getString("result_info"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("test", "e-------------------->" + e);
                            // A parse failure already marks the upload failed here, before any
                            // callback runs.
                            isSuccess = false;
                            result = null;
                        }
                        return result;
                    }
                });

    }

    /**
     * 百度定位监听
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * Each fix stops the client, copies province and city from the address into the labels,
         * and posts a message whose handler shows the completion toast.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //停止定位
            mLocationClient.stop();
            //更改UI
            mTxtProvince.setText(bdLocation.getAddress().province);
            // These labels are what saveInfo later reads, so a fix overrides any earlier pick from
            // LocationActivity.
            mTxtCity.setText(bdLocation.getAddress().city);
            // The handler is created together with the listener in onCreate, so it is tied to the
            // main thread's looper and the toast shows there.
            mHandler.sendEmptyMessage(1);
        }

        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(InfoActivity.this, "定位完成", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs the superclass first and then stops the client.
        super.onDestroy();
        // A fix still pending when the page closes is no longer wanted.
        mLocationClient.stop();
    }

    //启动Camera，得到Uri之后跳转
    public void selectFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is named by the current milliseconds under the external storage root,
        // for example 1700000000000.jpg.
        uriCamera = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
        // Request 2 does not read the returned intent, so uriCamera must still point at this file
        // when the result arrives.
        startActivityForResult(intent, 2);
    }

    //启动相册，得到Uri之后跳转
    public void selectFromPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Once the picker returns, request 1 overwrites uriPhoto with the picked image's URI, and
        // the crop uses that.
        uriPhoto = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
        intent.putExtra("return-data", true);
        // Request 1 leads to updatePhoto(1).
        startActivityForResult(intent, 1);
    }

    //更新图片
    private void updatePhoto(int type) {
        // A new crop output file is made on each call. Request 3 decodes it from uriCameraPhoto.
        uriCameraPhoto = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg"));
        //得到Uri，进入剪切
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraPhoto);
        //0是照相机的图片，1是图库中的图片
        if (type == 0) {
            Log.d("test", "uriCamera-------updatePhoto-------->" + uriCamera);
            intent.setDataAndType(uriCamera, "image/*");
        } else {
            Log.d("test", "uriPhoto--------updatePhoto------->" + uriPhoto);
            intent.setDataAndType(uriPhoto, "image/*");
        }
        intent.putExtra("crop", "true");
        //设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁剪图片宽高
        intent.putExtra("outputX", 100);
        // The crop asks for a 1:1 ratio and a 100x100 output, so the uploaded avatar is requested
        // as a 100-pixel square.
        intent.putExtra("outputY", 100);
        //返回
        startActivityForResult(intent, 3);
    }

}
