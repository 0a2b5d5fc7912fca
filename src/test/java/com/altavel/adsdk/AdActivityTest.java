/*
 * Robolectric tests of the landing-page activity. Each test builds the activity with intent extras
 * that point at the local test server from TestSupport, then checks what it loads, starts or
 * reports. The tests cover loading the url and timing the kt report by st, handing a resolvable
 * deep link to the system, and passing an apk link, with its stored record, to DownloadService.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The landing page. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Each test gets the server's base url, and every url it sends or expects is built from
        // it.
        base = TestSupport.server();
    }

    private AdActivity start(Intent extras) {
        // setup runs create, start and resume, so the page has been requested before the test
        // inspects the WebView.
        return Robolectric.buildActivity(AdActivity.class, extras.setClass(app, AdActivity.class)).setup().get();
    }

    private long ktHits() throws Exception {
        // Waits 300 ms so requests still in flight reach the server's log, then counts only the
        // page-kt hits.
        Thread.sleep(300);
        return TestSupport.hits().stream().filter(h -> h.contains("page-kt")).count();
    }

    @Test
    public void loadsUrlAndReportsKtAfterSt() throws Exception {
        ArrayList<String> kt = new ArrayList<>(Collections.singletonList(base + "/phone/track/page-kt"));
        TestSupport.clearHits();
        AdActivity activity = start(new Intent().putExtra("url", base + "/phone/landing.html")
                .putExtra("st", 2).putExtra("kt", kt));
        // The WebView is expected as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(base + "/phone/landing.html", shadowOf(web).getLastLoadedUrl());
        // With st 2, no kt hit appears after 1.9 s of main-looper time but one does after 2.1 s,
        // so the report fires at about two seconds; the further 10 s then shows that it fires only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, ktHits());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.awaitHit("page-kt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ktHits());
    }

    @Test
    public void opensDeepLinkWhenDeviceCan() {
        AdNativeTest.deepLinkResolvable(app);
        AdActivity activity = start(new Intent().putExtra("url", base + "/phone/landing.html")
                .putExtra("dplink", AdNativeTest.DEEPLINK));
        // The started intent carries the deep link as its data, and the activity finishes instead
        // of staying on the page.
        assertEquals(AdNativeTest.DEEPLINK, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkLinkGoesToDownloadService() {
        ArrayList<String> downsucc = new ArrayList<>(Collections.singletonList(base + "/phone/track/page-downsucc"));
        start(new Intent().putExtra("url", base + "/phone/file/app.apk").putExtra("pkg", "com.example.demoapp")
                .putExtra("downsucc ", downsucc).putExtra("dtimes", 2));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The action and dtimes extras are passed on unchanged to DownloadService.
        assertEquals("b", started.getStringExtra("action"));
        assertEquals(2, started.getIntExtra("dtimes", 0));
        // Reading the record back by the id given to the service shows that the activity stored it
        // before starting the service; the -1 default would find no record.
        Record record = DatabaseUtils.getRecord(app, started.getLongExtra("id", -1));
        assertEquals(base + "/phone/file/app.apk", record.getUrl());
        assertEquals("com.example.demoapp", record.getPkgName());
        assertEquals(base + "/phone/track/page-downsucc", record.getDownsucc());
    }
}
