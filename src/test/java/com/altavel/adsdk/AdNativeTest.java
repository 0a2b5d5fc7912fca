/*
 * Drives AdNative end to end against the local test server. load fetches an ad for an app id, and
 * the tests check the parsed fields, the impression and click reports sent, and what a click
 * opens: landing page, deep link or apk download. The appid chosen selects which ad the server
 * returns. setUp clears AdNative's stored ads and state, so each test starts at index 0. The last
 * tests cover one image download shared by duplicate requests, and the message passed on when a
 * reply has no ad.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Native ads loaded, shown and clicked as an app does. */
@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {
    /**
     * A custom-scheme link whose only query value is not a web url, so getUrlFromDepLink returns
     * it unchanged.
     */
    static final String DEEPLINK = "altaveldemo://open?x=1";

    static class Rec implements AdNativeListener {
        /**
         * Collects callbacks in arrival order; load reads only the first one.
         */
        final List<Object> got = new ArrayList<>();
        public void onAdRecieved(String msg, NativeAdInfo info) { got.add(info); }
        public void onAdFailed(String msg) { got.add(msg); }
    }

    /** init then loadAdNativeData; the NativeAdInfo received, or the failure message. */
    static Object load(String appid) throws Exception {
        Rec rec = new Rec();
        // init runs before every load, and the same listener is passed again to loadAdNativeData.
        AdNative.getInstance().init(RuntimeEnvironment.getApplication(), appid, rec);
        AdNative.getInstance().loadAdNativeData(rec);
        // Blocks until either callback has fired.
        TestSupport.await(() -> !rec.got.isEmpty());
        return rec.got.get(0);
    }

    /** Lets the device open the deep link. */
    static void deepLinkResolvable(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.demoapp";
        info.activityInfo.name = "com.example.demoapp.Main";
        // Registers an activity for a VIEW intent on the deep link, so a package-manager lookup
        // for that intent finds one match.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEPLINK)), info);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.server();
        // AdNative is one instance shared by every test. Without this reset, ad indexes and state
        // would carry over from an earlier test.
        AdNative.getInstance().clear();
        AdNative.getInstance().adNativeState = AdNative.Default_State;
    }

    @Test
    public void loadsGiveFieldsAndNextIndex() throws Exception {
        NativeAdInfo first = (NativeAdInfo) load("demo");
        assertEquals("Demo feed ad", first.getTitle());
        assertEquals("A plain test ad from the stand-in", first.getTxt());
        assertEquals(base + "/phone/file/img.png", first.getImage_url());
        assertEquals(0, first.getIndex());
        // Each load adds one ad, so the first ad gets index 0 and the second gets index 1.
        assertEquals(1, ((NativeAdInfo) load("demo")).getIndex());
    }

    @Test
    public void displayReportsThatAdsImp() throws Exception {
        load("demo");
        load("deeplink");
        TestSupport.clearHits();
        // Index 1 is the deeplink ad loaded second, so only its impression url is hit and the
        // first ad's feed impression is not.
        AdNative.getInstance().onDisplay(1);
        TestSupport.awaitHit("/phone/track/deeplink-imp?ad=deeplink");
        assertFalse(TestSupport.hits().toString().contains("feed-imp"));
    }

    @Test
    public void clickReportsCoordinatesAndOpensLandingPage() throws Exception {
        load("demo");
        // Takes the ad index, then the down and up coordinates. 10, 20, 30 and 40 fill the click
        // url's macros as dx=10&dy=20&ux=30&uy=40, and the landing url gets the same values.
        AdNative.getInstance().setOnClickListener(0, 10, 20, 30, 40);
        TestSupport.awaitHit("/phone/track/feed-click?ad=default&dx=10&dy=20&ux=30&uy=40");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "/phone/landing.html?dx=10&dy=20&ux=30&uy=40", opened.getStringExtra("url"));
    }

    @Test
    public void clickIdAdFetchesClickIdFirst() throws Exception {
        load("clk1");
        TestSupport.clearHits();
        AdNative.getInstance().setOnClickListener(0, 5, 6, 7, 8);
        TestSupport.awaitHit("/phone/track/clk1-click?ad=clk1&cid=clk42");
        String hits = TestSupport.hits().toString();
        // The click-id request must reach the server before the click report, because its reply,
        // clk42, fills the cid value in that report.
        assertTrue(hits.indexOf("GET /phone/gdt_click.php") < hits.indexOf("clk1-click"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/phone/landing.html?from=gdt&dx=5", opened.getStringExtra("url"));
    }

    @Test
    public void deepLinkTheDeviceCanOpenIsStarted() throws Exception {
        deepLinkResolvable(app);
        load("deeplink");
        AdNative.getInstance().setOnClickListener(0, 1, 2, 3, 4);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // A resolvable deep link opens through ACTION_VIEW with the link as data, instead of
        // opening the landing page.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(DEEPLINK, opened.getDataString());
        TestSupport.awaitHit("/phone/track/deeplink-click");
    }

    @Test
    public void apkLandingStartsDownloadWithNewRecord() throws Exception {
        load("apk");
        AdNative.getInstance().setOnClickListener(0, 1, 2, 3, 4);
        // The download url has no .apk suffix, yet the click starts DownloadService with a new
        // record that keeps the url's query.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals("b", started.getStringExtra("action"));
        Record record = DatabaseUtils.getRecord(app, started.getLongExtra("id", -1));
        assertEquals(base + "/phone/file/download?id=app", record.getUrl());
        assertEquals("com.example.demoapp", record.getPkgName());
        TestSupport.awaitHit("/phone/track/apk-click");
    }

    @Test
    public void adImageDownloadsOnceAndDecodesWithDefaultSettings() throws Exception {
        // The ?once query gives this test its own image url, so the final hit count sees only this
        // test's requests.
        String url = ((NativeAdInfo) load("demo")).getImage_url() + "?once";
        List<Bitmap> got = new ArrayList<>();
        AsyncImageLoader loader = AsyncImageLoader.getInstance().init(app);
        loader.downloadImage(url, (bitmap, u) -> got.add(bitmap));
        // Asks twice for the same url before the first request finishes; the asserts expect one
        // network fetch and one callback.
        loader.downloadImage(url, (bitmap, u) -> got.add(bitmap));
        TestSupport.await(() -> !got.isEmpty());
        // Sleeping and then idling the main looper lets any second callback posted there run
        // before the size is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 8 shows the image was decoded at full size, without downsampling.
        assertEquals(8, got.get(0).getWidth());
        assertEquals(1, got.size());
        assertEquals(1, TestSupport.hits().stream().filter(h -> h.contains("img.png?once")).count());
    }

    @Test
    public void replyWithoutAdGivesServerMsg() throws Exception {
        // With no ad, load returns the server's message string instead of a NativeAdInfo.
        assertEquals("no ad for feed", load("none"));
    }
}
