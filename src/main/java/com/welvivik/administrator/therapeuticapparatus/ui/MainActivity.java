/*
 * Main screen with three tabs. A radio group and a ViewPager of three fragments are kept in step,
 * each one driving the other. Opening the second tab while no user is logged in launches
 * LoginActivity. The result of that launch either switches back to the first tab or, for a user
 * still on the initial password, offers to open PasswordActivity. The Bluetooth helper is created
 * once, kept in the application and started on each onCreate. Two back presses within two seconds
 * end the process.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.adapter.MainAdapter;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.fragment.My720Fragment;
import com.welvivik.administrator.therapeuticapparatus.fragment.MyMineFragment;
import com.welvivik.administrator.therapeuticapparatus.fragment.MyShareFragment;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.BitmapLoader;
import com.welvivik.administrator.therapeuticapparatus.util.bitmap.LoaderFinishListener;
import com.welvivik.administrator.therapeuticapparatus.view.NoScrollViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private RadioGroup mRdgMain;
    private NoScrollViewPager mVpMain;
    private ArrayList<Fragment> mFragments;
    private User mUser;
    /**
     * True while a LoginActivity launched from tab 1 is pending, so repeated page selections do
     * not stack several login screens. It is cleared in onActivityResult.
     */
    private boolean isLock;
    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initUser must run before getCurrentUser is read below, and initData before initView,
        // because the adapter is built from mFragments.
        initUser();
        initData();
        initView();
        initBlueToothUtil();
        final MyApplication application  = (MyApplication) getApplication();
        mUser = application.getCurrentUser();
        // Same avatar rule as the splash: a null path or "PicturePath" means no picture. The
        // bitmap is stored back on the application user when the load completes.
        if (mUser.getPicPath() != null && !"PicturePath".equals(mUser.getPicPath())){

            BitmapLoader.getInstance(this).bitmapLoader(mUser.getPicPath(), new LoaderFinishListener() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {

                    mUser.setIcon(bitmap);
                    application.setUser(mUser);
                }
            });

        }

    }
    /**
     * 初始化用户
     */
    private void initUser() {
        ArrayList<User> users = DBUtil.getInstance(this).queryUser();
        for (User user : users) {
            // Every user with isLogin 0 is set in turn, so the last match in query order ends up
            // as the current user.
            if (user.getIsLogin() == 0){

                MyApplication application = (MyApplication) getApplication();
                application.setUser(user);
            }
        }
    }

    /**
     * 打开蓝牙
     */
    private void initBlueToothUtil() {
        MyApplication application = (MyApplication) getApplication();
        BluetoothUtil bluetoothUtil = application.getmBluetoothUtil();
        // The helper is built only when the application holds none, and its adapter is stored
        // alongside it. Later creations of this screen reuse it.
        if (bluetoothUtil == null){
            bluetoothUtil = new BluetoothUtil(this);
            application.setmBluetoothUtil(bluetoothUtil);
            application.setmAdapter(bluetoothUtil.getBluetoothAdapter());
        }
        // Called on every onCreate, including when an existing helper is reused.
        bluetoothUtil.startBt();
    }

    /**
     * 添加数据
     */
    private void initData() {
        // List order is the page index: 0, 1 and 2 correspond to rdo_720, rdo_mine and rdo_share
        // in the radio listener.
        mFragments = new ArrayList<>();
        mFragments.add(new My720Fragment());
        mFragments.add(new MyMineFragment());
        mFragments.add(new MyShareFragment());

    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRdgMain = ( RadioGroup ) findViewById(R.id.rdg_main);
        // mVpMain is assigned a few lines below. The listener only reads it later, when the
        // checked button changes.
        mRdgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rdo_720:
                        mVpMain.setCurrentItem(0);
                        break;
                    case R.id.rdo_mine:
                        mVpMain.setCurrentItem(1);
                        break;
                    case R.id.rdo_share:
                        mVpMain.setCurrentItem(2);
                        break;
                    default:
                        break;
                }

            }
        });
        mVpMain = (NoScrollViewPager) findViewById(R.id.vp_main);
        // ViewPager raises limits below 1 to 1, so neighbouring fragments are still created and
        // kept.
        mVpMain.setOffscreenPageLimit(0);
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager(),mFragments);
        mVpMain.setAdapter(adapter);
        mVpMain.setNoScroll(true);
        mVpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i){
                    case 0:
                        mRdgMain.check(R.id.rdo_720);
                        break;
                    case 1:
                        MyApplication application = (MyApplication) getApplication();
                        User user = application.getCurrentUser();
                        // isLogin other than 0 means no logged-in user. Request code 1 brings
                        // control back to onActivityResult.
                        if (user.getIsLogin() != 0 && !isLock) {
                            isLock = true;
                            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                            intent.putExtra("login","login");
                            startActivityForResult(intent,1);
                        }
                        // Re-checks the radio button so the tab bar matches the page even when the
                        // page change did not come from a tap.
                        mRdgMain.check(R.id.rdo_mine);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final MyApplication application  = (MyApplication) getApplication();

        User user = application.getCurrentUser();
        // Every request code is handled here. The login state is read again from the application:
        // if the user is still not logged in, the view falls back to the first tab.
        if (user.getIsLogin() != 0){
            mRdgMain.check(R.id.rdo_720);
        }else {
            // An IsLoginPassOld value of "0" marks a login made with the initial password. The 设置
            // button opens PasswordActivity, while 取消 only closes the dialog.
            if ("0".equals(application.getCurrentUser().getIsLoginPassOld())){
                //打开警告窗口
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setTitle("改密");
                dialog.setMessage("您当前为初始密码登录，账户状态不安全，是否立即修改密码?");
                dialog.setNegativeButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toActivity(PasswordActivity.class);
                    }
                });
                dialog.setPositiveButton("取消", null);

                dialog.create().show();

            }
        }
        // Cleared after any result, so the next visit to tab 1 can launch the login screen again
        // if needed.
        isLock = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_help:
                toActivity(HelpActivity.class);
                break;
            default:
                break;
        }
    }
    //返回键

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms stores lastTime. A press at 11500 gives 1500 < 2000 and
        // exits, while a press at 12500 gives 2500, so the toast shows again and lastTime resets.
        if (System.currentTimeMillis() - lastTime < 2000) {
            finish();
            MyApplication application = (MyApplication) getApplication();
            // The application cleanup runs before the process is killed. Nothing after killProcess
            // is reached.
            application.exit();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            lastTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_LONG).show();
        }
    }

}
