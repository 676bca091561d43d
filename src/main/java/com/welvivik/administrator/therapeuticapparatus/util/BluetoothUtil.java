/*
 * Finds, connects to and drives a BLE device through Android's GATT API. A scan collects devices
 * whose name contains MODULE_NAME for three seconds. It then connects directly when exactly one
 * was found, or shows a chooser dialog when several were. mGattCallBack reports connection
 * changes, starts service discovery and sends a status query through ask, then turns each valid
 * notification into listener calls. The setter methods build ten-byte frames with Command and
 * write them through sendMessage, which looks up the service and characteristic lazily and caches
 * them. Static flags such as isConnected, finishConnected and isSound are shared with Command.
 * After a disconnect the user did not request, a Handler loop rescans every three seconds until a
 * connection or a chooser ends it.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtil {

    // GATT client plus its cached service and characteristic. Every path that drops or replaces
    // the client also resets all three to null, so sendMessage looks them up again.
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mBluetoothGattService;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic;
    private BluetoothAdapter adapter;
    private Context context;
    private OnBlueToothStateChangeListener mOnBlueToothStateChangeListener;

    // A scanned device is kept in devices only when its name contains this substring.
    private final String MODULE_NAME = "SXQQ-WRK1";

    // Read by the disconnect callback; while it is true, no automatic reconnect is scheduled.
    public static boolean isDisconnectionByUser = false;

    // Set true on connect so that the first status reply reports isDevice true whatever its byte 5
    // holds. That reply clears it, and so does a disconnect.
    private boolean isConnectedAgain = false;//连接后ask的判断标志

    // Starts at -1, which matches no BluetoothProfile state, so the first state callback is always
    // handled.
    private int lastConnectState = -1;//上次的连接状态 0 为断开 2为链接

    // Ends the reconnect loop when true. It is set when a scan connects, shows a chooser or gives
    // up, and it is cleared on disconnect and by restartScan.
    public static boolean finishConnected = false;

    // Set when showing the chooser throws; while it is true, scanDevice skips its give-up messages
    // and early return.
    public static boolean isChangeDevice = false;

    // Sound flag written into byte 2 of the frames built by setMode, setTime, setStrength and
    // stop, and also read by Command's four-argument genCmd.
    public static boolean isSound = true;

    // Created during construction, so it is bound to the constructing thread's Looper. GATT
    // callbacks post their toasts and listener calls here, and the scan timeouts and the reconnect
    // loop also run on it.
    private Handler mHandler = new Handler();

    // Matching devices from the current scan, with no repeats. The list is cleared right after
    // each scan starts and read three seconds later, so its indices match the chooser's items.
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    // Name passed to the state listener on connect; it is reset to null on disconnect when a
    // listener is set.
    private String deviceName;

    // Shared connection flag. It is set by the connect callback and by Command.readCmd on any
    // valid reply, and cleared on disconnect, stopConnection and restartScan. The setters send
    // nothing while it is false.
    public static boolean isConnected = false;

    /**
     * 定时重连
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reconnect loop, first posted five seconds after a disconnect the user did not
            // request. It stops once a scan has connected or shown a chooser, or once the link is
            // up. Otherwise it starts another three-second scan and runs again three seconds
            // later.
            if (finishConnected) {
                mHandler.removeCallbacks(this);

                //默认重连
            } else {
                if (isConnected) {
                    mHandler.removeCallbacks(this);
                } else {
                    scanDeviceWithAgain();
                    mHandler.postDelayed(this, 3000);
                }
            }

        }
    };

    /**
     * 蓝牙连接状态
     */
    private BluetoothGattCallback mGattCallBack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A client that has disconnected is closed, which frees its slot and ends its callbacks.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }

            // Repeated reports of the same state are ignored, so toasts, listener calls and
            // reconnect scheduling happen once per change. The close above still runs for every
            // disconnect report.
            if (newState == lastConnectState) {
                lastConnectState = newState;
            } else {
                lastConnectState = newState;
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    isConnectedAgain = false;
                    Log.d("test_again", "--------------------->4");
                    Log.d("test_again", "isDisconnectionByUser--------------------->4" + isDisconnectionByUser);
                    isConnected = false;
                    finishConnected = false;
                    // Only a disconnect the user did not request starts the reconnect loop, after
                    // a five-second delay.
                    if (!isDisconnectionByUser) {
                        mHandler.postDelayed(runnable, 5000);
                    }
                    // Toast and listener work is posted to mHandler rather than run inside the
                    // GATT callback.
                    Runnable disconnectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "连接已断开", Toast.LENGTH_SHORT).show();
                            if (mOnBlueToothStateChangeListener != null) {
                                deviceName = null;
                                mOnBlueToothStateChangeListener.onStateChanged(false, deviceName);
                            }
                        }
                    };
                    mHandler.post(disconnectRunnable);

                } else if (newState == BluetoothProfile.STATE_CONNECTED) {//启动ask方法
                    Log.d("test_again", "--------------------->5");
                    Log.d("test_again", "isDisconnectionByUser--------------------->5" + isDisconnectionByUser);
                    isConnected = true;
                    Log.d("test", "3isConnected－－－>" + isConnected);
                    isConnectedAgain = true;
                    // The discovery result arrives in onServicesDiscovered, which sends the status
                    // query; the device's reply then reaches onCharacteristicChanged.
                    gatt.discoverServices();
                    Runnable connectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mOnBlueToothStateChangeListener != null) {
                                mOnBlueToothStateChangeListener.onStateChanged(true, deviceName);
                                Log.d("test", "deviceName---------->" + deviceName);
                            }
                            Toast.makeText(context, "已连接设备", Toast.LENGTH_SHORT).show();
                        }
                    };
                    mHandler.post(connectRunnable);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d("test", "5");
            // Only logs the value as text and as hex; nothing else reads it.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                Log.w("test", "read : " + new String(data) + "\n" + stringBuilder.toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                // readCmd needs at least ten bytes and accepts only in-range RETURN frames; as a
                // side effect it also sets isConnected.
                if (Command.readCmd(data)) {
                    if (mOnChangedListener != null) {
                        // Bytes 6 and 7 are joined the same way genCmd splits them: 2 and 15 give
                        // 2*60+15=135.
                        int time = data[6] * 60 + data[7];
                        mOnChangedListener.onTimeChanged(time);//时间
                        mOnChangedListener.onModeChanged(data[3]);//模式设定
                        boolean isDevice = false;
                        // isDevice is true when byte 5 is 0 or 1, or for the first reply after a
                        // connect, which uses up isConnectedAgain.
                        if (data[5] == 0x00 || data[5] == 0x01 || isConnectedAgain) {
                            isDevice = true;
                            isConnectedAgain = false;
                        }
                        mOnChangedListener.onStrengthChanged(data[4], isDevice);//强度
                    }
                } else {
                    // Every frame that readCmd rejects produces an error toast through the
                    // Handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据接受错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery triggers the initial status query; on failure nothing is
            // sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ask();


            }
        }

    };

    /**
     * 搜索设备
     */
    private BluetoothAdapter.LeScanCallback mLeCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("blueUtils", "扫描到的设备名称是" + device.getName());
            // Keeps devices whose advertised name contains MODULE_NAME. Devices with no name are
            // skipped, and a device already in the list is not added twice.
            if (device != null && device.getName() != null) {
                if (device.getName().contains(MODULE_NAME)) {
                    if (!devices.contains(device)) {
                        devices.add(device);
                        Log.d("test", "1.5");
                    }
                }
            }
        }
    };

    // Receives decoded device status from onCharacteristicChanged, and receives onSearchMoreDevice
    // when scanDevice finds several matches.
    public interface OnChangedListener {
        void onTimeChanged(int time);

        void onModeChanged(int mode);

        void onStrengthChanged(int strength, boolean isState);

        void onSearchMoreDevice();
    }

    // Told about connection changes, with the device name on connect and null on disconnect.
    public interface OnBlueToothStateChangeListener {
        void onStateChanged(boolean isConnected, String deviceName);
    }

    private OnChangedListener mOnChangedListener;

    // Takes the default adapter, which is null on hardware without Bluetooth; startBt and
    // scanDevice check for that.
    public BluetoothUtil(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();

    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    // Asks the adapter to turn on if it is off. enable() is asynchronous, so the adapter may not
    // be on yet when this returns.
    public void startBt() {
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
        }
    }

    // Counts scanDevice rounds that ended without exactly one match while not connected; no method
    // in this class resets it.
    private int times;

    // Drops any current client first, starts the scan, schedules result handling three seconds
    // later, then empties devices and starts the scan again. Because of that order, the list
    // gathers only this round's results.
    public void scanDevice() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        mBluetoothGatt = null;
        mBluetoothGattService = null;
        mBluetoothGattCharacteristic = null;
        if (adapter != null) {
            adapter.startLeScan(mLeCallBack);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.stopLeScan(mLeCallBack);
                }
                // Exactly one match connects at once. connectGatt returns before services are
                // discovered, so the service looked up here may be null, and sendMessage repeats
                // the lookup.
                if (devices.size() == 1) {
                    mBluetoothGatt = devices.get(0).connectGatt(context, false, mGattCallBack);
                    deviceName = devices.get(0).getName();
                    mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                    finishConnected = true;
                    Log.d("test", "2");
                } else {
                    // With several matches, finishConnected stops the reconnect loop and the user
                    // picks from a dialog whose items follow the order of devices.
                    if (devices.size() > 1) {
                        finishConnected = true;
                        if (mOnChangedListener != null) {
                            mOnChangedListener.onSearchMoreDevice();
                        }
                        String[] devicesNames = new String[devices.size()];
                        for (int i = 0; i < devices.size(); i++) {
                            devicesNames[i] = devices.get(i).getName();
                        }
                        try {
                            // Skips the chooser while a connection is being made.
                            if (lastConnectState == BluetoothProfile.STATE_CONNECTING) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("请选择蓝牙设备");
                            builder.setItems(devicesNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click index reads devices, so the list must not change
                                    // between showing the dialog and the click.
                                    mBluetoothGatt = devices.get(which).connectGatt(context, false, mGattCallBack);
                                    deviceName = devices.get(which).getName();
                                    mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                                    finishConnected = true;
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    };
                                    mHandler.post(runnable);
                                }
                            });
                            builder.create().show();
                        } catch (Exception e) {
                            // If building or showing the dialog fails, isChangeDevice is set,
                            // which later suppresses the give-up handling below.
                            Toast.makeText(context, "切换出错，请重试", Toast.LENGTH_SHORT).show();
                            isChangeDevice = true;
                        }
                    }
                    // Also reached after the chooser, since every round without exactly one match
                    // and without a connection is counted. When times is 3 before the round, it
                    // becomes 4, and unless isChangeDevice is set the scan gives up with
                    // finishConnected true.
                    if (!isConnected && times < 5) {
                        Toast.makeText(context, "正在搜索设备蓝牙", Toast.LENGTH_SHORT).show();
                        times++;
                        Log.d("test", "8");
                        if (times == 4 && !isChangeDevice) {
                            Toast.makeText(context, "未搜到设备，如需重新连接请重新搜索", Toast.LENGTH_SHORT).show();
                            finishConnected = true;
                            mHandler.removeCallbacks(this);
                            return;
                        }

                    }
                    // Needs times at 5 or more, which the return above prevents unless
                    // isChangeDevice was true when times reached 4.
                    if (!isConnected && times >= 5 && !isChangeDevice) {
                        Toast.makeText(context, "连接未成功，请检查设备是否打开", Toast.LENGTH_LONG).show();
                        mHandler.removeCallbacks(this);
                        return;
                    }
                }
            }
        }, 3000);
        // Cleared after the timeout is scheduled and before the second startLeScan; the timeout
        // reads the list three seconds later.
        devices.clear();
        if (adapter != null) {
            adapter.startLeScan(mLeCallBack);
        }
    }

    // Drops the connection and the cached GATT objects. It does not set isDisconnectionByUser, so
    // the disconnect callback starts the reconnect loop unless the caller sets that flag first.
    public void stopConnection() {
        isConnected = false;
        if (mBluetoothGatt != null) {
            devices.clear();
            mBluetoothGatt.disconnect();
        }
        mBluetoothGatt = null;
        mBluetoothGattService = null;
        mBluetoothGattCharacteristic = null;
    }

    // Retry used by the reconnect loop. Unlike scanDevice it shows no toasts and keeps no retry
    // count. Assumes the adapter is non-null.
    public void scanDeviceWithAgain() {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        mBluetoothGatt = null;
        mBluetoothGattService = null;
        mBluetoothGattCharacteristic = null;
        adapter.startLeScan(mLeCallBack);
        // Uses the same three-second window as scanDevice: one match connects directly, and
        // several matches show the chooser.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mLeCallBack);
                if (devices.size() == 1) {
                    mBluetoothGatt = devices.get(0).connectGatt(context, false, mGattCallBack);
                    mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                    finishConnected = true;
                    deviceName = devices.get(0).getName();
                } else if (devices.size() > 1) {
                    // As in scanDevice, the chooser ends the reconnect loop.
                    finishConnected = true;
                    String[] devicesNames = new String[devices.size()];
                    for (int i = 0; i < devices.size(); i++) {
                        devicesNames[i] = devices.get(i).getName();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("请选择蓝牙设备");
                    builder.setItems(devicesNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("test", "devices------------>" + devices.size());
                            // Unlike scanDevice's chooser, this click does not set
                            // finishConnected; the flag was already set when the dialog was shown.
                            mBluetoothGatt = devices.get(which).connectGatt(context, false, mGattCallBack);
                            deviceName = devices.get(which).getName();
                            mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                }
                            };
                            mHandler.post(runnable);
                        }
                    });
                    builder.create().show();
                }
            }
        }, 3000);
        devices.clear();
        adapter.startLeScan(mLeCallBack);
    }

    //设置模式
    public void setMode(int mode, int time, int strength) {
        // All three setters send the same WRITE_CONFIG frame built from the full mode, time and
        // strength plus the shared isSound. Nothing is sent unless isConnected is true.
        if (isConnected) {
            byte[] setMode = Command.genCmd(Command.WRITE_CONFIG, mode, strength, time, isSound);
            sendMessage(setMode);
        }
    }

    //设置时间
    public void setTime(int mode, int time, int strength) {
        if (isConnected) {
            byte[] setTime = Command.genCmd(Command.WRITE_CONFIG, mode, strength, time, isSound);
            sendMessage(setTime);
        }
    }

    //设置强度
    public void setStrength(int mode, int time, int strength) {
        if (isConnected) {
            byte[] setStrength = Command.genCmd(Command.WRITE_CONFIG, mode, strength, time, isSound);
            sendMessage(setStrength);
        }
    }

    public void stop(int mode) {
        if (isConnected) {
            // Stopping sends a WRITE_CONFIG frame in the given mode with strength 0 and time 0.
            byte[] stop = Command.genCmd(Command.WRITE_CONFIG, mode, 0, 0, isSound);
            sendMessage(stop);
        }
    }

    // Returns without writing when there is no client or when the service or characteristic cannot
    // be found. Objects it resolves stay cached until the client is reset.
    public void sendMessage(byte[] cmd) {
        if (mBluetoothGatt == null) {
            Log.d("test_again", "----------------->mBluetoothGatt == null");
            return;
        }

        if (mBluetoothGattService == null) {
            mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
        }
        if (mBluetoothGattCharacteristic == null && mBluetoothGattService != null) {
            mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            Log.d("test", "参数是" + mBluetoothGattCharacteristic);
            if (mBluetoothGattCharacteristic != null) {
                Log.d("test1", "------------characteristic UUID:" + mBluetoothGattCharacteristic.getUuid());
            }
        }else if(mBluetoothGattService == null){
            Log.d("test", "no service");
        }
        if (mBluetoothGattCharacteristic != null&&mBluetoothGattService!=null) {
            mBluetoothGattCharacteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
            // Notifications are enabled on the written characteristic after each write, so the
            // device's replies arrive in onCharacteristicChanged.
            mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
            StringBuilder stringBuilder = new StringBuilder(cmd.length);
            for (byte byteChar : cmd)
                stringBuilder.append(String.format("%02X ", byteChar));
            Log.w("send:", new String(cmd) + "\n" + stringBuilder.toString());
        } else {
            Log.d("test", "no characteristic");
        }
    }

    //设置语音
    public void changedSound(int mode, int time, int strength, boolean isSound) {
        if (isConnected) {
            Log.d("test", "----------------------->发消息" + BluetoothUtil.isConnected);
            // Uses the isSound argument instead of the shared flag, and leaves that flag
            // unchanged.
            byte[] setStrength = Command.genCmd(Command.WRITE_CONFIG, mode, strength, time, isSound);
            sendMessage(setStrength);
        }
    }


    /**
     * 首次连接获取状态
     */
    public void ask() {
        // Status query: the 0xFE/0xFF framing matches Command.
        byte[] cmd = new byte[]{(byte) 0xFE, (byte) Command.GET_STATUS, (byte) 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, (byte) 0xFF};
        // Called from onServicesDiscovered. Unlike Command's GET_STATUS frame, byte 2 here is
        // always 0 and byte 5 is 0x10.
        sendMessage(cmd);
    }

    // Resets connection state without scanning: it drops the client and cache, empties devices,
    // and clears isConnected and finishConnected. A reconnect loop already posted therefore keeps
    // rescanning instead of stopping.
    public void restartScan() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        mBluetoothGatt = null;
        mBluetoothGattService = null;
        mBluetoothGattCharacteristic = null;
        devices.clear();
        isConnected = false;
        finishConnected = false;
    }

    // Replaces any earlier listener; passing null disables the status callbacks, since every
    // caller checks for null.
    public void setOnChangedListener(OnChangedListener onChangedListener) {
        mOnChangedListener = onChangedListener;
    }

    public void setOnBlueToothStateChangeListener(OnBlueToothStateChangeListener onBlueToothStateChangeListener) {
        mOnBlueToothStateChangeListener = onBlueToothStateChangeListener;
    }


}
