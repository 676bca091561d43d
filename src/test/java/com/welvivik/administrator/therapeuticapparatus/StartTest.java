/*
 * Drives the app's launch through LogoActivity under Robolectric, playing the system's part for
 * permissions, location and the database. The first test grants coarse location up front and
 * follows the chain from LogoActivity filling the device record, to LocationService filling the
 * application's location and stopping itself, to MainActivity with its three tabs. The second
 * withholds the grant and answers the activity's permission request by hand through answer(),
 * checking that a rationale dialog appears only when the package manager allows one. The third
 * seeds two users in the database and checks which one becomes current and that MainActivity
 * starts once. Each test begins with TestSupport.setUp(), which clears the app singletons that
 * would otherwise keep an earlier test's context.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.RadioGroup;

import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String PERMISSION_DIALOG = PackageManager.ACTION_REQUEST_PERMISSIONS;
    /**
     * The application for the current test; Robolectric builds a new one per test, so it is read
     * again in each setUp.
     */
    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, or singletons such as DBUtil would still hold the
        // previous test's context; the service handle it returns is not needed here.
        TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(shadows = TestSupport.PlaceGeocoder.class)
    public void logoFillsDeviceStartsLocationAndOpensMainWithThreeTabs() {
        shadowOf(mApp).grantPermissions(COARSE);
        // The operator code set here is what LogoActivity reads into the device record, checked as
        // the operator name below.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        // Any coordinates do, because the PlaceGeocoder shadow answers the same address for every
        // position; a current time keeps this the newest fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals("Android", mApp.getMyDevice().getSystem());
        assertTrue(mApp.getMyDevice().getSystemVersion().startsWith("Android-"));
        assertEquals("联通", mApp.getMyDevice().getOperator());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the intent LogoActivity sent is
        // used to create and start LocationService here.
        LocationService location = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1).get();

        assertNull(shadowOf(logo).getNextStartedActivity());
        // Advancing the main looper's clock delivers the location report posted on start and the
        // delayed move to MainActivity, which the line above showed had not happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("中国", mApp.getLocation().getCountry());
        assertEquals("广东省", mApp.getLocation().getProvince());
        assertEquals("深圳市", mApp.getLocation().getCity());
        assertNotNull(mApp.getLocation().getIp());
        assertTrue(shadowOf(location).isStoppedBySelf());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        // Building MainActivity from the intent LogoActivity sent gives it the same extras the
        // real launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rdg_main);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
    }

    @Test
    public void refusalShowsRationaleOnlyWhereAllowedAndItsOkAsksAgain() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Without a grant the activity asks for the permission once the delay has run; the request
        // surfaces as a started intent that answer() takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LogoActivity.REQUEST_PERMISSION_CODE, shadowOf(logo).getLastRequestedPermission().requestCode);
        answer(logo, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // answer() already took the permission request, so nothing else may be queued after a
        // plain denial.
        assertNull(shadowOf(logo).getNextStartedActivity());

        // With rationale allowed, a denial must show the explanation dialog instead of stopping
        // silently.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        answer(logo, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为了更好的连接您的蓝牙设备,我们需要打开您的位置权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted, which repeats the permission request that the next
        // answer() takes.
        shadowOf(Looper.getMainLooper()).idle();
        answer(logo, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoggedInUserAndAvatarAreLoadedAndMainOpensOnce() throws Exception {
        shadowOf(mApp).grantPermissions(COARSE);
        User out = new User();
        out.setUserId("10001");
        out.setIsLogin(1);
        // Two stored users: only the one whose isLogin is 0 is expected to become the current
        // user, not the one with 1.
        DBUtil.getInstance(mApp).insertUser(out);
        User in = new User();
        in.setUserId("10002");
        in.setNickName("小明");
        in.setIsLogin(0);
        in.setPicPath("http://service.example/Photo/1.png");
        DBUtil.getInstance(mApp).insertUser(in);

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals("10002", mApp.getCurrentUser().getUserId());
        // The avatar is fetched from picPath off the main thread, so the looper is run until the
        // icon arrives.
        TestSupport.waitFor(() -> mApp.getCurrentUser().getIcon() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        // A second null read shows MainActivity was started exactly once, not once for the timer
        // and again for the avatar.
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    /** The system's permission dialog: takes the request the activity made and answers it. */
    private static void answer(LogoActivity logo, int result) {
        // Taking the request removes it from the started-activity queue, so callers' later reads
        // see only what the activity starts afterwards.
        Intent request = shadowOf(logo).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{COARSE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivered as an activity result with the names and results extras, which the framework
        // turns into the activity's onRequestPermissionsResult call.
        shadowOf(logo).receiveResult(request, Activity.RESULT_OK, data);
    }
}
