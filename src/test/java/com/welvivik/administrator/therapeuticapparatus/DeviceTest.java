/*
 * Drives MainActivity against a simulated BLE therapy device under Robolectric. Helpers play the
 * radio's part: they answer scans, accept GATT connections offering an ffe0 service with an ffe1
 * characteristic, and inject status frames as notifications. Assertions read the frames the app
 * wrote, the Bluetooth icon, toasts, dialogs, stored counters and the requests the service stub
 * received. linkUp and connected set mGatt, mChar and mMain, and written and report read them, so
 * a test must link up before using those helpers. Time moves only when idle advances the main
 * looper, and that is how scan windows, reconnect pauses and delayed uploads are reached.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.service.BtService;
import com.welvivik.administrator.therapeuticapparatus.ui.LogoActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.util.Command;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ShareType;
import com.welvivik.administrator.therapeuticapparatus.view.MySeekBar;
import com.welvivik.administrator.therapeuticapparatus.view.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import stubs.service.ServiceStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The 16-bit ids ffe0 and ffe1 written in the Bluetooth base-UUID form; linkUp offers them as
     * the service and its characteristic.
     */
    private static final UUID FFE0 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFE1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private ServiceStub mService;
    private MyApplication mApp;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mChar;
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // TestSupport.setUp returns the stub, and tests read back the requests it received, by
        // name.
        mService = TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectFromStartRegistersTheDeviceAndTheIconDisconnects() throws Exception {
        // The location permission lets LogoActivity go on; the 1.1 s idle lets it start
        // MainActivity, which is then built from that intent.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(1100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        BluetoothDevice device = device("SXQQ-WRK1-01", 1);
        clickConnect();
        scan(device);
        linkUp(device, 0);
        // Byte 1 is the command, so the first frame written after linking must be a status
        // request.
        assertEquals(Command.GET_STATUS, written()[1]);
        assertEquals(R.mipmap.bluetooth_connection, iconRes(main));
        // Registration completes off the main thread, so the test polls until SPUtil holds the
        // device name under its own key before checking the single Device request.
        TestSupport.waitFor(() -> "SXQQ-WRK1-01".equals(SPUtil.getInstance(mApp).getInfo("SXQQ-WRK1-01")));
        JsonObject registered = mService.received("Device").get(0);
        assertEquals("SXQQ-WRK1-01", registered.get("DeviceCode").getAsString());
        assertEquals("Android", registered.get("PhoneSystem").getAsString());

        // Tapping the icon while connected disconnects. The 10 s idle lets any delayed work run
        // before checking that the gatt is closed and no LE scan is left registered.
        main.findViewById(R.id.img_bluetooth).performClick();
        idle(10000);
        assertEquals(R.mipmap.bluetooth_normal, iconRes(main));
        assertTrue(shadowOf(mGatt).isClosed());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aDroppedLinkReconnectsWithoutRegisteringAgain() throws Exception {
        MainActivity main = connected();
        TestSupport.waitFor(() -> "SXQQ-WRK1-01".equals(SPUtil.getInstance(mApp).getInfo("SXQQ-WRK1-01")));
        // The device drops the link; the app must toast and restore the plain icon.
        shadowOf(mGatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(100);
        assertEquals("连接已断开", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.bluetooth_normal, iconRes(main));
        // After 5 s a new scan is running, and the same device answers it.
        idle(5000);
        scan(mGatt.getDevice());
        // Index 1, because the gatt from the first connection is still on the device's list.
        linkUp(mGatt.getDevice(), 1);
        assertEquals(R.mipmap.bluetooth_connection, iconRes(main));
        // Once pending uploads are drained, a single Device request shows that the stored name
        // prevented a second registration.
        TestSupport.drainRequests();
        assertEquals(1, mService.received("Device").size());
    }

    @Test
    public void aReconnectFindingTwoDevicesAsksOnceAndKeepsTheChoice() throws Exception {
        MainActivity main = connected();
        BluetoothDevice first = mGatt.getDevice(), second = device("SXQQ-WRK1-02", 2);
        shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(5000);
        // Two matching devices answering the rescan bring up the chooser instead of a direct
        // reconnect.
        scan(first, second);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择蓝牙设备", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1);
        // The 10 s idle after the choice shows the scan has ended and no later scan starts to ask
        // again.
        idle(10000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Index 0: the second device gets its first gatt here.
        linkUp(second, 0);
        assertEquals(R.mipmap.bluetooth_connection, iconRes(main));
        assertEquals("SXQQ-WRK1-02", mApp.getDeviceName());
    }

    @Test
    public void twoDevicesOfferAChooserAndConnectTheTappedOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothDevice first = device("SXQQ-WRK1-01", 1), second = device("SXQQ-WRK1-02", 2);
        clickConnect();
        BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // A name outside the expected pattern is left out, and the first device answering twice is
        // listed once, so the chooser holds exactly two names in scan order.
        callback.onLeScan(device("OTHER-01", 3), -50, new byte[0]);
        scan(first, second, first);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择蓝牙设备", shadowOf(chooser).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"SXQQ-WRK1-01", "SXQQ-WRK1-02"}, shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(1);
        // Tapping item 1 opens no gatt on the first device.
        assertEquals(0, shadowOf(first).getBluetoothGatts().size());
        linkUp(second, 0);
        assertEquals(R.mipmap.bluetooth_connection, iconRes(main));
        assertEquals("SXQQ-WRK1-02", mApp.getDeviceName());
    }

    @Test
    public void controlWritesTheFramesCommandBuilds() throws Exception {
        MainActivity main = connected();
        // Tapping the mode label opens the popup panel that clickMode reads.
        main.findViewById(R.id.txt_model).performClick();
        clickMode(3);
        // Each control change writes a full config frame with the current mode, strength and
        // seconds. Mode 3 with nothing else set gives strength 0 and time 0.
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 3, 0, 0, true), written());
        assertEquals("推拿", ((TextView) main.findViewById(R.id.txt_model)).getText().toString());

        // A drag to 10 min sets 600 s, and that value is carried into every later frame.
        drag(main, 10);
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 3, 0, 600, true), written());
        assertEquals("10:00", ((TextView) main.findViewById(R.id.txt_time)).getText().toString());
        // Two raises and one lower leave strength 1.
        main.findViewById(R.id.img_more).performClick();
        main.findViewById(R.id.img_more).performClick();
        main.findViewById(R.id.img_less).performClick();
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 3, 1, 600, true), written());
        assertEquals(1, ((MySeekBar) main.findViewById(R.id.sb_qiangdu)).getProgress());
        // Stop keeps mode 3 but clears strength and time.
        main.findViewById(R.id.img_stop).performClick();
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 3, 0, 0, true), written());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.txt_time)).getText().toString());
    }

    @Test
    public void strengthStaysWithin0To36WithToasts() throws Exception {
        MainActivity main = connected();
        // Before a time is set, raising strength only toasts, so the last frame written is still
        // the status request from linking.
        main.findViewById(R.id.img_more).performClick();
        assertEquals(main.getString(R.string.set_time), ShadowToast.getTextOfLatestToast());
        assertEquals(Command.GET_STATUS, written()[1]);
        drag(main, 5);
        // Lowering at 0 toasts; the latest frame is the one the 5 min drag wrote: mode 0, strength
        // 0, 300 s.
        main.findViewById(R.id.img_less).performClick();
        assertEquals(main.getString(R.string.lowest), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 0, 0, 300, true), written());
        // 36 clicks reach 36, each writing a frame. The 37th only toasts, so the last frame still
        // carries 36.
        for (int i = 0; i < 37; i++) {
            main.findViewById(R.id.img_more).performClick();
        }
        assertEquals(main.getString(R.string.strongest), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Command.genCmd(Command.WRITE_CONFIG, 0, 36, 300, true), written());
        assertEquals(36, ((MySeekBar) main.findViewById(R.id.sb_qiangdu)).getProgress());
    }

    @Test
    public void reportsUpdateTheScreenAndTheEndOfATimeRingsAndCounts() throws Exception {
        List<DataSource> sounds = new ArrayList<>();
        // Every data source handed to a MediaPlayer is recorded with a 100 ms duration, so the
        // test can tell whether the default notification sound was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        DataSource notification = DataSource.toDataSource(mApp, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        MainActivity main = connected();
        // 150 s shows as 02:30, and the mode label and strength bar follow the report.
        report(3, 5, 150);
        assertEquals("02:30", ((TextView) main.findViewById(R.id.txt_time)).getText().toString());
        assertEquals("推拿", ((TextView) main.findViewById(R.id.txt_model)).getText().toString());
        assertEquals(5, ((MySeekBar) main.findViewById(R.id.sb_qiangdu)).getProgress());
        // Strength 37 fails readCmd's bounds, so the app toasts, keeps the screen unchanged and
        // plays nothing.
        report(3, 37, 140);
        assertEquals("数据接受错误", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((MySeekBar) main.findViewById(R.id.sb_qiangdu)).getProgress());
        assertFalse(sounds.contains(notification));

        // Reaching 0 seconds counts one session, shows the work dialog and plays the notification
        // sound.
        report(3, 5, 0);
        assertEquals("1", SPUtil.getInstance(mApp).getShareInfo(ShareType.COUNT));
        assertEquals("工作提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(sounds.contains(notification));

        // Once the activity is destroyed, a report must still not throw on the binder thread.
        mMain.pause().stop().destroy();   // the app's screen is gone, the device still reports
        report(3, 5, 150);
    }

    @Test
    public void sessionsCountPerDayUpTo99AndOnlyOncePerSetTime() throws Exception {
        MainActivity main = connected();
        SPUtil sp = SPUtil.getInstance(mApp);
        // COUNT_TIME set to now makes the stored count belong to today, so a session adds to 5.
        sp.setShareInfo(ShareType.COUNT, "5");
        sp.setShareInfo(ShareType.COUNT_TIME, "" + System.currentTimeMillis());
        session(main, 5);
        assertEquals("6", sp.getShareInfo(ShareType.COUNT));
        // A second 0 with no new time set adds nothing.
        report(0, 5, 0);
        assertEquals("6", sp.getShareInfo(ShareType.COUNT));
        // A session run at strength 0 is not counted.
        session(main, 0);
        assertEquals("6", sp.getShareInfo(ShareType.COUNT));

        // 99 is the cap, so a further session leaves it there.
        sp.setShareInfo(ShareType.COUNT, "99");
        session(main, 5);
        assertEquals("99", sp.getShareInfo(ShareType.COUNT));
        // A timestamp two days old belongs to another day, so the count restarts at 1.
        sp.setShareInfo(ShareType.COUNT_TIME, "" + (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        session(main, 5);
        assertEquals("1", sp.getShareInfo(ShareType.COUNT));
    }

    @Test
    public void stateRecordReachesTheServiceTwentySecondsLater() throws Exception {
        // These user and location values fill the record; the expected JSON below repeats them.
        User user = new User();
        user.setUserId("u1");
        mApp.setUser(user);
        mApp.getLocation().setCountry("中国");
        mApp.getLocation().setProvince("广东");
        mApp.getLocation().setCity("深圳");
        mApp.getLocation().setIp("10.0.0.2");
        MainActivity main = connected();
        main.findViewById(R.id.txt_model).performClick();
        clickMode(3);
        drag(main, 10);
        main.findViewById(R.id.img_more).performClick();
        // At 19 s nothing has been sent. By 20.5 s exactly one record has gone, with 10 minutes,
        // mode 3 and strength 1 from the steps above.
        idle(19000);
        assertEquals(0, mService.received("InsertUserStateRecordInfo").size());
        idle(1500);
        TestSupport.waitFor(() -> mService.received("InsertUserStateRecordInfo").size() == 1);
        JsonObject record = mService.received("InsertUserStateRecordInfo").get(0);
        // RecordTime depends on the clock, so it is dropped before the comparison.
        assertEquals("{\"UserID\":\"u1\",\"DeviceNumber\":\"SXQQ-WRK1-01\",\"Time\":\"10\",\"Mode\":\"3\",\"Strength\":\"1\","
                + "\"Type\":\"1\",\"UserCountry\":\"中国\",\"UserProvince\":\"广东\",\"UserCity\":\"深圳\",\"IP\":\"10.0.0.2\"}",
                withoutRecordTime(record));
    }

    @Test
    public void noStateRecordOnceDisconnected() throws Exception {
        MainActivity main = connected();
        drag(main, 10);
        // Disconnecting before the 20 s mark means no record is sent, even after 21 s and a drain
        // of pending requests.
        main.findViewById(R.id.img_bluetooth).performClick();
        idle(21000);
        TestSupport.drainRequests();
        assertEquals(0, mService.received("InsertUserStateRecordInfo").size());
    }

    /** The user sets a time, the device runs it down to 0 at the given strength. */
    private void session(MainActivity main, int strength) throws Exception {
        // One minute is set, then the device reports 30 s left and then 0, the end the app counts.
        drag(main, 1);
        report(0, strength, 30);
        report(0, strength, 0);
    }

    private static String withoutRecordTime(JsonObject record) {
        // Removes the field from the given object itself, so the caller's record loses it too.
        record.remove("RecordTime");
        return record.toString();
    }

    private MainActivity connected() {
        // The controller is kept in mMain so a test can drive the activity's lifecycle later.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mMain.get();
        BluetoothDevice device = device("SXQQ-WRK1-01", 1);
        clickConnect();
        scan(device);
        linkUp(device, 0);
        return main;
    }

    private byte[] written() {
        // Returns the last bytes written through this gatt, so each assertion sees only the most
        // recent frame.
        return shadowOf(mGatt).getLatestWrittenBytes();
    }

    private static void clickMode(int mode) {
        // The panel holds rows of three modes, so mode 3 is row 1, column 0; idle(0) runs whatever
        // the click posted.
        ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) panel.getChildAt(mode / 3)).getChildAt(mode % 3).performClick();
        idle(0);
    }

    /** A finger on the dial at the given minutes, then lifted. */
    private static void drag(MainActivity main, int minutes) {
        SeekArc arc = main.findViewById(R.id.sk_time);
        // 12 degrees per minute puts 30 min at a full turn. The point lies 100 px from the centre,
        // measured clockwise from the top, because screen y grows downward. For 10 min the angle
        // is 120°, so x = cx + 86.6 and y = cy + 50.
        double angle = Math.toRadians(minutes * 12);
        float x = arc.getWidth() / 2f + (float) (100 * Math.sin(angle));
        float y = arc.getHeight() / 2f - (float) (100 * Math.cos(angle));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device's status notification on ffe1, delivered as a phone does: on a plain thread with no looper; what the app throws there fails the test. */
    private void report(int mode, int strength, int seconds) throws Exception {
        // The frame reports with sound on and the given seconds.
        byte[] frame = Command.genCmd(Command.RETURN, mode, strength, seconds, true);
        mChar.setValue(frame);
        // FutureTask.get rethrows anything the callback threw, wrapped in ExecutionException, so a
        // failure in the app on that thread fails the test.
        FutureTask<Void> binder = new FutureTask<>(() -> shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mChar, frame), null);
        new Thread(binder).start();
        binder.get();
        // Lets the main-thread work the callback posted run before assertions.
        idle(100);
    }

    private static int iconRes(MainActivity main) {
        ImageView icon = main.findViewById(R.id.img_bluetooth);
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static BluetoothDevice device(String name, int n) {
        // n becomes the last character of the address, so it must be a single digit. Names decide
        // the app's filter, and addresses tell devices apart.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + n);
        shadowOf(device).setName(name);
        return device;
    }

    /** "连接" in the first dialog binds BtService; Robolectric does not create it, so build it from the intent. */
    private void clickConnect() {
        // The negative button of this first dialog is the connect choice.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否连接设备蓝牙?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent bind;
        // Skips other services started before BtService; buildService then creates and binds it as
        // the system would.
        do {
            bind = shadowOf(mApp).getNextStartedService();
        } while (!BtService.class.getName().equals(bind.getComponent().getClassName()));
        Robolectric.buildService(BtService.class, bind).create().bind();
    }

    /** The radio: each device answers the scan, then the 3 s scan ends. */
    private static void scan(BluetoothDevice... found) {
        // The app's current scan callback receives each device at -50 dBm with an empty scan
        // record, in the given order; the 3.1 s idle then passes the end of the scan.
        BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        for (BluetoothDevice device : found) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle(3100);
    }

    /** The device accepts the app's GATT connection and offers ffe0/ffe1. */
    private void linkUp(BluetoothDevice device, int gattIndex) {
        // gattIndex picks among the gatts the app has opened on this device, oldest first.
        mGatt = shadowOf(device).getBluetoothGatts().get(gattIndex);
        BluetoothGattService service = new BluetoothGattService(FFE0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mChar = new BluetoothGattCharacteristic(FFE1, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(mChar);
        // ffe0 becomes discoverable, and notifications may be enabled on ffe1, which report later
        // uses.
        shadowOf(mGatt).addDiscoverableService(service);
        shadowOf(mGatt).allowCharacteristicNotification(mChar);
        // connect() as the radio does it: the gatt counts as connected, so the app's disconnect() is answered
        mGatt.connect();
        // Lets the connection, discovery and first write run on the main looper.
        idle(100);
    }
}
