/*
 * Drives a Bluetooth therapy device from one screen and reports each change to a server. The user
 * picks a mode from a popup, sets the session length on a SeekArc and steps the strength with two
 * buttons. Each change goes to the device through the application's shared BluetoothUtil and
 * queues a delayed state upload through mCommitHandler. The device reports time, mode, strength
 * and connection changes back through the listener callbacks, which update the shared mode, time
 * and strength fields and post their UI work through a Handler. On creation the screen also offers
 * to connect and checks for a newer APK, which it can download and hand to the package installer.
 */
package com.welvivik.administrator.therapeuticapparatus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.internet.commitstate.CommitManager;
import com.welvivik.administrator.therapeuticapparatus.internet.commitstate.CommitResult;
import com.welvivik.administrator.therapeuticapparatus.internet.device.DeviceManager;
import com.welvivik.administrator.therapeuticapparatus.internet.device.DeviceResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.model.MyDevice;
import com.welvivik.administrator.therapeuticapparatus.model.State;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.service.BtService;
import com.welvivik.administrator.therapeuticapparatus.ui.HelpActivity;
import com.welvivik.administrator.therapeuticapparatus.update.SizeHandler;
import com.welvivik.administrator.therapeuticapparatus.update.UpdateManager;
import com.welvivik.administrator.therapeuticapparatus.update.UpdateResult;
import com.welvivik.administrator.therapeuticapparatus.update.UpdateUtil;
import com.welvivik.administrator.therapeuticapparatus.update.http.HttpHandler;
import com.welvivik.administrator.therapeuticapparatus.update.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ScreenUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ShareType;
import com.welvivik.administrator.therapeuticapparatus.util.TimeUtil;
import com.welvivik.administrator.therapeuticapparatus.view.ModelView;
import com.welvivik.administrator.therapeuticapparatus.view.MySeekBar;
import com.welvivik.administrator.therapeuticapparatus.view.SeekArc;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener for its own widgets, for the mode popup and for
 * the shared BluetoothUtil, so the callbacks below all read and write the same mode, time,
 * strength and flag fields.
 */
public class My720Fragment extends Fragment implements View.OnClickListener, ModelView.OnModelChangedListener, BluetoothUtil.OnChangedListener, SeekArc.OnSeekArcChangeListener, BluetoothUtil.OnBlueToothStateChangeListener {

