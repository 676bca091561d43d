/*
 * Lets the signed-in user replace their phone number. A verification code for the typed number is
 * requested in two chained requests, then the number and code are sent, and on success the new
 * number is written to the current User and the local database. The resend countdown lives in
 * mTime and is driven by mHandler. onDestroy saves the seconds left with a timestamp through
 * SPUtil, and onCreate subtracts the elapsed time to resume it.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.changephone.ChangePhoneManager;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.sendcode.SendCodeManager;
import com.welvivik.administrator.therapeuticapparatus.internet.sendcode.SendCodeResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.ResidueType;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号: 新手机号 + 验证码 (倒计时在离开界面后保留)
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtTel, mEdtCode;
    private TextView mTxtGetCode;
    private String mTel;
    /**
     * Holds 90 before any request and counts down to 0 once a code has been sent; onClick and
     * onDestroy both treat 90 and 0 as "not counting".
     */
    private int mTime;  //计时（秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        mEdtTel = (EditText) findViewById(R.id.edt_tel);
        mEdtCode = (EditText) findViewById(R.id.edt_code);
        mTxtGetCode = (TextView) findViewById(R.id.txt_code);
        mTxtGetCode.setOnClickListener(this);
        findViewById(R.id.txt_save).setOnClickListener(this);
        findViewById(R.id.img_return).setOnClickListener(this);
        mTime = 90;
        long time = SPUtil.getInstance(this).getResidueTime(ResidueType.CHANGE_PHONE);
        long recordTime = SPUtil.getInstance(this).getResidueTime(ResidueType.CHANGE_PHONE_RECORD_TIME);
        // Example: 40 s were saved (time = 40000 ms) and the screen reopens 15 s later; 40000 >
        // 15000, so mTime = 40 - 15 = 25 and the countdown resumes. Had 40 s or more passed, mTime
        // stays 90 and the button is ready.
        if (time > System.currentTimeMillis() - recordTime) {
            mTime = (int) (time / 1000 - (System.currentTimeMillis() - recordTime) / 1000);
            startCountDown();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                finish();
                break;
            case R.id.txt_code:
                mTel = mEdtTel.getText().toString();
                if (TextUtils.isEmpty(mTel)) {
                    Toast.makeText(this, "手机号码为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A finished countdown is reset to 90 so the next check lets the request through;
                // any value in between means a countdown is running and the tap is ignored.
                if (mTime == 0) {
                    mTime = 90;
                }
                if (mTime == 90) {
                    // mTel is kept in a field because the second step appends the token from this
                    // reply to it.
                    new SendCodeManager().sendCode(Config.Method.SEND_CODE, mTel, "1", new CodeResult(true));
                }
                break;
            case R.id.txt_save:
                String tel = mEdtTel.getText().toString();
                String code = mEdtCode.getText().toString();
                if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "手机号和验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                changePhone(tel, code);
                break;
        }
    }

    private void changePhone(final String tel, String code) {
        final User user = ((MyApplication) getApplication()).getCurrentUser();
        new ChangePhoneManager().changePhone(Config.Method.CHANGE_PHONE, user.getUserId(), tel, code, new OnHttpResult() {
            @Override
            public JsonResult parser(String result) {
                return parse(result, false);
            }

            @Override
            public void onSucceed(JsonResult jsonResult) {
                // This reply is parsed with first = false, so the full result_info is kept; only
                // result_code "100" updates the user, and every other code gets the wrong-code
                // message.
                if ("100".equals(((SendCodeResult) jsonResult).getCode())) {
                    user.setTel(tel);
                    DBUtil.getInstance(ChangePhoneActivity.this).updateUserInfo(user);
                    Toast.makeText(ChangePhoneActivity.this, "手机号更换成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ChangePhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDecode() {
            }
        });
    }

    /**
     * 解析 result_code 和 result_info; first 为验证码第一步时只取 "_" 之前的口令
     */
    private SendCodeResult parse(String entity, boolean first) {
        try {
            JSONObject object = new JSONObject(entity);
            SendCodeResult result = new SendCodeResult();
            result.setCode(object.getString("result_code"));
            String content = object.getString("result_info");
            // Example: result_info "abc_def" gives "abc" when first is true and the whole string
            // otherwise; a string without "_" is kept whole either way.
            result.setContent(first ? content.split("_")[0] : content);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 验证码两步请求的回调: 第一步取口令后发第二步, 第二步成功后开始倒计时
     */
    private class CodeResult implements OnHttpResult {
        /**
         * True for the request whose reply supplies the token, false for the follow-up request.
         */
        private boolean mFirst;

        CodeResult(boolean first) {
            mFirst = first;
        }

        @Override
        public JsonResult parser(String result) {
            return parse(result, mFirst);
        }

        @Override
        public void onSucceed(JsonResult jsonResult) {
            SendCodeResult result = (SendCodeResult) jsonResult;
            if (!"100".equals(result.getCode())) {
                Toast.makeText(ChangePhoneActivity.this, "验证码请求失败！", Toast.LENGTH_SHORT).show();
            } else if (mFirst) {
                // The token is appended directly to the number, and a new CodeResult(false)
                // handles the reply, so that reply takes the last branch.
                new SendCodeManager().sendCodeEncrypt(Config.Method.SEND_CODE, mTel + result.getContent(), "0", new CodeResult(false));
            } else {
                Toast.makeText(ChangePhoneActivity.this, "验证码请求成功！", Toast.LENGTH_SHORT).show();
                // The countdown starts only after the second step succeeds, so if either step
                // fails mTime stays 90 and the button stays usable.
                startCountDown();
            }
        }

        @Override
        public void onFailed(String message) {
            Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDecode() {
        }
    }

    /**
     * Every message, whatever its what value, just redraws the button from mTime: the plain
     * background with the seconds left while counting, or the original selector and text at 0.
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

    private void startCountDown() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // run decrements mTime before the queued message is handled, so a start at 90
                // first shows 89s, and the tick that takes mTime from 1 to 0 restores the button.
                if (mTime > 0) {
                    mHandler.postDelayed(this, 1000);
                    mHandler.sendEmptyMessage(1);
                    mTime--;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in LoginActivity, the count goes on from the time saved below.
        mHandler.removeCallbacksAndMessages(null);
        // Only a running countdown is saved, in milliseconds (25 s becomes 25000) together with
        // the current time; these are the two values onCreate compares.
        if (mTime != 90 && mTime != 0) {
            SPUtil.getInstance(this).setResidueTime(ResidueType.CHANGE_PHONE, mTime * 1000);
            SPUtil.getInstance(this).setResidueTime(ResidueType.CHANGE_PHONE_RECORD_TIME, System.currentTimeMillis());
        }
    }
}
