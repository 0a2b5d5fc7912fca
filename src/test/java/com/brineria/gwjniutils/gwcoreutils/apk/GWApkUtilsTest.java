/*
 * Tests the static GWApkUtils and IOUtils helpers under Robolectric. Before each call, the test
 * edits the app's own PackageInfo in the shadow package manager to add manifest metadata, an
 * installed package or signatures. Another test points the app's sourceDir at a temporary zip so
 * the APK readers have entries to find. The last test loads the gwcore library and checks that
 * encrypt and decrypt round-trip.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GWApkUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This returns the shadow's mutable PackageInfo for this app. Edits to metaData and signatures
     * made on it show up in later package manager lookups.
     */
    private PackageInfo ownPackage() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void manifestInfoDropsPrefixAndFallsBackToDefault() {
        Bundle meta = new Bundle();
        meta.putString("channel", "String:gp");
        ownPackage().applicationInfo.metaData = meta;
        // The activity is built after the metadata is set. GetManifestInfo returns "gp", so the
        // "String:" part of the stored value is removed.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        assertEquals("gp", GWApkUtils.GetManifestInfo(activity, "channel"));
        // The three-argument overload returns the given default when the key has no entry.
        assertEquals("none", GWApkUtils.GetManifestInfo(activity, "absent", "none"));
    }

    @Test
    public void appOnDeviceWhateverItsCase() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.Example.Game";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);

        // The package is installed as "com.Example.Game" and looked up as "com.example.GAME". The
        // match succeeds, so case is ignored, while a different name still fails.
        assertTrue(GWApkUtils.isAppOnDevice(app, "com.example.GAME"));
        assertFalse(GWApkUtils.isAppOnDevice(app, "com.example.other"));
    }

    @Test
    public void readsAsset() throws Exception {
        // The file path is relative to the module's working directory. The helper must return the
        // asset's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/uniplayad_logo.png").toPath()),
                GWApkUtils.getDataFromAssets(app, "uniplayad_logo.png"));
    }

    @Test
    public void readsEntryOfOwnApkWholeOrCut() throws Exception {
        // dex holds (i*7) cut to a byte, so any shifted or wrong chunk shows as a mismatch. data
        // is all 3s.
        byte[] dex = new byte[8000], data = new byte[3000];
        for (int i = 0; i < dex.length; i++) dex[i] = (byte) (i * 7);
        Arrays.fill(data, (byte) 3);
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            zip.write(data);
        }
        // Pointing sourceDir at the temp zip makes it the APK that both readers open.
        app.getApplicationInfo().sourceDir = apk.getPath();

        // "assets/data" is only the start of the entry name "assets/data.bin", yet the whole
        // 3000-byte entry comes back.
        assertArrayEquals(data, GWApkUtils.getDataFromAPK(app, "assets/data"));
        // 5 KB limit: the sixth 1 KB chunk passes it and is the last one copied.
        assertArrayEquals(Arrays.copyOf(dex, 6 * 1024), GWApkUtils.getDexFromAPK(app));
    }

    @Test
    public void applicationQuitFinishesTheActivitySet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context must be set before execApplicationQuit, which finishes the activity stored
        // here.
        GWApkUtils.execSetContext(activity);
        GWApkUtils.execApplicationQuit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeSignatureIsTheAppsOwn() {
        ownPackage().signatures = new Signature[] {new Signature("0a1b2c3d")};
        // The signature comes back as the same hex string it was built from.
        assertEquals("0a1b2c3d", GWApkUtils.nativeGetSignature(app));
    }

    @Test
    public void addonVerifyRefuses() {
        // Array lengths match their arguments, yet the call still returns -1.
        assertEquals(-1, GWApkUtils.execAddonVerify(new byte[] {1, 2}, 2, new byte[] {3}, 1));
    }

    @Test
    public void decryptUndoesEncrypt() {
        NDKUtils.loadLibraryByName("gwcore");
        byte[] plain = "pay:42;user=7".getBytes();
        byte[] sealed = IOUtils.encrypt(plain);
        // The sealed bytes must differ from the input, and decrypt must restore the input byte for
        // byte.
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, IOUtils.decrypt(sealed));
    }
}
