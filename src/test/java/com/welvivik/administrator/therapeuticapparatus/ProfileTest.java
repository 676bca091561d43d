/*
 * Robolectric tests drive the profile screen, the province/city picker and the avatar flows
 * against a service stub, checking what reaches the stub, the local database, the application
 * object and the main screen's tabs. Each test logs in or stores a user, builds activities, clicks
 * views, and hands started intents back with receiveResult in place of other apps. Network trouble
 * comes from two shadows of HttpClientFactory, one routing through a port nothing listens on and
 * one through a socket that never answers. Location comes from a shadow Geocoder plus a last known
 * GPS fix. TestSupport.waitFor is used wherever a result arrives off the click's own call.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.model.Icon;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.service.LocationService;
import com.welvivik.administrator.therapeuticapparatus.ui.InfoActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.LocationActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.SelectDefaultIconActivity;
import com.welvivik.administrator.therapeuticapparatus.update.http.HttpClientFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.service.ServiceStub;

import static com.welvivik.administrator.therapeuticapparatus.TestSupport.loginByPhone;
import static com.welvivik.administrator.therapeuticapparatus.TestSupport.text;
import static com.welvivik.administrator.therapeuticapparatus.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Login number; the profile screen is expected to show it unchanged in txt_tel.
     */
    private static final String PHONE = "13800000005";
    /**
     * Stub returned by TestSupport.setUp; tests read the user records it holds through user() and
     * the requests it got through received().
     */
    private ServiceStub mService;
    private MyApplication mApp;
    /**
     * Set only by openInfo; editFrom pauses and stops it, and the first test restarts it to check
     * that the tabs refresh.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // Prepares the test environment and returns the stub that each test's assertions read.
        mService = TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
        // sOnline is static and outlives a test, so it is put back to offline before each one;
        // otherwise a test that switched it on would leave the next test online.
        OfflineHttpClientFactory.sOnline = false;
    }

    /** The mine tab's "txt_edit", as a logged-in user taps it: the InfoActivity it starts. */
    private InfoActivity openInfo() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mMain.get().findViewById(R.id.rdo_mine).performClick();
        // Idling the main looper after switching to the mine tab lets queued work finish before
        // txt_edit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return editFrom(mMain.get());
    }

    /**
     * Needs mMain from openInfo, since that is the activity paused and stopped here, so callers
     * pass mMain.get(). The started intent is checked to target InfoActivity and then used to
     * build it, so any extras the main screen put in reach the profile screen.
     */
    private InfoActivity editFrom(MainActivity main) {
        main.findViewById(R.id.txt_edit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        // Stopping the main screen puts it in the background as a real launch would, so a later
        // restart().resume() runs its return path.
        mMain.pause().stop();
        return Robolectric.buildActivity(InfoActivity.class, next).setup().get();
    }

    /** The phone's last known place, which the ChengduGeocoder below names. */
    private void placePhone() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // ChengduGeocoder returns the same address whatever these coordinates are, so they only
        // need to form a valid fix.
        location.setLatitude(30.66);
        location.setLongitude(104.07);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void editProfileSavesToServiceDbApplicationAndTabs() throws Exception {
        User user = loginByPhone(mService, PHONE);
        placePhone();
        // The location service is started and the looper idled before the profile opens, so the
        // app's location already holds 四川 and 成都 when InfoActivity reads it.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        InfoActivity info = openInfo();
        assertEquals(user.getUserId(), text(info, R.id.txt_user));
        assertEquals(PHONE, text(info, R.id.txt_tel));
        assertEquals("四川", text(info, R.id.txt_province));
        assertEquals("成都", text(info, R.id.txt_city));

        // Twelve characters typed, ten expected in the stub, the database and the tabs: the name
        // keeps only its first ten characters.
        type(info, R.id.edt_name, "abcdefghijkl");
        // Same limit for the nickname: 小明 six times is twelve characters typed, and five times,
        // ten characters, is stored.
        type(info, R.id.edt_nickname, "小明小明小明小明小明小明");
        ((RadioGroup) info.findViewById(R.id.rdg_sex)).check(R.id.rdo_men);
        type(info, R.id.edt_age, "35");
        type(info, R.id.edt_weight, "60.5");
        info.findViewById(R.id.txt_save).performClick();
        // The screen finishes only once the save has gone through, so this wait marks the end of
        // the save.
        TestSupport.waitFor(info::isFinishing);
        assertEquals("更新信息成功", ShadowToast.getTextOfLatestToast());

        // One save is checked in three places: the stub's record, the local database row, and the
        // application's current user.
        Map<String, String> stored = mService.user(user.getUserId());
        assertEquals("abcdefghij", stored.get("name"));
        assertEquals("小明小明小明小明小明", stored.get("nickName"));
        // Checking rdo_men is expected to reach the service as 男.
        assertEquals("男", stored.get("sex"));
        assertEquals("35", stored.get("age"));
        assertEquals("60.5", stored.get("weight"));
        // Province and city were never typed; they come from the located address.
        assertEquals("四川", stored.get("province"));
        assertEquals("成都", stored.get("city"));
        User db = DBUtil.getInstance(mApp).queryUserById(user).get(0);
        assertEquals("abcdefghij", db.getName());
        assertEquals(60.5f, db.getWeight(), 0f);
        assertEquals("小明小明小明小明小明", mApp.getCurrentUser().getNickName());

        // The restarted main screen must show the new name, the location line (country, then
        // province and city) and the share nickname without a fresh login.
        MainActivity main = mMain.restart().resume().get();
        assertEquals("abcdefghij", text(main, R.id.txt_name));
        assertEquals("中国  四川 成都", text(main, R.id.txt_location));
        assertEquals("小明小明小明小明小明", text(main, R.id.txt_nickname_share));

        // the stored profile is what the screen opens with next time
        mApp.getLocation().setProvince("北京");   // a stored province comes first
        // Reopening from the main screen shows the saved fields are what the profile starts with.
        info = editFrom(main);
        assertEquals("abcdefghij", text(info, R.id.edt_name));
        assertEquals("小明小明小明小明小明", text(info, R.id.edt_nickname));
        assertEquals(R.id.rdo_men, ((RadioGroup) info.findViewById(R.id.rdg_sex)).getCheckedRadioButtonId());
        assertEquals("35", text(info, R.id.edt_age));
        assertEquals("60.5", text(info, R.id.edt_weight));
        assertEquals("四川", text(info, R.id.txt_province));
    }

    @Test
    public void emptyAgeAndWeightAreSavedAsZeroAndShownBlank() throws Exception {
        User user = loginByPhone(mService, PHONE);
        // The screen opening with 35 in edt_age shows these setters change the user it reads.
        user.setAge(35);
        user.setWeight(60f);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("35", text(info, R.id.edt_age));
        type(info, R.id.edt_age, "");
        type(info, R.id.edt_weight, "");
        info.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(info::isFinishing);
        // Empty fields go to the service as 0 and 0.0, the integer and float forms, and to the
        // database as age 0.
        assertEquals("0", mService.user(user.getUserId()).get("age"));
        assertEquals("0.0", mService.user(user.getUserId()).get("weight"));
        assertEquals(0, DBUtil.getInstance(mApp).queryUserById(user).get(0).getAge());
        // A fresh screen shows a zero age and weight as blank fields rather than as 0.
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("", text(info, R.id.edt_age));
        assertEquals("", text(info, R.id.edt_weight));
    }

    /** The service out of reach: unless a test sets sOnline, every client the app makes goes through a proxy port nothing listens on. */
    @Implements(HttpClientFactory.class)
    public static class OfflineHttpClientFactory {
        /**
         * Read on every createClient call, so flipping it mid-test affects only clients made
         * afterwards.
         */
        static boolean sOnline;

        @Implementation
        protected static HttpClient createClient() {
            DefaultHttpClient client = new DefaultHttpClient();
            if (!sOnline) {
                // The default proxy on the client's params sends every request of this client
                // through that host, whatever its target, so each request fails at connect.
                ConnRouteParams.setDefaultProxy(client.getParams(), new HttpHost("127.0.0.1", 1));
            }
            return client;
        }
    }

    /** The service never answers: clients go through a port that accepts and stays silent, and give up after 1 s. */
    @Implements(HttpClientFactory.class)
    public static class SilentHttpClientFactory {
        /**
         * Created on the first client and kept for the rest of the run, so all silent clients
         * share one listening port.
         */
        private static ServerSocket sSilent;

        @Implementation
        protected static HttpClient createClient() throws IOException {
            if (sSilent == null) {
                // Port 0 lets the system pick a free port; the socket is bound and listening, but
                // no code here reads from or writes to it, so requests connect and then wait.
                sSilent = new ServerSocket(0);
            }
            DefaultHttpClient client = new DefaultHttpClient();
            ConnRouteParams.setDefaultProxy(client.getParams(), new HttpHost("127.0.0.1", sSilent.getLocalPort()));
            // The 1000 ms socket timeout bounds the wait for a reply, so the test sees the timeout
            // after about a second instead of hanging.
            HttpConnectionParams.setSoTimeout(client.getParams(), 1000);
            return client;
        }
    }

    /**
     * Shadows of non-Android classes take effect only in instrumented packages, so
     * HttpClientFactory's package is listed next to the shadow.
     */
    @Test
    @Config(shadows = SilentHttpClientFactory.class,
            instrumentedPackages = "com.welvivik.administrator.therapeuticapparatus.update.http")
    public void saveWithoutAnswerSaysSoOnce() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(() -> "响应超时".equals(ShadowToast.getTextOfLatestToast()));
        // Idling the looper after the timeout toast flushes any toast still queued, so a count of
        // 1 shows the timeout is reported once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Nothing was saved, so the screen stays open for another try.
        assertFalse(info.isFinishing());
    }

    @Test
    @Config(shadows = OfflineHttpClientFactory.class,
            instrumentedPackages = "com.welvivik.administrator.therapeuticapparatus.update.http")
    public void saveThatFailsShowsToastAndKeepsScreenAndDb() throws Exception {
        // The user exists only in the local database and the application, not on the service, and
        // starts with the old name.
        User user = new User();
        user.setUserId("10001");
        user.setName("老名字");
        DBUtil.getInstance(mApp).insertUser(user);
        mApp.setUser(user);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        type(info, R.id.edt_name, "新名字");
        info.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(() -> "操作失败，请检查网络连通性".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        // The database keeps the old name, so nothing is written locally unless the service's save
        // succeeds.
        assertEquals("老名字", DBUtil.getInstance(mApp).queryUserById(user).get(0).getName());
        // The avatar upload fails the same way, with its own message.
        cropFromCamera(info);
        TestSupport.waitFor(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = OfflineHttpClientFactory.class,
            instrumentedPackages = "com.welvivik.administrator.therapeuticapparatus.update.http")
    public void pickerShowsFailuresAndLetsTheProvinceBePickedAgain() throws Exception {
        // Offline from the start, the province list fails to load and a toast says so.
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TestSupport.waitFor(() -> "操作失败，请检查网络连通性".equals(ShadowToast.getTextOfLatestToast()));
        picker.findViewById(R.id.img_return).performClick();
        // The return button still closes a picker whose load failed.
        assertTrue(picker.isFinishing());

        // Online only while the provinces load; switched off again before the city request so that
        // tap fails.
        OfflineHttpClientFactory.sOnline = true;
        picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lst_location);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        OfflineHttpClientFactory.sOnline = false;
        // Cleared so the wait below can't be met by the toast from the first picker.
        ShadowToast.reset();
        list.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> "操作失败，请检查网络连通性".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the same province again once online loads its three cities, so a failed city
        // request doesn't block a retry.
        OfflineHttpClientFactory.sOnline = true;
        list.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("深圳", list.getAdapter().getItem(1));
    }

    @Test
    public void pickerListsProvincesThenCitiesAndReturnsBoth() throws Exception {
        loginByPhone(mService, PHONE);
        InfoActivity info = openInfo();
        info.findViewById(R.id.rlt_city).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
        ListView list = picker.findViewById(R.id.lst_location);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Five provinces in the list, with 广东 at index 2.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("广东", list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);   // before the cities are in: nothing happens
        assertFalse(picker.isFinishing());
        // Once the cities are in, the province shows in the title and the list holds three cities,
        // 深圳 at index 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("广东", text(picker, R.id.txt_province));
        assertEquals("深圳", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the profile screen by hand, which
        // then fills both fields.
        shadowOf(info).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("广东", text(info, R.id.txt_province));
        assertEquals("深圳", text(info, R.id.txt_city));
    }

    @Test
    public void provinceWithoutCitiesReturnsItWithEmptyCity() throws Exception {
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lst_location);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // 台湾 at index 4 has no cities; after the tap the list becomes one empty entry.
        assertEquals("台湾", list.getAdapter().getItem(4));
        list.performItemClick(null, 4, 4);
        TestSupport.waitFor(() -> "".equals(list.getAdapter().getItem(0)));
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the empty entry still finishes, returning the province and an empty city extra.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("台湾", shadowOf(picker).getResultIntent().getStringExtra("province"));
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void defaultAvatarIsPickedFromLoadedPicturesAndSaved() throws Exception {
        User user = loginByPhone(mService, PHONE);
        InfoActivity info = openInfo();
        info.findViewById(R.id.img_icon).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Choosing lyt_default dismisses the dialog before the selector is started.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_default).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectDefaultIconActivity.class.getName(), next.getComponent().getClassName());
        SelectDefaultIconActivity select = Robolectric.buildActivity(SelectDefaultIconActivity.class, next).setup().get();
        GridView grid = select.findViewById(R.id.grd_icon);
        // Waits for the adapter, for four entries and for the last entry's bitmap before the cells
        // are compared.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4
                && ((Icon) grid.getAdapter().getItem(3)).getIcon() != null);
        for (int i = 0; i < 4; i++) {   // each cell shows its loaded picture
            ImageView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_default_icon);
            // assertSame: the cell's drawable wraps the very Bitmap object the item holds.
            assertSame(((Icon) grid.getAdapter().getItem(i)).getIcon(), ((BitmapDrawable) cell.getDrawable()).getBitmap());
        }
        // The cell at index 2 returns the URL of Photo/3.png.
        grid.performItemClick(null, 2, 2);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(ServiceStub.SERVICE + "/Photo/3.png", result.getStringExtra("icon_url"));
        shadowOf(info).receiveResult(next, Activity.RESULT_OK, result);
        info.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(info::isFinishing);
        // The chosen URL goes to the service as picturePath, and the current user gets an icon.
        assertEquals(ServiceStub.SERVICE + "/Photo/3.png", mService.user(user.getUserId()).get("picturePath"));
        assertNotNull(mApp.getCurrentUser().getIcon());
    }

    @Test
    public void cameraAndGalleryGoThroughCropAndUploadTheCroppedPicture() throws Exception {
        User user = loginByPhone(mService, PHONE);
        InfoActivity info = openInfo();
        info.findViewById(R.id.img_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_photo).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        // Choosing lyt_photo starts a pick, and the picked content URI is passed on as the data of
        // the next started activity.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(info).getNextStartedActivity().getData());

        cropFromCamera(info);
        info.findViewById(R.id.img_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_camera).performClick();
        // A cancelled camera result starts no crop.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivity());   // no crop of a photo never taken
        ImageView icon = info.findViewById(R.id.img_icon);
        assertEquals(100, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());   // the round crop
        // the uploaded picture is fetched back and cached once the upload's reply is in
        TestSupport.waitFor(() -> mApp.getCacheDir().list().length == 1);
        // Only the camera picture whose crop got a result was uploaded, so the service saw a
        // single upload.
        assertEquals(1, mService.received("UploadPictures").size());

        info.findViewById(R.id.txt_save).performClick();
        TestSupport.waitFor(info::isFinishing);
        // The saved path is the service's copy, named from the user id, not the local file.
        assertEquals(ServiceStub.SERVICE + "/Pictures/" + user.getUserId() + "_1.jpg",
                mService.user(user.getUserId()).get("picturePath"));
        assertNotNull(mApp.getCurrentUser().getIcon());
    }

    /** Camera from the avatar dialog, its result, then the crop's result with a 100x100 PNG at its output. */
    private static void cropFromCamera(InfoActivity info) throws Exception {
        // Registers MediaScanner under authority media, so the scan of the capture output lands in
        // it and records the path.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        info.findViewById(R.id.img_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_camera).performClick();
        // Choosing the camera closes the dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must work on the file that was scanned, compared by path.
        assertEquals(MediaScanner.scanned, crop.getData().getPath());
        // ImageIO writes a real 100x100 PNG at the crop's EXTRA_OUTPUT path; the crop result
        // intent is empty, so the activity has to read the picture from that file.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void failedUploadShowsToast() throws Exception {
        loginByPhone(mService, PHONE);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        mService.reset();   // the service no longer knows the user
        // With the user unknown to the service, the upload is refused.
        cropFromCamera(info);
        TestSupport.waitFor(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The phone's media scanner: the framework hands it a file:// capture output (MediaStore.scanFile). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static so cropFromCamera can read the path after the framework calls the provider; each
         * call overwrites it.
         */
        static String scanned;
        @Override public boolean onCreate() { return true; }
        /**
         * Records the path passed in arg and answers with a fixed content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns one address, 四川 and 成都, for any coordinates and ignores maxResults, so the located
     * province and city are fixed.
     */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("四川");
            address.setLocality("成都");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void locateFillsProvinceAndCityFromBaiduLocation() throws Exception {
        loginByPhone(mService, PHONE);
        InfoActivity info = openInfo();
        placePhone();
        info.findViewById(R.id.img_location).performClick();
        // The progress toast shows right away; the address is filled in only once the main looper
        // is idled.
        assertEquals("定位中...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("四川", text(info, R.id.txt_province));
        assertEquals("成都", text(info, R.id.txt_city));
        assertEquals("定位完成", ShadowToast.getTextOfLatestToast());
    }
}
