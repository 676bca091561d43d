package com.welvivik.administrator.therapeuticapparatus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.service.LocationService;
import com.welvivik.administrator.therapeuticapparatus.ui.LogoActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void logoFillsDeviceStartsLocationAndOpensMainWithThreeTabs() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals("Android", mApp.getMyDevice().getSystem());
        assertTrue(mApp.getMyDevice().getSystemVersion().startsWith("Android-"));
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());

        assertNull(shadowOf(logo).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rdg_main);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
    }
}
