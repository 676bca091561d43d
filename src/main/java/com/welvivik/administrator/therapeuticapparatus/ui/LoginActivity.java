/*
 * Runs the login screen, which signs a user in either with a phone number plus a one-time code or
 * with a user name plus password. On creation it starts a one-shot location lookup whose country,
 * province and city are sent with the login request; if neither a province nor a city has arrived
 * by then, an IP address is looked up instead. Requesting a code is a two-step server exchange,
 * and a successful second step stores the expected code and starts a once-per-second countdown
 * held in mTime, which the send-code button, initData and onDestroy all read. A successful login
 * fills the application's current user, saves it to the local database, may load its picture, then
 * sets RESULT_OK and closes the screen.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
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
import com.welvivik.administrator.therapeuticapparatus.internet.login.LoginFailed;
import com.welvivik.administrator.therapeuticapparatus.internet.login.LoginManager;
import com.welvivik.administrator.therapeuticapparatus.internet.login.LoginSuccess;
import com.welvivik.administrator.therapeuticapparatus.internet.login.LoginType;
import com.welvivik.administrator.therapeuticapparatus.internet.sendcode.SendCodeManager;
import com.welvivik.administrator.therapeuticapparatus.internet.sendcode.SendCodeResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.IPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ResidueType;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.BitmapLoader;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.LoaderFinishListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton mRdoPhone;
    private RadioButton mRdoAccount;
    private EditText mEdtTel;
    private EditText mEdtTelCode;
    private TextView mTxtGetCode;
    private TextView mTxtLogin;
    /**
     * Agreement checkbox; login is refused until it is ticked.
     */
    private CheckBox mCbMian;
    /**
     * Tapping it opens ProtocolActivity.
     */
    private TextView mTvProtocol;

    /**
     * Also chooses the login type sent to the server and decides whether the local code check and
     * the password copy in the parser apply.
     */
    private int mType = 0;   //登入方式 0 ： 手机号码登入， 1：用户名登入

    /**
     * Copied from the first input field at the moment a code is requested or a login is attempted,
     * so getCode uses the number typed when the code was asked for.
     */
    private String mTel;
    private String mCode;
    /**
     * Code returned by the second send-code step. It stays null until that step succeeds, and
     * while it is null the login click skips the local code comparison.
     */
    private String mCodeServer;

    /**
     * Time in ms of the last accepted tap on the send-code button, used to drop taps that come
     * less than 3000 ms apart.
     */
    private long lastClickSendCode;
    /**
     * Seconds left before another code may be requested. 90 means idle and ready, 0 means the
     * countdown just ended, and any value in between means a countdown is running.
     */
    private int mTime;  //计时（秒）
    /**
     * Intent extra "login". Whether it is null only picks between two branches that both set
     * RESULT_OK and finish.
     */
    private String login;

    /**
     * country, province and city start empty and are filled by MyLocationListener. Empty values
     * make the login click look up the IP address.
     */
    private String country = "";
    private String province = "";
    private String city = "";
    private String ip = "";
    /**
     * Set by the login parser from result_code and read by onSucceed, which uses it to tell a real
     * success from a server-side rejection.
     */
    private boolean isSucceed;  //登入状态
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The client has to be created and given its listener and options before start() is called
        // on it.
        initBaiDuLocation();
        mLocationClient.start(); //开始定位
        initData();
        initView();
    }

    /**
     * Used only when no location has arrived, so the login request still carries some origin
     * information.
     */
    private void initIP() {
        ip = IPUtil.getInstance(this).getIP();
    }

    /**
     * 初始化百度定位
     */
    private void initBaiDuLocation(){
        // The listener registered here stops this same client after its first fix, so only one
        // location is used even though a scan interval is set.
        mLocationClient = new LocationClient(this);     //声明LocationClient类
        MyLocationListener mBDLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener( mBDLocationListener );    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置返回经纬度坐标类型：百度经纬度坐标
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);
        //设置使用gps
        option.setOpenGps(true);
        //设置当GPS有效时输出GPS结果
        option.setLocationNotify(true);
        //设置在stop的时候不忽略杀死定位进程
        option.setIgnoreKillProcess(false);
        // Cache exceptions are not ignored.
        option.SetIgnoreCacheException(false);
        //设置不允许GPS仿真结果
        option.setEnableSimulateGps(false);
        //需要POI结果
        option.setIsNeedLocationPoiList(true);

        option.setIsNeedLocationDescribe(true); //需要位置描述信息
        option.setIsNeedAddress(true);  //需要地址信息

        // "all" asks for the full address, which is what fills the country, province and city
        // getters read in the listener.
        option.setAddrType("all");      //设置返回地址类型
        mLocationClient.setLocOption(option);
    }

    /**
     * Restores a countdown that was still running when the screen was last destroyed. If none was
     * running, it starts idle at 90.
     */
    private void initData() {
        mTime = 90;
        login = getIntent().getStringExtra("login");
        // Seconds that were left, stored as ms by onDestroy, together with the wall-clock time at
        // which they were stored.
        long time = SPUtil.getInstance(this).getResidueTime(ResidueType.LOGIN);
        long recordTime = SPUtil.getInstance(this).getResidueTime(ResidueType.LOGIN_RECORD_TIME);
        // Resumes only if the saved time has not run out. Example: 40000 ms was saved 10000 ms
        // ago, 40000 > 10000, so mTime = 40 - 10 = 30 and the countdown goes on from 30. If 50000
        // ms had passed, the button stays at 90.
        if (time > System.currentTimeMillis() - recordTime) {
            mTime = (int) (time / 1000 - (System.currentTimeMillis() - recordTime) / 1000);
            startCountDown();
        }
    }

    private void initView() {
        mRdoPhone = (RadioButton) findViewById(R.id.rdo_phone);
        mRdoPhone.setOnClickListener(this);
        mRdoAccount = (RadioButton) findViewById(R.id.rdo_account);
        mRdoAccount.setOnClickListener(this);
        mEdtTel = (EditText) findViewById(R.id.edt_tel);
        mEdtTelCode = (EditText) findViewById(R.id.edt_code);
        // Phone mode is the default, so the code field starts unmasked.
        mEdtTelCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mTxtGetCode = (TextView) findViewById(R.id.txt_code);
        mTxtLogin = (TextView) findViewById(R.id.txt_login);
        mCbMian = (CheckBox) findViewById(R.id.cb_main);
        mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
        mTvProtocol.setOnClickListener(this);

        mTxtGetCode.setOnClickListener(this);
        mTxtLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to user name plus password. The send-code button is hidden, both fields are
            // cleared, and the second field is masked.
            case R.id.rdo_account:
                mType = 1;
                mTxtGetCode.setVisibility(View.GONE);
                mEdtTel.setText("");
                mEdtTelCode.setText("");
                mEdtTel.setHint("请输入用户名");
                mEdtTelCode.setHint("请输入密码");
                mEdtTel.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEdtTelCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEdtTelCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            // Switches back to phone plus code. Both fields are cleared and the second field is
            // shown unmasked again.
            case R.id.rdo_phone:
                mType = 0;
                mTxtGetCode.setVisibility(View.VISIBLE);
                mEdtTel.setText("");
                mEdtTelCode.setText("");
                mEdtTel.setHint("请输入手机号");
                mEdtTelCode.setHint("请输入验证码");
                mEdtTel.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEdtTelCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEdtTelCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                break;

            case R.id.tv_protocol:
                Intent intent1 = new Intent(this, ProtocolActivity.class);
                startActivity(intent1);
                break;

            // Requests a code. Taps are dropped when the number is empty or when they come within
            // 3000 ms of the last accepted tap.
            case R.id.txt_code:
                mTel = mEdtTel.getText().toString();
                if (TextUtils.isEmpty(mTel)) {
                    Toast.makeText(LoginActivity.this, "手机号码为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (System.currentTimeMillis() - lastClickSendCode < 3000) {
                    return;
                }
                lastClickSendCode = System.currentTimeMillis();
                // A finished countdown (0) is reset to 90 so the request below can run. Any value
                // from 1 to 89 means a countdown is still running, and the tap does nothing.
                if (mTime == 0) {
                    mTime = 90;
                }
                if (mTime == 90) {
                    // First step of the exchange, sent with "1". On result_code "100" its content
                    // is passed to getCode, which makes the second request.
                    new SendCodeManager().sendCode(Config.Method.SEND_CODE, mTel, "1", new OnHttpResult() {

                        @Override
                        public void onDecode() {
                        }

                        @Override
                        public void onSucceed(JsonResult content) {
                            SendCodeResult result = (SendCodeResult) content;
                            if ("100".equals(result.getCode())) {
                                getCode(result.getContent());
                            } else {
                                Toast.makeText(LoginActivity.this, "验证码请求失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public JsonResult parser(String entity) {
                            SendCodeResult result = null;
                            try {
                                result = new SendCodeResult();
                                JSONObject object = new JSONObject(entity);
                                String code = object.getString("result_code");
                                String content = object.getString("result_info");
                                String[] split = content.split("_");
                                result.setCode(code);
                                result.setContent(split[0]);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = null;
                            }
                            return result;
                        }
                    });
                }
                break;
            // Checks the agreement first, then checks for empty fields with a message that fits
            // the current mode, then checks the code locally, and only then calls the server.
            case R.id.txt_login:
                mTel = mEdtTel.getText().toString();
                mCode = mEdtTelCode.getText().toString();
                if (!mCbMian.isChecked()) {
                    Toast.makeText(LoginActivity.this, "请阅读并且勾选协议", Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(mTel) || TextUtils.isEmpty(mCode)) {
                    if (mType == 0) {
                        Toast.makeText(LoginActivity.this, "手机号和验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // In phone mode, when a code has been fetched, the typed code must equal the
                // stored one exactly. If none was fetched in this session, the server alone
                // decides.
                if (mCodeServer != null && mType == 0) {
                    if (!mCodeServer.equals(mCode)) {
                        Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                LoginManager manager = new LoginManager();
                // The IP is fetched only when the location listener has not filled province or
                // city. If either one arrived, the IP stays empty.
                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
                    initIP();
                }
                manager.login(Config.Method.LOGIN, mTel, mCode, mType == 0 ? LoginType.PHONE : LoginType.USER, country, province, city, ip, new OnHttpResult() {
                    @Override
                    public void onDecode() {

                    }

                    @Override
                    public void onSucceed(JsonResult content) {
                        // The server can answer with a code other than "100". The parser then
                        // returns a LoginFailed and clears isSucceed, and this branch shows an
                        // error for the current mode instead of casting.
                        if (isSucceed) {
                            LoginSuccess result = (LoginSuccess) content;
                            Log.d("test", "------------>success" + result.getCode());
                            final MyApplication application = (MyApplication) getApplication();

                            // This is the same application user object that the parser filled in
                            // place.
                            final User user = result.getResult();
                            user.setIsLogin(0);
                            application.setUser(result.getResult());
                            // Inserts the user when no stored row matches, and otherwise updates
                            // the stored row, so repeated logins keep a single record.
                            if (DBUtil.getInstance(LoginActivity.this).queryUserById(result.getResult()).size() == 0) {
                                DBUtil.getInstance(LoginActivity.this).insertUser(result.getResult());
                            } else {
                                DBUtil.getInstance(LoginActivity.this).updateUserInfo(user);
                            }

                            // A picture is loaded only when the path is set and is not the literal
                            // "PicturePath". Without one, the screen closes at once.
                            if (application.getCurrentUser().getPicPath() != null && !"PicturePath".equals(application.getCurrentUser().getPicPath())) {
                                BitmapLoader.getInstance(LoginActivity.this).bitmapLoader(user.getPicPath(), new LoaderFinishListener() {
                                    @Override
                                    public void onLoadFinish(Bitmap bitmap) {
                                        application.getCurrentUser().setIcon(bitmap);
                                        if (login == null) {
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            intent.putExtra("exit", "");
                                            setResult(RESULT_OK);
                                        } else {
                                            Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                                            intent1.putExtra("exit", "");
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });

                                // Closes the screen after 2000 ms even if the picture has not
                                // finished loading, so a slow or failed load does not keep the
                                // user on this screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.putExtra("exit", "");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                if (login == null) {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.putExtra("exit", "");
                                    setResult(RESULT_OK);
                                } else {
                                    Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                                    intent1.putExtra("exit", "");
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }

                        } else {
                            if (mType == 0) {
                                Toast.makeText(LoginActivity.this, "手机号或验证码错误！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public JsonResult parser(String entity) {
                        JsonResult result = null;
                        try {
                            JSONObject object = new JSONObject(entity);
                            String code = object.getString("result_code");
                            if ("100".equals(code)) {
                                isSucceed = true;
                                JSONArray result_info = object.getJSONArray("result_info");
                                MyApplication application = (MyApplication) getApplication();
                                User user = application.getCurrentUser();
                                // In user-name mode the typed password is kept on the user,
                                // because this response does not supply it.
                                if (mType == 1) {
                                    user.setPw(mCode);
                                }
                                // Only the first element of result_info is read.
                                JSONObject data = result_info.getJSONObject(0);
                                // org.json getString turns a JSON null into the text "null", so
                                // each field is copied only when it holds a real value. Sex is the
                                // exception and is set to an empty string instead. A missing key
                                // throws JSONException, so the method returns null.
                                if (data.getString("userID") != null && !"null".equals(data.getString("userID"))) {
                                    user.setUserId(data.getString("userID"));
                                }
                                if (data.getString("tel") != null && !"null".equals(data.getString("tel"))) {
                                    user.setTel(data.getString("tel"));
                                }
                                if (data.getString("sex") != null && !"null".equals(data.getString("sex"))) {
                                    user.setSex(data.getString("sex").trim());
                                } else {
                                    user.setSex("");
                                }
                                if (data.getString("age") != null && !"null".equals(data.getString("age"))) {
                                    user.setAge(Integer.parseInt(data.getString("age")));
                                }
                                if (data.getString("weight") != null && !"null".equals(data.getString("weight"))) {
                                    user.setWeight(Float.parseFloat(data.getString("weight")));
                                }
                                if (data.getString("name") != null && !"null".equals(data.getString("name"))) {
                                    user.setName(data.getString("name"));
                                }
                                if (data.getString("nickName") != null && !"null".equals(data.getString("nickName"))) {
                                    user.setNickName(data.getString("nickName"));
                                }
                                if (data.getString("country") != null && !"null".equals(data.getString("country"))) {
                                    user.setCountry(data.getString("country"));
                                }
                                if (data.getString("province") != null && !"null".equals(data.getString("province"))) {
                                    user.setProvince(data.getString("province"));
                                }
                                if (data.getString("city") != null && !"null".equals(data.getString("city"))) {
                                    user.setCity(data.getString("city"));
                                }
                                if (data.getString("registerTime") != null && !"null".equals(data.getString("registerTime"))) {
                                    user.setRegisterTime(data.getString("registerTime"));
                                }
                                if (data.getString("picturePath") != null && !"null".equals(data.getString("picturePath"))) {
                                    user.setPicPath(data.getString("picturePath"));
                                }
                                if (data.getString("userStatus") != null && !"null".equals(data.getString("userStatus"))) {
                                    // The presence check uses the text form, but the value is read
                                    // as an int.
                                    user.setStatus(data.getInt("userStatus"));
                                }
                                if (data.getString("pwd") != null && !"null".equals(data.getString("pwd"))) {
                                    user.setIsLoginPassOld(data.getString("pwd"));
                                }
                                result = new LoginSuccess(code, user);
                            } else {
                                isSucceed = false;
                                String content = object.getString("result_info");
                                result = new LoginFailed(code, content);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("test", "e------------------->" + e);
                        }
                        return result;
                    }
                });
                break;
        }
    }

    /**
     * Second step of the exchange. It sends the number joined to the first step's content, with
     * "0", through the encrypting sender. On "100" it keeps the returned code for the local check
     * and starts the countdown.
     */
    private void getCode(final String content) {
        new SendCodeManager().sendCodeEncrypt(Config.Method.SEND_CODE, mTel + content, "0", new OnHttpResult() {

            @Override
            public void onDecode() {
            }

            @Override
            public void onSucceed(JsonResult content) {
                SendCodeResult result = (SendCodeResult) content;
                if ("100".equals(result.getCode())) {
                    mCodeServer = result.getContent();
                    Toast.makeText(LoginActivity.this, "验证码请求成功！", Toast.LENGTH_SHORT).show();
                    startCountDown();
                } else {
                    Toast.makeText(LoginActivity.this, "验证码请求失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String error) {
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public JsonResult parser(String entity) {
                SendCodeResult result = null;
                try {
                    result = new SendCodeResult();
                    JSONObject object = new JSONObject(entity);
                    String code = object.getString("result_code");
                    String content = object.getString("result_info");
                    result.setCode(code);
                    result.setContent(content);

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Redraws the send-code button from mTime. A positive value shows the remaining seconds on the
     * normal background, and zero restores the selector background and the request text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTime > 0) {
                mTxtGetCode.setBackgroundResource(R.drawable.back_code_normal);
                mTxtGetCode.setText(mTime + "s 后可重发");
            } else {
                mTxtGetCode.setBackgroundResource(R.drawable.back_code_selector);
                mTxtGetCode.setText("获取验证码");
            }
        }
    };

    /**
     * Each run queues itself again after 1000 ms, posts a redraw, then decrements mTime. The
     * redraw runs after the decrement, so starting from 90 the first label shows 89s. The run at 1
     * redraws at 0 and restores the button, and the next run sees 0 and stops queuing.
     */
    public void startCountDown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (mTime > 0) {
                    //每隔1000 ms执行一次
                    mHandler.postDelayed(this, 1000);
                    mHandler.sendEmptyMessage(1);
                    mTime--;
                }
            }
        };
        // Runs on the main thread through mHandler, so mTime and the button are only touched
        // there.
        mHandler.post(runnable);
    }

    /**
     * 重写实现定位回调
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * Stops the client after the first callback, so later fixes never overwrite these fields.
         * Any of the three values may still be empty or null.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            mLocationClient.stop();
            country = bdLocation.getCountry();
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks ends the countdown loop, so a destroyed activity is not redrawn.
        super.onDestroy();
        // The count goes on from the time saved below when the screen opens again.
        mHandler.removeCallbacksAndMessages(null);
        mLocationClient.stop();
        // Saves only a countdown that is in progress. Example: mTime = 45 stores 45000 ms and the
        // current time, and initData subtracts the elapsed time from that when the screen is
        // created again.
        if (mTime != 90 && mTime != 0) {
            SPUtil.getInstance(this).setResidueTime(ResidueType.LOGIN, mTime * 1000);
            SPUtil.getInstance(this).setResidueTime(ResidueType.LOGIN_RECORD_TIME, System.currentTimeMillis());
        }
    }
}