    private ImageView mImgBlueTooth, mImgHelp, mImgLess, mImgMore, mImgStop;
    private TextView mTxtModel, mTxtTime;
    private Activity mActivity;
    /**
     * Time of the last accepted Bluetooth button press. It starts at 0, so the first press is
     * always accepted.
     */
    private long lastClickTime;
    private ModelView mViewModel;
    private PopupWindow mPopWindow;
    private RelativeLayout mRltModel;
    private String[] mTextModels;
    private int[] mModels;
    /**
     * Session length in minutes, which is the same unit as the SeekArc progress. It is multiplied
     * by 60 before it is sent to the device.
     */
    private int time = 0;
    /**
     * Current strength level. The buttons keep it between 0 and 36.
     */
    private int strength;
    private MySeekBar mSbStrength;
    private ServiceConnection conn;
    /**
     * Set by stop and by a mode change. While it is true, posted time-display updates are skipped,
     * and the next strength callback is consumed once to clear it instead of being applied.
     */
    private boolean isClose = false;
    private BluetoothUtil mBluetoothUtil;
    public ProgressDialog mDialog;
    private boolean isShowDialog;
    private boolean isShowUpdateDialog;
    private MediaPlayer mMediaPlayer;
    private User mUser;
    /**
     * Update metadata kept by the parser so the update, download and install dialogs can read the
     * version, description and download URL later.
     */
    private UpdateResult result;
    private SeekArc mSkTime;
    private Handler mHandler = new Handler();
    /**
     * When run, this stops once BluetoothUtil reports finished or connected and clears
     * isChangeDevice. Otherwise it starts another scan and schedules itself again 5 seconds later.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (BluetoothUtil.finishConnected) {
                BluetoothUtil.isChangeDevice = false;
                mHandler.removeCallbacks(mRunnable);
            } else if (BluetoothUtil.isConnected) {
                BluetoothUtil.isChangeDevice = false;
                mHandler.removeCallbacks(mRunnable);
            } else {
                if (mBluetoothUtil != null) {
                    mBluetoothUtil.scanDevice();
                }
                handler.postDelayed(mRunnable, 5000);
            }
        }
    };

    private Handler handler = new Handler();
    private int mode;
    /**
     * Remaining or chosen session time in seconds, as used by the device callbacks. For example,
     * dragging the arc to 15 sets it to 900. A value of 0 means no time is set, which blocks the
     * strength buttons.
     */
    private int lastTimeChange = 0;
    /**
     * Time of the last server upload. It starts at 0, so the first queued upload always passes the
     * 20-second check.
     */
    private long lastCommitStrengthTime;
    /**
     * Kind of the most recent action, uploaded with the state. Strength sets 1, a time set sets 2,
     * a mode change sets 3, the end of a session sets 4 and stop sets 5.
     */
    private int type;
    /**
     * Byte size of the update package reported by the size request. It is used as the progress bar
     * maximum and as the divisor for the percentage.
     */
    private long size;
    /**
     * Each action queues a message here with a 20-second delay, and the message's what code is
     * ignored. Whenever one fires, the fields as they are at that moment are uploaded, but only if
     * more than 20 seconds have passed since the last upload. For example, clicks at 0, 5 and 10 s
     * fire at 20, 25 and 30 s. Only the 20 s message uploads, and the other two fall inside the
     * 20-second window.
     */
    private Handler mCommitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (System.currentTimeMillis() - lastCommitStrengthTime > 20 * 1000) {
                commitState(mode + "", time + "", strength + "", TimeUtil.getInstance().getStandardTime(System.currentTimeMillis()), type);
                lastCommitStrengthTime = System.currentTimeMillis();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_720, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters. mActivity must be set before the connect dialog is built, and
        // initView must run before initPop, which reads mRltModel's layout params.
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        showAlertDialog();
        initView();

        // The fragment's activity is registered with the application and its user and shared
        // Bluetooth helper are fetched. This helper is the one whose listeners are cleared in
        // onDestroy.
        MyApplication application = (MyApplication) mActivity.getApplication();
        application.addActivity(mActivity);

        mUser = application.getCurrentUser();

        mBluetoothUtil = application.getmBluetoothUtil();
        mBluetoothUtil.setOnBlueToothStateChangeListener(this);
        mBluetoothUtil.setOnChangedListener(this);
        // The mode names must exist before onResume indexes them with mode.
        initModel();
        initPop();
        initMediaPlayer();
        update();
    }

    /**
     * The isShowUpdateDialog flag limits the update check to once per fragment instance, even if
     * the activity is recreated around the same instance.
     */
    private void update() {
        if (!isShowUpdateDialog) {
            isShowUpdateDialog = true;
            UpdateManager updateManager = new UpdateManager();
            updateManager.checkUpdate(getActivity(), "apk", com.welvivik.administrator.therapeuticapparatus.update.http.Config.UPDATE_METHOD, new HttpHandler() {
                @Override
                public void onSucceed(JsonResult content) {
                    // The parser below has already stored this same object in the result field,
                    // which the later dialogs read.
                    UpdateResult result = (UpdateResult) content;

                    String newVersion = result.getVersion_No();
                    //判断当前是否需要更新
                    boolean isNeedUpdate = UpdateUtil.getInstance(mActivity).isNeedUpdate(newVersion);
                    Log.d("update", "newVersion---------->" + newVersion);

                    Log.d("update", "isNeedUpdate---------->" + isNeedUpdate);

                    if (isNeedUpdate) {
                        showUpdateDialog();
                    }
                }

                @Override
                public void onFailed(String error) {

                }

                @Override
                public JsonResult parser(String entity) {
                    Log.d("test", "entity---------->" + entity);

                    Gson gson = new Gson();
                    // 去掉响应首尾各一个字符后再解析
                    String entity1 = entity.substring(1, entity.length() - 1);
                    result = gson.fromJson(entity1, UpdateResult.class);
                    return result;
                }

                @Override
                public void onDecode() {

                }

                @Override
                public void onLoading(long progress) {

                }
            });
        }
    }

