/*
 * Robolectric tests check the main screen's share tab and its share popup: the stored user's
 * details, the mode, strength and count read from SPUtil, the goal fetched from the service, and
 * the intents sent to QQ and WeChat. setUp stores a user and share values before any activity
 * starts; each test then builds MainActivity, waits for the avatar and the goal, and opens the
 * popup. Native graphics mode lets the avatar's pixels be read.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.db.DBUtil;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ShareType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The sent text must end with this link plus the count after count=: 3 in the first test, 0
     * where no count is stored. ID, mode and strength match setUp, and goal matches the goal the
     * tab waits for.
     */
    private static final String URL = "http://service.example/Share.aspx?from=app&ID=10002&mode=2&strength=36&goal=10&count=";
    private MyApplication mApp;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The returned stub isn't kept; these tests see the service only through the app.
        TestSupport.setUp();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId("10002");
        user.setNickName("小明");
        user.setIsLogin(0);
        // The app fetches this avatar at startup, and openShareTab waits for it.
        user.setPicPath("http://service.example/Photo/1.png");
        DBUtil.getInstance(mApp).insertUser(user);
        SPUtil.getInstance(mApp).setShareInfo(ShareType.MODE, "2");
        SPUtil.getInstance(mApp).setShareInfo(ShareType.STRENGTH, "36");
        SPUtil.getInstance(mApp).setShareInfo(ShareType.COUNT_TIME, "" + System.currentTimeMillis());
    }

    @Test
    public void shareTabShowsTheDayAndSharesScreenshotAndUrlToQq() throws Exception {
        SPUtil.getInstance(mApp).setShareInfo(ShareType.COUNT, "3");
        openShareTab();
        assertEquals("10002", text(R.id.txt_user_share));
        assertEquals("小明", text(R.id.txt_nickname_share));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) mMain.findViewById(R.id.img_icon_share)).getDrawable()).getBitmap();
        // A transparent corner and an opaque centre show the avatar is drawn cropped with its
        // corners cut away; native graphics makes these pixel reads real.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(0xFFE57373, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        assertEquals("捶打", text(R.id.txt_model_share));
        assertEquals(R.mipmap.chuida_img, shadowOf(((ImageView) mMain.findViewById(R.id.img_mode_pic)).getDrawable()).getCreatedFromResId());
        assertEquals("45V", text(R.id.txt_strength_share));
        assertEquals("3", text(R.id.txt_count_share));
        // Count 3 is below the goal of 10, so the complete text stays hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.txt_complete).getVisibility());

        // Registered so sharing to QQ finds the app and succeeds.
        install("com.tencent.mobileqq");
        PopupWindow popup = openPopup();
        popup.getContentView().findViewById(R.id.qq).performClick();
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        Intent sent = shadowOf(mMain).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The link follows the rest of the text after a space and ends with the count 3.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + URL + "3"));
        // The screenshot goes along as a Uri under EXTRA_STREAM.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void countReachingTheGoalShowsTheCompleteTextOnceTheGoalIsKnown() throws Exception {
        // Count equal to the goal of 10 swaps the count layout for the complete text.
        SPUtil.getInstance(mApp).setShareInfo(ShareType.COUNT, "10");
        openShareTab();
        assertEquals(View.GONE, mMain.findViewById(R.id.lyt_count_complete).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.txt_complete).getVisibility());
    }

    @Test
    public void otherPlatformsMissingAppsAndCancel() throws Exception {
        openShareTab();
        PopupWindow popup = openPopup();
        // Sina reports failure and starts nothing.
        popup.getContentView().findViewById(R.id.sina).performClick();
        assertEquals("新浪 分享失败啦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mMain).getNextStartedActivity());

        popup = openPopup();
        popup.getContentView().findViewById(R.id.wxcircle).performClick();
        // With WeChat missing, nothing starts and the popup stays open, so the next clicks reuse
        // it.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mMain).getNextStartedActivity());
        assertTrue(popup.isShowing());

        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        // Clicked on the popup that is still open from before.
        popup.getContentView().findViewById(R.id.qzone).performClick();
        assertEquals("QQ空间 分享成功啦", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(mMain).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(URL + "0"));
        // Pairs of a button id and the expected scene extra: wxcircle gives 1, wechat gives 0; the
        // loop steps by two.
        int[] scenes = {R.id.wxcircle, 1, R.id.wechat, 0};
        for (int i = 0; i < scenes.length; i += 2) {
            popup = openPopup();
            popup.getContentView().findViewById(scenes[i]).performClick();
            assertFalse(popup.isShowing());
            Intent sent = shadowOf(mMain).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            assertEquals(scenes[i + 1], sent.getIntExtra("scene", -1));
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }

        popup = openPopup();
        popup.getContentView().findViewById(R.id.cancle).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    /** Starts the main screen, lets the avatar arrive, opens the share tab and waits for Partake's goal. */
    private void openShareTab() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the avatar so the share tab has a picture to show.
        TestSupport.waitFor(() -> mApp.getCurrentUser().getIcon() != null);
        mMain.findViewById(R.id.rdo_share).performClick();
        // The goal arrives from the service after the tab opens; polled through the text helper.
        TestSupport.waitFor(() -> text(R.id.txt_goal_share).equals("10"));
    }

    private PopupWindow openPopup() {
        mMain.findViewById(R.id.img_share).performClick();
        // Taken from the application shadow's latest popup, which the share button's click is
        // expected to have shown.
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registered with the shadow package manager, so the app's lookups of this package find it
        // installed.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }
}
