/*
 * Shows the current user's profile on a tab and sends its taps to the profile, phone, password and
 * logout screens. The view is inflated from fragment_mine. Once the host activity exists,
 * onActivityCreated stores it, reads the current user from the application object, looks up the
 * widgets through the activity and makes this class their click listener. Each onResume reads the
 * user again and refills the texts, so edits made in the screens opened from here show on return.
 * Logout saves the old user record to the database before swapping an empty user into the
 * application.
 */
package com.welvivik.administrator.therapeuticapparatus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.ui.ChangePhoneActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.InfoActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.LoginActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.PasswordActivity;
import com.welvivik.administrator.therapeuticapparatus.util.BitmapUtil;

/**
 * 我的 界面 fragment
 * */

public class MyMineFragment extends Fragment implements View.OnClickListener {

    private Button mBtnExit;
    /**
     * Host activity, set in onActivityCreated. Every lookup and navigation here goes through it,
     * so it is null before that callback.
     */
    private Activity mActivity;
    /**
     * The application's current user as read by the last initData call. It is replaced on every
     * onResume rather than kept in sync.
     */
    private User mUser;
    private ImageView mImgIcon;
    private TextView mTxtUser, mTxtTel, mTxtName, mTxtNickName,
            mTxtSex, mTxtAge, mTxtWeight, mTxtLocation;
    private TextView mTxtEdit;
    private LinearLayout mLytShare, mLytPw;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before initData and initView, because both dereference it.
        mActivity = getActivity();
        Log.d("test","onActivityCreated");
        initData();
        // setInfo is not called here; onResume runs after this callback and fills the widgets.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the user again is what makes changes saved by InfoActivity, ChangePhoneActivity
        // or PasswordActivity, or the empty user installed on logout, show when the tab comes
        // back.
        initData();
        setInfo();
    }

    /**
     * A field that is null or the literal string "null" is shown blank (the icon as the default),
     * so nothing of an earlier user stays. Sex, age and weight are always written.
     */
    private void setInfo() {
        if (mUser.getIcon()!=null)
            mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(mUser.getIcon()));
        else
            mImgIcon.setImageResource(R.mipmap.icon_default);
        if (mUser.getUserId()!=null&&!"null".equals(mUser.getUserId()))
            mTxtUser.setText(mUser.getUserId());
        else
            mTxtUser.setText("");
        if (mUser.getTel()!=null&&!"null".equals(mUser.getTel()))
            mTxtTel.setText(mUser.getTel());
        else
            mTxtTel.setText("");
        if (mUser.getName()!=null&&!"null".equals(mUser.getName()))
            mTxtName.setText(mUser.getName());
        else
            mTxtName.setText("");
        if (mUser.getNickName()!=null&&!"null".equals(mUser.getNickName()))
            mTxtNickName.setText(mUser.getNickName());
        else
            mTxtNickName.setText("");
        mTxtSex.setText(mUser.getSex());
        // Concatenation with an empty string turns age and weight into text, e.g. 30 becomes "30".
        mTxtAge.setText(mUser.getAge() + "");
        mTxtWeight.setText(mUser.getWeight() + "");
        // Location is written only when both province and city are usable, e.g. "中国  " + province
        // + " " + city; otherwise it is blank.
        if (mUser.getProvince()!=null&&!"null".equals(mUser.getProvince())
                &&mUser.getCity()!=null&&!"null".equals(mUser.getCity()))
        mTxtLocation.setText("中国  " + mUser.getProvince() + " " + mUser.getCity());
        else
            mTxtLocation.setText("");
    }

    private void initData() {
        // The cast requires the application class to be MyApplication, which holds the user shared
        // by the screens.
        MyApplication application = ((MyApplication) mActivity.getApplication());
        mUser = application.getCurrentUser();
    }

    private void initView() {
        // Views are found through the activity rather than the fragment's own view. This works
        // because the fragment's view is already attached when onActivityCreated runs.
        mImgIcon = (ImageView) mActivity.findViewById(R.id.img_icon);
        mLytShare = (LinearLayout) mActivity.findViewById(R.id.lyt_phone);
        // This row, id lyt_phone, opens ChangePhoneActivity in onClick.
        mLytShare.setOnClickListener(this);
        mTxtEdit = (TextView) mActivity.findViewById(R.id.txt_edit);
        mTxtEdit.setOnClickListener(this);
        mLytPw = (LinearLayout) mActivity.findViewById(R.id.lyt_pw);
        mLytPw.setOnClickListener(this);
        mBtnExit = (Button) mActivity.findViewById(R.id.btn_exit);
        mBtnExit.setOnClickListener(this);

        mTxtUser = (TextView) mActivity.findViewById(R.id.txt_user);
        mTxtTel = (TextView) mActivity.findViewById(R.id.txt_tel);
        mTxtName = (TextView) mActivity.findViewById(R.id.txt_name);
        mTxtNickName = (TextView) mActivity.findViewById(R.id.txt_nickname);
        mTxtSex = (TextView) mActivity.findViewById(R.id.txt_sex);
        mTxtAge = (TextView) mActivity.findViewById(R.id.txt_age);
        mTxtWeight = (TextView) mActivity.findViewById(R.id.txt_weight);
        mTxtLocation = (TextView) mActivity.findViewById(R.id.txt_location);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                // The login screen is requested first, with request code 1. The remaining steps
                // still run at once in this same call, before that screen appears.
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivityForResult(intent, 1);
                MyApplication application = (MyApplication) mActivity.getApplication();
                User user = application.getCurrentUser();
                // The outgoing user is flagged with isLogin 1 and saved through DBUtil before the
                // application's user is replaced, so the database keeps that user's data.
                user.setIsLogin(1);
                DBUtil.getInstance(mActivity).updateUserInfo(user);
                // A blank User with the same flag takes its place, so screens reading
                // getCurrentUser see no field of the earlier user.
                User emptyUser = new User();
                emptyUser.setIsLogin(1);
                application.setUser(emptyUser);
                break;
            case R.id.lyt_phone:
                ((BaseActivity) mActivity).toActivity(ChangePhoneActivity.class);
                break;
            case R.id.lyt_pw:
                ((BaseActivity) mActivity).toActivity(PasswordActivity.class);
                break;
            case R.id.txt_edit:
                ((BaseActivity) mActivity).toActivity(InfoActivity.class);
                break;
        }
    }

}
