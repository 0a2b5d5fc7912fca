/*
 * Follows the download path of an apk ad. Loading and clicking a native ad starts DownloadService,
 * which the test builds and runs by hand. The test then waits for the installer's view intent and
 * the server's report hits. The appid picks the server's reply: "apk" downloads normally, "badmd5"
 * gives a file that fails its checksum, and "flaky" fails once before succeeding. A package-added
 * broadcast drives the install and open reports, and a separate test checks the age-based cleanup
 * of DL_PATH.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.altavel.adsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();

    /** An app loads the native ad of appid, clicks it, and the service it starts runs. */
    private void clickApkAd(String appid) throws Exception {
        TestSupport.server();
        AdNative.getInstance().clear();
        // A one-element array lets the listener's callback set a flag that the await lambda can
        // read.
        final boolean[] got = {false};
        AdNativeListener l = new AdNativeListener() {
            public void onAdRecieved(String msg, NativeAdInfo info) { got[0] = true; }
            public void onAdFailed(String msg) { }
        };
        AdNative.getInstance().init(app, appid, l);
        AdNative.getInstance().loadAdNativeData(l);
        TestSupport.await(() -> got[0]);
        // Cleared after the load so that hits and counts hold only the click and download traffic.
        TestSupport.clearHits();
        AdNative.getInstance().setOnClickListener(0, 10, 20, 11, 21);
        // Robolectric records a started service instead of running it, so the intent is taken and
        // the service is created and given onStartCommand with start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    private Intent awaitInstaller() throws Exception {
        final Intent[] started = {null};
        // The download finishes off the main thread, so this polls. The assignment inside the
        // lambda keeps the intent that ended the wait.
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static long count(String text) throws Exception {
        // Matches against "METHOD path?query" strings, so a report sent twice counts as 2.
        return TestSupport.hits().stream().filter(h -> h.contains(text)).count();
    }

    @Test
    public void clickOnApkAdDownloadsReportsAndOpensInstaller() throws Exception {
        clickApkAd("apk");
        Intent install = awaitInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        File file = new File(install.getData().getPath());
        assertTrue(file.isFile());
        // Canonical paths are compared so that relative parts or links in DL_PATH do not make
        // equal directories look different.
        assertEquals(new File(DownloadService.DL_PATH).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        TestSupport.awaitHit("apk-downsucc");
        // Waits a further 300 ms after the first report so that a duplicate downsucc would be
        // caught by the count of 1.
        Thread.sleep(300);
        assertEquals(1, count("apk-downsucc"));
    }

    @Test
    public void packageAddedReportsInstallsuccAndOpensTheApp() throws Exception {
        clickApkAd("apk");
        awaitInstaller();
        String pkg = "com.example.demoapp";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // Registering a MAIN/LAUNCHER activity gives the package manager a launch intent for the
        // package, which the SDK is expected to open as that component.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        // The package: URI carries the installed name. The SDK is expected to report installsucc
        // and appactive and then start the launcher activity.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        TestSupport.awaitHit("apk-installsucc");
        TestSupport.awaitHit("apk-appactive");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(main, opened.getComponent());
    }

    @Test
    public void md5MismatchIsNotInstalledNorReported() throws Exception {
        // A null listing means the directory does not exist yet and counts as 0. An unchanged
        // count shows that the mismatched file was not kept.
        String[] before = new File(DownloadService.DL_PATH).list();
        clickApkAd("badmd5");
        TestSupport.awaitHit("/phone/file/bad.apk");
        for (int i = 0; i < 50; i++) { // the check runs on the service's thread
            // About one second in 20 ms steps, idling the main looper each time, so an install or
            // report that would follow the check has time to appear.
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, count("badmd5-downsucc"));
        String[] after = new File(DownloadService.DL_PATH).list();
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    @Test
    public void failedDownloadIsTriedAgain() throws Exception {
        clickApkAd("flaky");
        Intent install = awaitInstaller();
        assertTrue(new File(install.getData().getPath()).isFile());
        // Two GETs of the file: the first fails, the retry succeeds, and the installer is opened
        // on the second copy.
        assertEquals(2, count("GET /phone/file/flaky.apk"));
        TestSupport.awaitHit("flaky-downsucc");
    }

    @Test
    public void oldDownloadsAreRemovedNewKept() throws Exception {
        File dir = new File(DownloadService.DL_PATH);
        dir.mkdirs();
        File old = new File(dir, "old.apk");
        File fresh = new File(dir, "new.apk");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Backdated 30 days while fresh keeps the current time, so the cleanup is expected to
        // delete only the old file.
        old.setLastModified(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        Utils.DeleteDownLoadContentFileByTimeInterval(app);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
