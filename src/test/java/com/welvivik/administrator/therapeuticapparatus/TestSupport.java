package com.welvivik.administrator.therapeuticapparatus;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.ui.LoginActivity;
import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.service.ServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh app state per test (the app's singletons keep the first context they get,
 * and Robolectric gives each test a new one), the web service stand-in, and waiting for replies.
 */
public final class TestSupport {

    private static final String[] SINGLETONS = {"db.DBUtil", "util.SPUtil", "util.IPUtil", "util.GetPhoneInfoUtil",
            "util.bitmap.BitmapLoader", "update.UpdateUtil", "util.ScreenShotUtil"};

    /** The phone's geocoder: every position lies in 深圳 (Robolectric's Geocoder answers per instance). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    private TestSupport() {
    }

    public static ServiceStub setUp() throws Exception {
        drainRequests();   // an earlier test's requests answer into that test's app, not this one's
        for (String name : SINGLETONS) {
            Field field = Class.forName("com.welvivik.administrator.therapeuticapparatus." + name)
                    .getDeclaredField("ourInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        BluetoothUtil.isConnected = false;
        BluetoothUtil.finishConnected = false;
        BluetoothUtil.isDisconnectionByUser = false;
        BluetoothUtil.isChangeDevice = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceStub service = ServiceStub.start();
        service.reset();
        return service;
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The app's requests run one after another on AsyncTask's serial executor: once this no-op ran, all had. */
    public static void drainRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in by phone + SMS code through LoginActivity as a user does; returns the application's user. */
    public static User loginByPhone(ServiceStub service, String tel) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.edt_tel, tel);
        requestCode(login);
        type(login, R.id.edt_code, service.lastCode(tel));
        ((CheckBox) login.findViewById(R.id.cb_main)).setChecked(true);
        login.findViewById(R.id.txt_login).performClick();
        waitFor(login::isFinishing);
        controller.pause().stop().destroy();
        return ((MyApplication) RuntimeEnvironment.getApplication()).getCurrentUser();
    }

    /** Taps "获取验证码" and waits until both CreateCode steps have answered. */
    public static void requestCode(Activity activity) throws Exception {
        ShadowToast.reset();
        activity.findViewById(R.id.txt_code).performClick();
        waitFor(() -> "验证码请求成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