    /**
     * The dialog is shown only after the asynchronous size request returns, because the message
     * includes the formatted package size and the size is saved for the download progress.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("版本更新" + result.getVersion_No());
        // The negative button is labelled confirm and starts the download, while the positive
        // button is labelled cancel and only closes the dialog.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mActivity, "版本更新", Toast.LENGTH_SHORT).show();
                updateVersion();
            }
        });
        builder.setPositiveButton("取消", null);
        UpdateUtil.getInstance(mActivity).getSize(result.getVersion_Update_Url(), new SizeHandler() {
            @Override
            public void onGetSize(long size) {
                My720Fragment.this.size = size;
                builder.setMessage(result.getVersion_Description() + "\n大小：" + Formatter.formatFileSize(mActivity, size));
                builder.create().show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mode, strength and time survive while the fragment is paused, so the widgets are rebuilt
        // from them. Time is in minutes, so it is converted to milliseconds for the label, for
        // example 15 becomes 900000 ms.
        mTxtModel.setText(mTextModels[mode]);
        mViewModel.updateMode(mode);
        // The icon follows the static connection flag, because connection changes may have
        // happened while this screen was not resumed.
        if (BluetoothUtil.isConnected) {
            mImgBlueTooth.setImageResource(R.mipmap.bluetooth_connection);
        } else {
            mImgBlueTooth.setImageResource(R.mipmap.bluetooth_normal);
        }

        if (mSbStrength != null) {
            mSbStrength.setProgress(strength);
        }

        // 进度恢复
        if (mSkTime != null) {
            mSkTime.setProgress(time);
        }
        if (mTxtTime != null) {
            mTxtTime.setText(TimeUtil.getInstance().getFormatTime(time * 60 * 1000));
        }
    }

    /**
     * A modal progress dialog is shown and the package is downloaded from the URL in result. The
     * bar's maximum is the byte size fetched earlier, cast to int.
     */
    private void updateVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_update, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final TextView content = (TextView) view.findViewById(R.id.txt_progress_content);
        final TextView textView = (TextView) view.findViewById(R.id.txt_content);
        progressBar.setMax((int) size);
        builder.setView(view);
        builder.setTitle("下载任务");
        builder.setMessage("正在下载安装包...");
        final AlertDialog dialog = builder.create();
        dialog.show();
        UpdateUtil.getInstance(mActivity).loadFile(result.getVersion_Update_Url(), new HttpHandler() {
            @Override
            public void onSucceed(JsonResult content) {
                // The dialog is swapped for the install prompt only when the handler delivers a
                // non-null result.
                if (content != null) {
                    dialog.dismiss();
                    showInstallDialog();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public JsonResult parser(String entity) {
                return null;
            }

            @Override
            public void onDecode() {

            }

            @Override
            public void onLoading(long progress) {
                progressBar.setProgress((int) progress);
                String currentSize = Formatter.formatFileSize(mActivity, progress);
                String totalSize = Formatter.formatFileSize(mActivity, size);
                content.setText(getResources().getString(R.string.update_progress_content, currentSize, totalSize));
                // The percentage is computed with long integer math, so it is truncated. For
                // example, 512000 of 2048000 bytes gives 25.
                textView.setText(getResources().getString(R.string.update_content, (100 * progress / size)));
            }
        });
    }

    private void showInstallDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("下载完成");
        builder.setMessage("是否进行安装?");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                install();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    /**
     * The installer is opened on Update.apk at the root of external storage, so the download must
     * have written the file to that path under that name.
     */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Update.apk")), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    /**
     * A looping tick sound is created here. It plays while the time arc is dragged and is rebuilt
     * after each drag, because a stopped and released player cannot be started again.
     */
    private void initMediaPlayer() {
        mMediaPlayer = MediaPlayer.create(mActivity, R.raw.tic);
        mMediaPlayer.setLooping(true);
    }

    private void initPop() {
        mViewModel = new ModelView(mActivity);
        // The popup is a square 90 percent of the screen width wide. For example, on a
        // 1080-pixel-wide screen it is 972 pixels.
        mPopWindow = new PopupWindow(mViewModel, ScreenUtil.getWidth(mActivity) * 9 / 10, ScreenUtil.getWidth(mActivity) * 9 / 10);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mViewModel.setOnModelChangedListener(this);
        // The mode bar's width is captured before txt_model clicks can narrow it, so dismissing
        // the popup restores that width and the default background.
        final int width = mRltModel.getLayoutParams().width;
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup.LayoutParams params = mRltModel.getLayoutParams();
                params.width = width;
                mRltModel.setBackgroundColor(getResources().getColor(R.color.back_model));
            }
        });
        // Tapping anywhere on the mode view closes the popup, and a selection closes it through
        // onModelChanged.
        mViewModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
    }

    private void initModel() {
        // The order of these names must match the indexes that ModelView returns, because mode
        // indexes both this array and mModels.
        mTextModels = new String[]{
                // 自动
                getString(R.string.model_auto),
                // 针灸
                getString(R.string.model_zhenjiu),
                // 捶打
                getString(R.string.model_chuida),
                // 推拿
                getString(R.string.model_tuina),
                // 揉捏
                getString(R.string.model_rounie),
                getString(R.string.model_jing),
                getString(R.string.model_jian),
                // 腰部
                getString(R.string.model_yao),
                // 关节
                getString(R.string.model_guanjie),
                // 减肥
                getString(R.string.model_jianfei),
        };
        // Maps each screen index to the mode code sent to the device. At present the code equals
        // the index.
        mModels = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    /**
     * The isShowDialog flag keeps the connect prompt to once per fragment instance. Choosing
     * connect binds BtService.
     */
    private void showAlertDialog() {
        if (!isShowDialog) {
            isShowDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("蓝牙");
            builder.setMessage("是否连接设备蓝牙?");
            builder.setNegativeButton("连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    connectionBt();
                }
            });
            builder.setPositiveButton("取消", null);
            builder.create().show();
        }
    }

    /**
     * A non-cancelable connecting dialog is shown, and a background thread polls every 500 ms. The
     * thread dismisses the dialog once BluetoothUtil.finishConnected is true, and otherwise it
     * loops until then.
     */
    private void setDialog() {
        Bitmap bitmap1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 50, 50, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap1);
        mDialog = ProgressDialog.show(mActivity, getString(R.string.bluetooth), getString(R.string.connecting));
        mDialog.setCancelable(false);
        mDialog.setIcon(bitmapDrawable);
        mDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isFinish = false;
                while (!isFinish) {
                    try {
                        Thread.sleep(500);
                        Log.d("test", "111");
                        if (BluetoothUtil.finishConnected) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                isFinish = true;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. The connection object is
     * kept so onDestroy can unbind it.
     */
    private void connectionBt() {
        Intent intent = new Intent(mActivity, BtService.class);
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Views are looked up through the activity's hierarchy rather than through the fragment's
     * inflated view, so these ids must be reachable from the activity.
     */
    private void initView() {
        mImgHelp = (ImageView) mActivity.findViewById(R.id.img_help);
        mImgHelp.setOnClickListener(this);
        mTxtModel = (TextView) mActivity.findViewById(R.id.txt_model);
        mTxtModel.setOnClickListener(this);
        mImgBlueTooth = (ImageView) mActivity.findViewById(R.id.img_bluetooth);
        mImgBlueTooth.setOnClickListener(this);
        mTxtTime = (TextView) mActivity.findViewById(R.id.txt_time);
        mSkTime = (SeekArc) mActivity.findViewById(R.id.sk_time);
        mSkTime.setOnSeekArcChangeListener(this);
        mImgLess = (ImageView) mActivity.findViewById(R.id.img_less);
        mImgLess.setOnClickListener(this);
        mImgMore = (ImageView) mActivity.findViewById(R.id.img_more);
        mImgMore.setOnClickListener(this);
        mImgStop = (ImageView) mActivity.findViewById(R.id.img_stop);
        mImgStop.setOnClickListener(this);
        initSbStrength();
        mRltModel = (RelativeLayout) mActivity.findViewById(R.id.rly_mode);
    }

    private void initSbStrength() {
        mSbStrength = (MySeekBar) mActivity.findViewById(R.id.sb_qiangdu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bluetooth:
                // Presses within 5 seconds of the last accepted one are ignored. Each accepted
                // press toggles the connection: a connected device is stopped and flagged as
                // user-disconnected, otherwise Bluetooth is started and a scan begins.
                if (System.currentTimeMillis() - lastClickTime >= 5000) {
                    lastClickTime = System.currentTimeMillis();
                    MyApplication application = (MyApplication) mActivity.getApplication();
                    BluetoothUtil util = application.getmBluetoothUtil();
                    if (BluetoothUtil.isConnected) {
                        BluetoothUtil.isDisconnectionByUser = true;
                        util.stopConnection();
                    } else {
                        BluetoothUtil.isDisconnectionByUser = false;
                        Toast.makeText(mActivity, "正在连接蓝牙", Toast.LENGTH_LONG).show();
                        util.startBt();
                        util.scanDevice();
                    }
                }
                break;
            case R.id.img_help:
                goActivity(HelpActivity.class);
                break;
            case R.id.img_less:
                // Strength changes are refused until a time is set, meaning until lastTimeChange
                // is nonzero.
                if (lastTimeChange == 0) {
                    Toast.makeText(mActivity, getString(R.string.set_time), Toast.LENGTH_SHORT).show();
                    break;
                }
                // At 0 the level stays at 0 and a toast is shown, but the unchanged value is still
                // sent to the device and an upload is still queued.
                if (strength > 0) {
                    strength--;
                } else {
                    Toast.makeText(mActivity, getString(R.string.lowest), Toast.LENGTH_SHORT).show();
                }
                if (mBluetoothUtil != null) {
                    mBluetoothUtil.setStrength(mModels[mode], lastTimeChange, strength);
                    mCommitHandler.sendEmptyMessageDelayed(1, 1000 * 20);
                    type = 1;
                }
                mSbStrength.setProgress(strength);
                break;
            case R.id.img_more:
                if (lastTimeChange == 0) {
                    Toast.makeText(mActivity, getString(R.string.set_time), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The upper limit is 36. At the limit the value is sent unchanged along with a
                // toast.
                if (strength < 36) {
                    strength++;
                } else {
                    Toast.makeText(mActivity, getString(R.string.strongest), Toast.LENGTH_SHORT).show();
                }
                mSbStrength.setProgress(strength);
                if (mBluetoothUtil != null) {
                    mBluetoothUtil.setStrength(mModels[mode], lastTimeChange, strength);
                    mCommitHandler.sendEmptyMessageDelayed(1, 1000 * 20);
                    type = 1;
                }
                break;
            case R.id.img_stop:
                // Stop clears time and strength both locally and on the widgets. isClose makes
                // sure that a time update already posted and the next strength callback do not
                // overwrite the cleared values.
                isClose = true;
                if (mBluetoothUtil != null) {
                    mBluetoothUtil.stop(mModels[mode]);
                }
                time = 0;
                lastTimeChange = 0;
                strength = 0;
                mSkTime.setProgress(0);
                mTxtTime.setText(TimeUtil.getInstance().getFormatTime(0));
                mSbStrength.setProgress(strength);
                mCommitHandler.sendEmptyMessageDelayed(5, 1000 * 20);
                type = 5;
                break;
            case R.id.txt_model:
                // The mode bar is narrowed to 9/40 of the screen width while the popup is open,
                // for example 243 pixels on a 1080-pixel-wide screen. The popup's dismiss listener
                // restores the width.
                ViewGroup.LayoutParams layoutParams = mRltModel.getLayoutParams();
                layoutParams.width = ScreenUtil.getWidth(mActivity) * 9 / 40;
                mRltModel.setBackgroundResource(R.mipmap.back_model);
                mPopWindow.showAsDropDown(mTxtModel);
                break;
        }
    }

    /**
     * The target activity receives the remaining time in seconds, the mode index and the strength
     * as extras.
     */
    private void goActivity(Class<?> clazz) {
        Intent intent = new Intent(mActivity, clazz);
        intent.putExtra("time", lastTimeChange);
        intent.putExtra("mode", mode);
        intent.putExtra("strength", strength);
        startActivity(intent);
    }

    @Override
    public void onModelChanged() {
        mPopWindow.dismiss();
        mode = mViewModel.getSelectedModel();
        time = 0;
        strength = 0;
        lastTimeChange = 0;
        mSbStrength.setProgress(strength);
        mSkTime.setProgress(time);
        mTxtTime.setText(TimeUtil.getInstance().getFormatTime(0));
        if (mBluetoothUtil != null) {
            mBluetoothUtil.setMode(mModels[mode], 0, 0);
        }
        isClose = true;
        mCommitHandler.sendEmptyMessageDelayed(3, 1000 * 20);
        type = 3;
        mTxtModel.setText(mTextModels[mViewModel.getSelectedModel()]);
    }

    @Override
    public void onTimeChanged(final int time) {
        if (time == 0 && strength != 0) {
            if (!isLock) {
                String shareTime = SPUtil.getInstance(mActivity).getShareInfo(ShareType.COUNT_TIME);
                // The daily session count in SPUtil is stored as a string. If the last count was
                // on the same day it is incremented and capped at 99, for example 98 becomes 99
                // and 99 stays 99. A missing count becomes 1, and a different day resets it to 1.
                if (TimeUtil.getInstance().isTheSameDay(shareTime == null ? 0 : Long.parseLong(shareTime), System.currentTimeMillis())) {
                    String shareCount = SPUtil.getInstance(mActivity).getShareInfo(ShareType.COUNT);
                    SPUtil.getInstance(mActivity).setShareInfo(ShareType.COUNT, shareCount == null ? "1" : (Integer.parseInt(shareCount) >= 99 ? "99" : ("" + (Integer.parseInt(shareCount) + 1))));
                } else {
                    // 隔天 将次数重置为1 保存当前时间
                    SPUtil.getInstance(mActivity).setShareInfo(ShareType.COUNT, "1");
                }
                // The count time is refreshed on every counted session, so the next same-day check
                // compares against this session.
                SPUtil.getInstance(mActivity).setShareInfo(ShareType.COUNT_TIME, "" + System.currentTimeMillis());
                mCommitHandler.sendEmptyMessageDelayed(4, 1000 * 20);
                type = 4;
                hintInfo();
            }
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isClose) {
                    // The incoming time is in seconds, so the label gets milliseconds and the arc
                    // gets whole minutes. For example, 900 gives 900000 ms and 15 on the arc.
                    mTxtTime.setText(TimeUtil.getInstance().getFormatTime(time * 1000));
                    mSkTime.setProgress(time / 60);
                }
            }
        };
        handler.post(runnable);
        // lastTimeChange keeps the seconds, and the application keeps a copy in the same unit.
        lastTimeChange = time;
        MyApplication application = (MyApplication) getActivity().getApplication();
        application.setTime(lastTimeChange);

    }

    /**
     * The lock is set before the end-of-session alert is posted, so a second zero report cannot
     * queue a second alert. The default notification sound plays alongside the alert.
     */
    private void hintInfo() {
        isLock = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("工作提示");
                builder.setMessage("您设置的工作时间已经结束，请您再次进行设置");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
        mHandler.post(runnable);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(mActivity, uri);
        ringtone.play();
    }

    private boolean isLock = false;

    @Override
    public void onModeChanged(final int mode) {
        SPUtil.getInstance(mActivity).setShareInfo(ShareType.MODE, mode + "");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (My720Fragment.this.mode != mode) {
                    mTxtModel.setText(mTextModels[mode]);
                    mViewModel.updateMode(mode);
                    My720Fragment.this.mode = mode;
                }

            }
        };
        handler.post(runnable);

    }

    @Override
    public void onStrengthChanged(final int strength, final boolean isDevice) {
        if (strength != 0) {
            SPUtil.getInstance(mActivity).setShareInfo(ShareType.STRENGTH, strength + "");
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isClose) {
                    isClose = false;
                } else {
                    if (strength != My720Fragment.this.strength && isDevice || strength == 0) {
                        mSbStrength.setProgress(strength);
                        My720Fragment.this.strength = strength;
                    }
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onSearchMoreDevice() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        time = progress;
        if (fromUser) {
            String time = TimeUtil.getInstance().getFormatTime(progress * 60 * 1000);
            mTxtTime.setText(time);
            lastTimeChange = progress * 60;
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            if (progress > 0) {
                isLock = false;
            } else {
                isLock = true;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {

    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            initMediaPlayer();
        }
        if (mBluetoothUtil != null) {
            mBluetoothUtil.setTime(mModels[mode], time * 60, strength);
        }
        mCommitHandler.sendEmptyMessageDelayed(2, 1000 * 20);
        type = 2;
    }

    /**
     * Nothing is uploaded while Bluetooth is disconnected. Otherwise a State is built from the
     * arguments, the user id (empty if none), the connected device name and the application's
     * location. The server reply's result_code and result_info are parsed, a malformed reply
     * yields null, and the result is not acted on.
     */
    private void commitState(String mode, final String time, String strength, String recordTime, int type) {
        if (BluetoothUtil.isConnected) {
            MyApplication application = (MyApplication) mActivity.getApplication();
            State state = new State();
            if (mUser.getUserId() == null) {
                state.setUser("");
            } else {
                state.setUser(mUser.getUserId());
            }
            state.setDeviceName(application.getDeviceName());
            state.setModel(mode);
            state.setTime(time);
            state.setStrength(strength);
            state.setRecordTime(recordTime);
            state.setType(type);
            state.setCountry(application.getLocation().getCountry());
            state.setProvince(application.getLocation().getProvince());
            state.setCity(application.getLocation().getCity());
            state.setIp(application.getLocation().getIp());
            CommitManager manager = new CommitManager();
            manager.commitState(Config.Method.COMMIT_STATE_LOGIN, state, new OnHttpResult() {
                @Override
                public void onSucceed(com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult content) {

                }

                @Override
                public void onFailed(String error) {

                }

                @Override
                public com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult parser(String entity) {
                    Log.d("test", "entity--------------->" + entity);
                    try {
                        CommitResult result = new CommitResult();
                        JSONObject object = new JSONObject(entity);
                        result.setCode(object.getString("result_code"));
                        result.setContent(object.getString("result_info"));
                        return result;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onDecode() {

                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // conn is set only when the user chose to connect, so the unbind is skipped if no bind
        // happened.
        if (conn != null) {
            mActivity.unbindService(conn);
        }
        // The Bluetooth helper outlives this screen: it must no longer call back here.
        mBluetoothUtil.setOnBlueToothStateChangeListener(null);
        mBluetoothUtil.setOnChangedListener(null);
        // The player may still hold the tick sound, so it is released here.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public void onStateChanged(boolean isConnection, final String deviceName) {
        final MyApplication application = (MyApplication) mActivity.getApplication();
        application.setDeviceName(deviceName);
        MyDevice device = application.getMyDevice();
        device.setCode(deviceName);// 设备名
        application.setMyDevice(device);
        if (isConnection) {
            mImgBlueTooth.setImageResource(R.mipmap.bluetooth_connection);
            Log.d("test", "------------------>" + "SPUtil.getInstance(mActivity).getInfo(deviceName)" + SPUtil.getInstance(mActivity).getInfo(deviceName));
            // On connection the device is registered with the server unless SPUtil already holds
            // this name. A reply code of "100" saves the name, so later connections with the same
            // device skip the upload.
            if (!SPUtil.getInstance(mActivity).getInfo(deviceName).equals(deviceName)) {
                DeviceManager manager = new DeviceManager();
                manager.commitDevice(Config.Method.COMMIT_DEVICE, application.getMyDevice(), new OnHttpResult() {
                    @Override
                    public void onSucceed(com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult content) {
                        DeviceResult result = (DeviceResult) content;
                        if ("100".equals(result.getCode())) {
                            SPUtil.getInstance(mActivity).setInfo(deviceName);
                        }
                    }

                    @Override
                    public void onFailed(String error) {

                    }

                    @Override
                    public com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult parser(String entity) {
                        Log.d("test", "entity--------------------->" + entity);
                        try {
                            JSONObject object = new JSONObject(entity);
                            DeviceResult result = new DeviceResult();
                            result.setCode(object.getString("result_code"));
                            result.setInfo(object.getString("result_info"));
                            return result;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onDecode() {

                    }

                });
            }

        } else {
            mImgBlueTooth.setImageResource(R.mipmap.bluetooth_normal);
        }
    }
}
