/*
 * Checks what an ad load sends to the local ad server in its JSON body, which conditions refuse a
 * load, and what sign-in keeps. Each test starts from a cleared AdNative singleton in its default
 * state. It then shapes the app's manifest meta-data, permissions, last known location,
 * connectivity or installed packages through Robolectric shadows before it loads. The server's hit
 * log is cleared before the step under test, so lastBody and hits reflect that step's traffic.
 * AdNativeTest.load returns either a NativeAdInfo or a failure value, which is compared as it
 * stands.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.entity.SignInEntity;
import com.altavel.adsdk.utils.PreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What an ad request sends, the gates that refuse it, and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the server once per JVM and sets the adserver system property to its base URL,
        // which must happen before the SDK makes any request.
        TestSupport.server();
        // AdNative is a singleton that outlives each test, so an earlier test's loaded ad or state
        // would otherwise change this test's outcome.
        AdNative.getInstance().clear();
        AdNative.getInstance().adNativeState = AdNative.Default_State;
    }

    /**
     * Returns this app's manifest meta-data Bundle as the shadow package manager holds it, so keys
     * put here are the ones the SDK reads back.
     */
    private Bundle meta() {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // An app may have no meta-data at all; without this, the puts in the tests would throw a
        // NullPointerException.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    @Test
    public void loadSendsRequestAndReplyBecomesAd() throws Exception {
        meta().putString("ALTAVEL_CHANNEL", "ch7");
        // The coarse permission plus a last known network location gives the SDK a position to
        // send, expected back as geo.lat 1.5.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(1.5);
        here.setLongitude(2.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Cleared so that lastBody below finds this load's get.php request and not an earlier one.
        TestSupport.clearHits();
        // The name "Demo App" is expected to arrive as appid "demoapp", and the reply's title
        // "Demo feed ad" to reach the NativeAdInfo.
        NativeAdInfo info = (NativeAdInfo) AdNativeTest.load("Demo App");
        JSONObject body = new JSONObject(TestSupport.lastBody("/phone/get.php"));
        assertEquals("demoapp", body.getString("appid"));
        assertEquals("feed", body.getString("slotid"));
        assertEquals(300, body.getInt("adw"));
        assertEquals(300, body.getInt("adh"));
        assertEquals("ch7", body.getString("chn"));
        assertEquals(2, body.getInt("dso"));
        assertEquals("android", body.getJSONObject("device").getString("os"));
        assertEquals(app.getPackageName(), body.getJSONObject("app").getString("pkg"));
        assertEquals(1.5, body.getJSONObject("geo").getDouble("lat"), 0);
        assertEquals("Demo feed ad", info.getTitle());
    }

    @Test
    public void noNetworkFailsAtInit() {
        // With no active network, init is expected to report exactly one message, "Network Error",
        // to the listener.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdNativeTest.Rec rec = new AdNativeTest.Rec();
        AdNative.getInstance().init(app, "demo", rec);
        assertEquals("[Network Error]", rec.got.toString());
    }

    @Test
    public void adswitchOffRefusesInterstitial() {
        // With the interstitial switch off in meta-data, the listener gets only "Adswitch Disable"
        // and never ready, show or close.
        meta().putBoolean("ALTAVEL_ADSWITCH_interst", false);
        final List<String> got = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(app, "demo");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReady() { got.add("ready"); }
            public void onInterstitialAdShow() { got.add("show"); }
            public void onInterstitialAdClick() { got.add("click"); }
            public void onInterstitialAdClose() { got.add("close"); }
            public void onInterstitialAdFailed(String msg) { got.add(msg); }
        });
        ad.loadInterstitialAd();
        assertEquals("[Adswitch Disable]", got.toString());
    }

    @Test
    public void slotWhoseFailuresReachedNoadnumIsNotAsked() throws Exception {
        // The first load records the server's limits for the slot. Three loads for "none" then
        // each fail, which reaches noadnum, so the fourth is refused locally.
        assertTrue(AdNativeTest.load("demo") instanceof NativeAdInfo); // noadnum 3, noadwait 600
        for (int i = 0; i < 3; i++) {
            assertEquals("no ad for feed", AdNativeTest.load("none"));
        }
        // Cleared so that the hit check below covers only the refused load, which must send no
        // get.php request.
        TestSupport.clearHits();
        assertEquals(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), AdNativeTest.load("none"));
        assertFalse(TestSupport.hits().toString().contains("/phone/get.php"));
    }

    @Test
    public void deniedPackageRefusesAndCountsFailure() throws Exception {
        // Installing a package named com.example.denied is expected to make appid "deny" fail with
        // PKG_RULE_LIMIT and raise the stored ncont count from 0 to 1.
        PackageInfo denied = new PackageInfo();
        denied.packageName = "com.example.denied";
        denied.applicationInfo = new ApplicationInfo();
        denied.applicationInfo.packageName = denied.packageName;
        shadowOf(app.getPackageManager()).installPackage(denied);
        assertEquals(ErrorCode.PKG_RULE_LIMIT.getCode(), AdNativeTest.load("deny"));
        assertEquals(1, PreferencesHelper.getInstance(app).getNcont());
    }

    @Test
    public void signInKeepsServerReply() throws Exception {
        // Init with appid "signer" signs in asynchronously. The wait checks the aid because the
        // API singleton may still hold an entity from an earlier test.
        AdNative.getInstance().init(app, "signer", new AdNativeTest.Rec());
        final SignInEntity[] got = new SignInEntity[1];
        TestSupport.await(() -> {
            got[0] = AltavelAdAPI.getInstance().getSignInEntity();
            return got[0] != null && "signer".equals(got[0].getAid());
        });
        assertEquals(0, got[0].getRet());
        assertEquals("r1", got[0].getRid());
        assertEquals("1", got[0].getSlf());
        // The kept url is the server base plus "/phone/", as the reply for this appid gives it.
        assertEquals(TestSupport.server() + "/phone/", got[0].getUrl());
    }
}
