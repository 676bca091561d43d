/*
 * Change-password form with three fields: old password, new password and confirmation. On save,
 * the input is checked locally and, if valid, sent to the server through UpdatePwManager. A server
 * result code of "100" updates the current user's password in memory, in the application and in
 * the local database, then closes the screen. Any other code is reported as a wrong old password.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.updatepw.UpdatePwManager;
import com.welvivik.administrator.therapeuticapparatus.internet.updatepw.UpdatePwResult;
import com.welvivik.administrator.therapeuticapparatus.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTxtSave;
    private TextView mTxtPwOld;
    private TextView mTxtPwNew1;
    private TextView mTxtPwNew2;
    private EditText mEdtPwOld;
    private EditText mEdtPwNew1;
    private EditText mEdtPwNew2;
    private ImageView mImgReturn;
    private User mUser;
    private String mOldPw;
    private String mNewPw1;
    private String mNewPw2;
    /**
     * Set to true only inside onSucceed, so setPw returns whatever this flag holds at the moment
     * it returns.
     */
    private boolean isSuccess;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initData();
        initView();
    }

    /**
     * 获取当前用户
     */
    private void initData() {
        MyApplication application = (MyApplication) getApplication();
        mUser = application.getCurrentUser();
    }

    private void initView() {
        mTxtPwOld = (TextView) findViewById(R.id.txt_pw_old);
        mTxtPwNew1 = (TextView) findViewById(R.id.txt_pw_new1);
        mTxtPwNew2 = (TextView) findViewById(R.id.txt_pw_new2);
        // Html.fromHtml turns each label into a red asterisk followed by the label text, marking
        // every field as required.
        String pwOld = "<font color=\"red\">*</font>原密码";
        String pwNew1 = "<font color=\"red\">*</font>新密码";
        String pwNew2 = "<font color=\"red\">*</font>确认密码";
        Spanned spanPwOld = Html.fromHtml(pwOld);
        Spanned spanPwNew1 = Html.fromHtml(pwNew1);
        Spanned spanPwNew2 = Html.fromHtml(pwNew2);
        mTxtPwOld.setText(spanPwOld);
        mTxtPwNew1.setText(spanPwNew1);
        mTxtPwNew2.setText(spanPwNew2);
        mEdtPwOld = (EditText) findViewById(R.id.edt_pw_old);
        mEdtPwNew1 = (EditText) findViewById(R.id.edt_pw_new1);
        mEdtPwNew2 = (EditText) findViewById(R.id.edt_pw_new2);
        mTxtSave = (TextView) findViewById(R.id.txt_save);
        mTxtSave.setOnClickListener(this);
        mImgReturn = (ImageView) findViewById(R.id.img_return);
        mImgReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_return:
                finish();
                break;
            case R.id.txt_save:
                // The screen closes here only when setPw returns true. The success callback also
                // closes it on its own.
                if (setPw())
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置新密码
     * @return 是否修改密码成功
     */
    private boolean setPw() {

        mOldPw = mEdtPwOld.getText().toString();
        mNewPw1 = mEdtPwNew1.getText().toString();
        mNewPw2 = mEdtPwNew2.getText().toString();
        // The checks run in this order: all three fields non-empty, then the two new entries
        // equal, then the length.
        if (!TextUtils.isEmpty(mOldPw) && !TextUtils.isEmpty(mNewPw1) && !TextUtils.isEmpty(mNewPw2)) {
            if (!mNewPw2.equals(mNewPw1)){
                Toast.makeText(this, "两次输入的密码不一致",Toast.LENGTH_SHORT).show();
            } else if (mNewPw1.length() == 6 && mNewPw2.length() == 6) {
                UpdatePwManager manager = new UpdatePwManager();
                manager.updatePw(Config.Method.UPDATE_PW, mUser.getUserId(), mOldPw, mNewPw1, new OnHttpResult() {
                    @Override
                    public void onSucceed(JsonResult content) {
                        // The response is cast to UpdatePwResult, the type produced by parser
                        // below.
                        if ("100".equals(( (UpdatePwResult) content).getCode())) {

                            // The new password is written to the user object, the application and
                            // the database, in that order, before the screen closes.
                            mUser.setPw(mNewPw1);
                            MyApplication application = (MyApplication) getApplication();
                            application.setUser(mUser);
                            DBUtil.getInstance(PasswordActivity.this).updateUserInfo(mUser);
                            Toast.makeText(PasswordActivity.this, "密码修改成功",Toast.LENGTH_SHORT).show();
                            isSuccess = true;
                            finish();
                        }else {
                            // Every result code other than "100" gets the same wrong-old-password
                            // message.
                            Toast.makeText(PasswordActivity.this, "原密码错误",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // The error text from the request layer is shown as-is, and the form stays
                        // open.
                        Toast.makeText(PasswordActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public JsonResult parser(String entity) {

                        Log.d("test", "entity------------->" + entity);
                        UpdatePwResult result = null;
                        try {

                            // Parses result_code and result_info from the response body. If either
                            // key is missing or the JSON is malformed, the method returns null
                            // instead of a partial result.
                            result = new UpdatePwResult();
                            JSONObject jsonObject = new JSONObject(entity);
                            result.setCode(jsonObject.getString("result_code"));
                            result.setContent(jsonObject.getString("result_info"));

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

            }else{
                Toast.makeText(this, "请输入6位密码" , Toast.LENGTH_SHORT).show();}
        } else {
        Toast.makeText(PasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
    }
        return isSuccess;
        }

}
