/*
 * Exercises the account screens against the service stub: phone-code login, account login with
 * user ID and password, logout from the mine tab, password change and phone change. Each test
 * starts from TestSupport.setUp, and loginByPhone puts a logged-in user in place for tests that
 * need one. Assertions check where a change must land: the stub's user record, the application's
 * current user and the row DBUtil keeps. isLogin reads 0 when logged in and 1 after logout or a
 * refused login. Service calls finish off the main thread, so tests wait with waitFor or
 * drainRequests before asserting.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.ui.ChangePhoneActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.LoginActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.LogoActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.PasswordActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.ProtocolActivity;
import com.welvivik.administrator.therapeuticapparatus.util.IPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.service.ServiceStub;

import static com.welvivik.administrator.therapeuticapparatus.TestSupport.loginByPhone;
import static com.welvivik.administrator.therapeuticapparatus.TestSupport.requestCode;
import static com.welvivik.administrator.therapeuticapparatus.TestSupport.text;
import static com.welvivik.administrator.therapeuticapparatus.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (mine tab asks for login), 7 (login), 8 (mine tab, exit), 12 (password) and 13 (phone change). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The starting phone number, and the one the phone change switches to.
     */
    private static final String TEL = "13800001111", NEW_TEL = "13900002222";
    private ServiceStub mService;
    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        mService = TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(shadows = TestSupport.PlaceGeocoder.class)
    public void phoneLoginFromMineTabStoresUserAndOffersPasswordChange() throws Exception {
        // A last-known GPS location; with the geocoder shadow from the annotation, the login
        // request sends the city derived from it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The permission lets LogoActivity go on; after 1.1 s it has started MainActivity, which
        // is built from that intent.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // With no user, the mine tab starts LoginActivity instead of showing a profile.
        main.findViewById(R.id.rdo_mine).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The main screen is paused and stopped, as it would be beneath the login screen.
        controller.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.edt_tel, TEL);
        requestCode(login);
        // After a request, the code button shows a countdown.
        assertTrue(text(login, R.id.txt_code).endsWith("s 后可重发"));
        // lastCode reads the code the stub issued for this number.
        type(login, R.id.edt_code, mService.lastCode(TEL));
        ((CheckBox) login.findViewById(R.id.cb_main)).setChecked(true);
        login.findViewById(R.id.txt_login).performClick();
        // Login completes on another thread, so the test polls until the screen finishes.
        TestSupport.waitFor(login::isFinishing);
        assertEquals("深圳市", mService.received("UserLogin").get(0).get("City").getAsString());

        User user = mApp.getCurrentUser();
        // The id comes from the stub's record, and isLogin 0 marks the user logged in both in
        // memory and in the stored row.
        assertEquals(mService.user(TEL).get("userID"), user.getUserId());
        assertEquals(0, user.getIsLogin());
        User stored = DBUtil.getInstance(mApp).queryUserById(user).get(0);
        assertEquals(TEL, stored.getTel());
        assertEquals(0, stored.getIsLogin());

        // Delivering RESULT_OK and resuming updates the location label and shows a dialog; its
        // negative button opens PasswordActivity once the posted work runs.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        controller.restart().resume();
        assertEquals("中国  广东省 深圳市", text(main, R.id.txt_location));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PasswordActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsFollowRadioGroupWithoutSwipeAndTwoQuickBacksExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Choosing the share tab moves to page 2, and setting the page checks the matching radio
        // button, so each follows the other.
        main.findViewById(R.id.rdo_share).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_720)).isChecked());
        // The pager refuses touch, so pages change only through the radio group.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        // The first back press only toasts.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);                                    // the app reads the real System clock
        // After more than 2 s, a back press counts as a first press again; the next one within the
        // window finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginRefusesMissingInputUntickedBoxAndWrongCodeAndShowsProtocol() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks come in this order: a number before a code request, then the ticked box, then
        // non-empty fields.
        login.findViewById(R.id.txt_code).performClick();
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.txt_login).performClick();
        assertEquals("请阅读并且勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_main)).setChecked(true);
        login.findViewById(R.id.txt_login).performClick();
        assertEquals("手机号和验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_tel, TEL);
        requestCode(login);
        // Picks a code certain to differ from the one the stub issued.
        type(login, R.id.edt_code, "000000".equals(mService.lastCode(TEL)) ? "111111" : "000000");
        login.findViewById(R.id.txt_login).performClick();
        // With pending requests drained, the wrong code is refused with no UserLogin sent and the
        // user still logged out.
        TestSupport.drainRequests();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mService.received("UserLogin").size());
        assertFalse(login.isFinishing());
        assertEquals(1, mApp.getCurrentUser().getIsLogin());

        // The protocol link opens ProtocolActivity, and its back image finishes it.
        login.findViewById(R.id.tv_protocol).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        protocol.findViewById(R.id.img_return).performClick();
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void codeCountdownIsKeptWhenLoginScreenIsLeftAndReopened() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.edt_tel, TEL);
        requestCode(controller.get());
        // After 10 s of looper time, the button shows 79 s left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("79s 后可重发", text(controller.get(), R.id.txt_code));
        // Destroying the screen and building a new one must carry the count on, not reset it.
        controller.pause().stop().destroy();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertKeptCount(again);
        type(again, R.id.edt_tel, TEL);
        again.findViewById(R.id.txt_code).performClick();
        // Two CreateCode requests have reached the stub after the click on the reopened screen.
        assertEquals(2, mService.received("CreateCode").size());
    }

    @Test
    public void accountLoginTakesUserIdAndPasswordAndRefusesWrongPassword() throws Exception {
        String userId = loginByPhone(mService, TEL).getUserId();
        // Only the application's user is cleared; the stub record and the stored row stay.
        mApp.setUser(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Account mode hides the code button; the number field takes the user ID and the code
        // field the password.
        login.findViewById(R.id.rdo_account).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.txt_code).getVisibility());
        ((CheckBox) login.findViewById(R.id.cb_main)).setChecked(true);
        type(login, R.id.edt_tel, userId);
        type(login, R.id.edt_code, "123456");
        login.findViewById(R.id.txt_login).performClick();
        // A wrong password gets a toast and leaves isLogin at 1.
        TestSupport.waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, mApp.getCurrentUser().getIsLogin());

        type(login, R.id.edt_code, ServiceStub.INITIAL_PASSWORD);
        login.findViewById(R.id.txt_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertEquals(userId, mApp.getCurrentUser().getUserId());
        assertEquals(0, mApp.getCurrentUser().getIsLogin());
        // A successful account login stores the password in the DB row.
        assertEquals(ServiceStub.INITIAL_PASSWORD, DBUtil.getInstance(mApp).queryUserById(mApp.getCurrentUser()).get(0).getPw());
        List<JsonObject> logins = mService.received("UserLogin");  // no location fix: the phone's IP goes instead
        assertEquals(IPUtil.getInstance(mApp).getIP(), logins.get(logins.size() - 1).get("IP").getAsString());
    }

    @Test
    public void restartedAppKeepsTheStoredUserLoggedIn() throws Exception {
        String userId = loginByPhone(mService, TEL).getUserId();
        mApp.setUser(null);                                    // a new process: the application starts empty

        // LogoActivity restores the stored logged-in user into the application.
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(userId, mApp.getCurrentUser().getUserId());
        assertEquals(0, mApp.getCurrentUser().getIsLogin());
        // MainActivity restores the user as well: the mine tab starts no login screen and shows
        // the user ID.
        mApp.setUser(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rdo_mine).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(userId, text(main, R.id.txt_user));
    }

    @Test
    public void mineTabShowsProfileAndExitLogsOut() throws Exception {
        User user = loginByPhone(mService, TEL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rdo_mine).performClick();
        assertEquals(user.getUserId(), text(main, R.id.txt_user));
        assertEquals(TEL, text(main, R.id.txt_tel));

        // Exit opens the login screen and at once sets isLogin to 1, both in memory and in the DB
        // row.
        main.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, mApp.getCurrentUser().getIsLogin());
        assertEquals(1, DBUtil.getInstance(mApp).queryUserById(user).get(0).getIsLogin());
        controller.pause().resume();   // back from the login screen without logging in
        // On resume after logout, the profile fields are emptied.
        assertEquals("", text(main, R.id.txt_user));
        assertEquals("", text(main, R.id.txt_tel));
    }

    @Test
    public void passwordChangeReachesServiceUserAndDb() throws Exception {
        User user = loginByPhone(mService, TEL);
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // With the right old password and two matching new ones, the screen finishes once the
        // service accepts. The new password then reaches the stub, the current user and the DB
        // row.
        fillPassword(activity, ServiceStub.INITIAL_PASSWORD, "123456", "123456");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", mService.user(TEL).get("password"));
        assertEquals("123456", mApp.getCurrentUser().getPw());
        assertEquals("123456", DBUtil.getInstance(mApp).queryUserById(user).get(0).getPw());
    }

    @Test
    public void passwordFormRefusesBadInputAndWrongOldPassword() throws Exception {
        loginByPhone(mService, TEL);
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The first three inputs are refused at once on the screen: an empty old password, two new
        // ones that differ, then a length other than 6.
        fillPassword(activity, "", "123456", "123456");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fillPassword(activity, "000000", "123456", "654321");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        fillPassword(activity, "000000", "12345", "12345");
        assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused by the service; the screen stays open and the stub keeps
        // the initial password.
        fillPassword(activity, "999999", "123456", "123456");
        TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(ServiceStub.INITIAL_PASSWORD, mService.user(TEL).get("password"));
    }

    @Test
    public void changePhoneFromMineTabUpdatesServiceTabAndDb() throws Exception {
        User user = loginByPhone(mService, TEL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rdo_mine).performClick();
        // The phone row on the mine tab opens ChangePhoneActivity.
        main.findViewById(R.id.lyt_phone).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), intent.getComponent().getClassName());

        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        type(change, R.id.edt_tel, NEW_TEL);
        requestCode(change);
        type(change, R.id.edt_code, mService.lastCode(NEW_TEL));
        change.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(change::isFinishing);

        // The stub's user record holds the new number; on resume the mine tab and the DB row show
        // it too.
        assertEquals(NEW_TEL, mService.user(user.getUserId()).get("tel"));
        controller.pause().resume();
        assertEquals(NEW_TEL, text(main, R.id.txt_tel));
        assertEquals(NEW_TEL, DBUtil.getInstance(mApp).queryUserById(user).get(0).getTel());
    }

    @Test
    public void changePhoneRefusesWrongCodeAndKeepsItsCountdown() throws Exception {
        loginByPhone(mService, TEL);
        ActivityController<ChangePhoneActivity> controller = Robolectric.buildActivity(ChangePhoneActivity.class).setup();
        ChangePhoneActivity change = controller.get();
        // Saving with empty fields is refused before anything is sent.
        change.findViewById(R.id.txt_save).performClick();
        assertEquals("手机号和验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edt_tel, NEW_TEL);
        requestCode(change);
        type(change, R.id.edt_code, "000000".equals(mService.lastCode(NEW_TEL)) ? "111111" : "000000");
        change.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the number unchanged in the stub and in the application.
        assertEquals(TEL, mService.user(TEL).get("tel"));
        assertEquals(TEL, mApp.getCurrentUser().getTel());

        // 10 s of countdown pass before the screen is destroyed; the rebuilt screen must still be
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop().destroy();
        assertKeptCount(Robolectric.buildActivity(ChangePhoneActivity.class).setup().get());
    }

    /** 79 s were left on leaving (the app counts by its handler, but measures the absence by the real clock). */
    private static void assertKeptCount(Activity reopened) {
        String shown = text(reopened, R.id.txt_code);
        // Takes the digits before the suffix, so "75s 后可重发" gives 75.
        int seconds = Integer.parseInt(shown.substring(0, shown.indexOf("s 后可重发")));
        // Any value from 70 to 78 passes, and the shown text becomes the failure message.
        assertTrue(shown, seconds >= 70 && seconds <= 78);
    }

    private static void fillPassword(PasswordActivity activity, String old, String new1, String new2) {
        // All three fields are filled before saving, so each call replaces every earlier value.
        type(activity, R.id.edt_pw_old, old);
        type(activity, R.id.edt_pw_new1, new1);
        type(activity, R.id.edt_pw_new2, new2);
        activity.findViewById(R.id.txt_save).performClick();
    }
}
