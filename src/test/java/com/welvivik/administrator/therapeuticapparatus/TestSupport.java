package com.welvivik.administrator.therapeuticapparatus;

import android.os.Looper;

import com.welvivik.administrator.therapeuticapparatus.util.BluetoothUtil;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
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

    private TestSupport() {
    }

    public static ServiceStub setUp() throws Exception {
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
}
