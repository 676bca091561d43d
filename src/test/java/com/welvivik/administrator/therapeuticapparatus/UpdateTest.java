/*
 * Tests MainActivity's update check against the service. When the service reports version 1.1, an
 * offer dialog titled with that version shows the release notes and file size; its negative button
 * starts a download dialog that saves Update.apk to external storage, and a completion dialog's
 * negative button then launches the package installer. The other tests check that an unchanged
 * version shows no offer, and that unmounted storage or an error reply from the server leaves no
 * file and no completion dialog. Progress is judged through the title of the latest alert dialog
 * and through AsyncTask's thread pool going idle.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.update.http.HttpClientFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.service.ServiceStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The web service handle from TestSupport.setUp(), used to set the reported version and to
     * read the requests it received.
     */
    private ServiceStub mService;
    /**
     * Where the download is expected to land: Update.apk in the external storage root.
     */
    private File mApk;

    @Before
    public void setUp() throws Exception {
        mService = TestSupport.setUp();
        mApk = new File(Environment.getExternalStorageDirectory(), "Update.apk");
    }

    @Test
    public void newVersionShowsSizeDownloadsUpdateApkAndOffersInstall() throws Exception {
        // Makes the version check answer with a version the app treats as new, as the dialog title
        // below shows.
        mService.setVersion("1.1");
        // Storage must be mounted for the file to be written; the unmounted test relies on leaving
        // this unset.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> title().equals("版本更新1.1"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The size line is the served file's 64 KiB formatted with the activity's locale, so the
        // expected text uses the same Formatter call.
        assertEquals("理疗仪 1.1 版：优化蓝牙连接，修复已知问题。\n大小：" + Formatter.formatFileSize(main, 64 * 1024),
                shadowOf(offer).getMessage().toString());

        // In this dialog the negative button accepts the update and starts the download.
        click(offer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("版本更新", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> title().equals("下载完成"));
        // The completion dialog is now the latest alert, so the download dialog is found among all
        // shown dialogs by its title.
        Dialog download = ShadowDialog.getShownDialogs().stream()
                .filter(d -> "下载任务".equals(String.valueOf(shadowOf(d).getTitle()))).findFirst().get();
        assertFalse(download.isShowing());
        // When finished, the progress bar holds the byte count (65536) and the text reads 100%.
        assertEquals(64 * 1024, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) download.findViewById(R.id.txt_content)).getText().toString());
        // The saved file must match byte for byte what the service serves at the same path.
        try (InputStream served = new URL(ServiceStub.UPDATE + "/Update.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(mApk.toPath()));
        }

        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(mApk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the single version request has been answered and no background task is still
        // running or queued, so a late offer dialog cannot be missed.
        TestSupport.waitFor(() -> mService.received("Version_GetVersion").size() == 1 && requestsDone());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the bluetooth one MainActivity opens itself, meaning no
        // update offer replaced it.
        assertEquals("蓝牙", title());
    }

    @Test
    public void unmountedStorageWritesNothingAndOffersNoInstall() throws Exception {
        mService.setVersion("1.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> title().equals("版本更新1.1"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(UpdateTest::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        // The download dialog stays the latest, so no completion dialog (and no install offer)
        // followed.
        assertEquals("下载任务", title());
        assertFalse(mApk.exists());
    }

    /** The server has lost the update file: the app's request for it asks the service for a path it does not hold. */
    @Implements(HttpClientFactory.class)
    public static class MissingApkHttpClientFactory {
        @Implementation
        protected static HttpClient createClient() {
            DefaultHttpClient client = new DefaultHttpClient();
            client.addRequestInterceptor((request, context) -> {
                // Only the file download is redirected; the version check and other requests pass
                // through unchanged.
                if (request.getRequestLine().getUri().endsWith("/Update.apk")) {
                    ((RequestWrapper) request).setURI(URI.create("/Missing.apk"));
                }
            });
            return client;
        }
    }

    /**
     * The app's HttpClientFactory lies outside Robolectric's instrumented classes by default, so
     * its package is listed for the shadow to take effect.
     */
    @Test
    @Config(shadows = MissingApkHttpClientFactory.class,
            instrumentedPackages = "com.welvivik.administrator.therapeuticapparatus.update.http")
    public void anErrorAnswerIsNotSavedNorOfferedForInstall() throws Exception {
        mService.setVersion("1.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> title().equals("版本更新1.1"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(UpdateTest::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载任务", title());
        assertFalse(mApk.exists());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty title when no dialog has been shown lets waitFor poll safely before the first
        // dialog appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static boolean requestsDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool is idle only when no task is running and none is queued behind it.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
