/*
 * Drives InterstitialAd through load, ready, show, click and close against the local ad server.
 * The host activity and InterstitialAdActivity are built by Robolectric from the intents the SDK
 * starts. A load is asynchronous: the test waits until frontWebView exists or a failure arrives,
 * and ready comes only after pageLoads runs the WebViewClient's page callbacks. Every listener
 * event is appended to got in order, so most tests compare the whole sequence.
 * AdManager.interstLastUpdate is static and feeds the frequency check, so it is zeroed before each
 * test.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altavel.adsdk.api.ErrorCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private Application app;
    private String base;
    /**
     * JUnit makes a new test instance per test, so got starts empty each time while listener and
     * assertions share it.
     */
    private final List<String> got = new ArrayList<>();
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onInterstitialAdReady() { got.add("ready"); }
        public void onInterstitialAdShow() { got.add("show"); }
        public void onInterstitialAdClick() { got.add("click"); }
        public void onInterstitialAdClose() { got.add("close"); }
        // Failures are recorded with a "failed " prefix so that both their place in the order and
        // the error code can be checked.
        public void onInterstitialAdFailed(String msg) { got.add("failed " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        // Kept to build the landing URLs that tests compare with what the SDK opens.
        base = TestSupport.server();
        TestSupport.clearHits();
        app = RuntimeEnvironment.getApplication();
        // Zero lets the first load of each test pass the frequency check, whatever time an earlier
        // test left behind.
        AdManager.interstLastUpdate = 0;
    }

    /** An app's load: waits for the server's reply. */
    private InterstitialAd load(String appid) throws Exception {
        InterstitialAd ad = new InterstitialAd(app, appid);
        ad.setInterstitialAdListener(listener);
        // Close time 5 and the logo URL are expected in the generated HTML as the close div's text
        // and an img tag.
        ad.setCloseTiem(5);
        ad.setAdLogo("http://logo.example/l.png");
        ad.loadInterstitialAd();
        // Waits only for the web view or a failure, not for ready, which needs the page callbacks.
        TestSupport.await(() -> ad.frontWebView != null || !got.isEmpty());
        return ad;
    }

    /** What the WebView engine does when the page has loaded (Robolectric 4.18's
     * performSuccessfulPageLoadClientCallbacks only acts on loads made after it). */
    private static void pageLoads(WebView view) {
        // Calls the client's callbacks directly in the order the engine would, started then
        // finished, for a page already given to loadDataWithBaseURL.
        shadowOf(view).getWebViewClient().onPageStarted(view, "about:blank", null);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    private InterstitialAd ready() throws Exception {
        InterstitialAd ad = load("demo");
        pageLoads(ad.frontWebView);
        return ad;
    }

    /** Opens the screen that the last startActivity asked for. */
    private InterstitialAdActivity open(Activity from) {
        // Building the screen from the very intent the SDK started lets the SDK attach
        // frontWebView to that screen's window.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
    }

    private static ImageButton button(ViewGroup group) {
        // Only direct children are searched. Null means the close button has not been added yet,
        // as during the countdown.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageButton) return (ImageButton) group.getChildAt(i);
        }
        return null;
    }

    @Test
    public void loadFillsHtmlAndBecomesReadyWhenPageLoads() throws Exception {
        InterstitialAd ad = load("demo");
        String html = shadowOf(ad.frontWebView).getLastLoadDataWithBaseURL().data;
        // The HTML is the assertion message, so a failure prints what was generated.
        assertTrue(html, html.contains("<div id=\"close\">5</div>"));
        assertTrue(html, html.contains("<img src=\"http://logo.example/l.png\"/>"));
        // Not ready until the page finishes, even though the HTML is already set.
        assertFalse(ad.isInterstitialAdReady());
        pageLoads(ad.frontWebView);
        assertEquals(Arrays.asList("ready"), got);
        assertTrue(ad.isInterstitialAdReady());
    }

    @Test
    public void showCountsDownThenCloseButtonClosesScreen() throws Exception {
        InterstitialAd ad = ready();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showInterstitialAd(host);
        InterstitialAdActivity screen = open(host);
        // Same root view shows that the ad's web view now lives inside the opened screen's window.
        assertSame(screen.getWindow().getDecorView(), ad.frontWebView.getRootView());
        ViewGroup box = (ViewGroup) ad.frontWebView.getParent();
        TextView wait = (TextView) box.findViewWithTag("tv_waitsec");
        assertEquals("3秒", wait.getText().toString());
        // During the countdown there is no close button, only the label.
        assertNull(button(box));
        TestSupport.awaitHit("/phone/track/interst-imp?ad=default");
        assertEquals(Arrays.asList("ready", "show"), got);

        // idleFor advances the main looper's clock, so the countdown ticks without real waiting: 1
        // s turns the label to "02秒", and 2 more s remove it and add the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02秒", wait.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(box.findViewWithTag("tv_waitsec"));
        assertNotNull(button(box));
        // Clicking close finishes the screen and adds exactly one "close" after "ready" and
        // "show".
        button(box).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("ready", "show", "close"), got);
    }

    @Test
    public void clickReportsOpensLandingAndClosesScreen() throws Exception {
        InterstitialAd ad = ready();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showInterstitialAd(host);
        InterstitialAdActivity screen = open(host);
        String lpg = base + "/phone/landing.html?ad=interst";
        WebView view = ad.frontWebView;
        // Calls the client as a navigation to the landing page would. The SDK is expected to
        // report the click, tell the listener, start AdActivity with the URL as its "url" extra,
        // and then finish the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, lpg);

        TestSupport.awaitHit("/phone/track/interst-click?ad=default");
        assertTrue(got.contains("click"));
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(lpg, target.getStringExtra("url"));
        // Polled because the screen finishes only after the steps above.
        TestSupport.await(screen::isFinishing);
    }

    @Test
    public void pushOpensScreenOnlyOncePageHasLoaded() throws Exception {
        InterstitialAd ad = new InterstitialAd(app, "demo");
        AdEntity entity = new AdEntity();
        entity.html = "<html><body>push</body></html>";
        // A push ad has HTML but no listener, and nothing starts until the page has loaded.
        ad.showPushInterstitialAd(app, entity);
        assertNull(shadowOf(app).getNextStartedActivity());
        pageLoads(ad.frontWebView);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        assertSame(screen.getWindow().getDecorView(), ad.frontWebView.getRootView());

        // The push ad's web view is kept. A later normal load must make a new one, and its page
        // load reports ready without opening another screen.
        WebView push = ad.frontWebView;
        ad.setInterstitialAdListener(listener);
        ad.loadInterstitialAd();
        TestSupport.await(() -> ad.frontWebView != push);
        pageLoads(ad.frontWebView);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("ready"), got);
    }

    @Test
    public void adBuiltOfflineShowsNothingThenLoadsWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline only while the ad is built and online again before use. Showing before any load
        // then starts nothing and reports nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        InterstitialAd ad = new InterstitialAd(app, "demo");
        shadowOf(cm).setActiveNetworkInfo(online);
        ad.setInterstitialAdListener(listener);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showInterstitialAd(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(got.isEmpty());

        ad.loadInterstitialAd();
        TestSupport.await(() -> ad.frontWebView != null);
        pageLoads(ad.frontWebView);
        assertEquals(Arrays.asList("ready"), got);
        // The later load still sends the request with the appid given at construction.
        assertEquals("demo", new JSONObject(TestSupport.lastBody("/phone/get.php")).getString("appid"));
    }

    @Test
    public void showWithAppidReportsToStateListener() throws Exception {
        List<String> states = new ArrayList<>();
        // Constructed with appid "none" and a state listener, whose events carry an appid.
        InterstitialAd ad = new InterstitialAd(app, "none", new InterstitialAdStateListener() {
            public void onInterstitialAdShow(String appid) { states.add("show " + appid); }
            public void onInterstitialAdClick(String appid) { states.add("click " + appid); }
            public void onInterstitialAdClose(String appid) { states.add("close " + appid); }
            public void onInterstitialAdFailed(String msg, String appid) { states.add("failed " + appid); }
        });
        AdEntity entity = new AdEntity();
        entity.html = "<html><body>ad</body></html>";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Events from this show carry the appid passed here, "app7", not the constructor's.
        ad.showInterstitialAd(host, entity, "app7");
        assertEquals(Arrays.asList("show app7"), states);
        open(host);
        button((ViewGroup) ad.frontWebView.getParent()).performClick();
        assertEquals(Arrays.asList("show app7", "close app7"), states);

        // Called before the load, with the same appid; the load is then expected to fail with
        // "failed none" and send appid "none".
        AdManager.getInstance().initAdManager(app, "none"); // as the app's other ads' init does
        ad.loadInterstitialAd();
        TestSupport.await(() -> states.size() == 3);
        assertEquals("failed none", states.get(2));
        assertEquals("none", new JSONObject(TestSupport.lastBody("/phone/get.php")).getString("appid"));
    }

    @Test
    public void noAdFromServerGivesAdNotFound() throws Exception {
        // The server has no ad for "none", which is expected to give a single AD_NOT_FOUND
        // failure.
        load("none");
        assertEquals(Arrays.asList("failed " + ErrorCode.AD_NOT_FOUND.getCode()), got);
    }

    @Test
    public void loadTooSoonOrWhilePendingIsRefused() throws Exception {
        InterstitialAd ad = load("demo");
        // Right after a load, the frequency check refuses this one.
        ad.loadInterstitialAd();
        // With the time check passed, the next refusal comes from the request-state check instead.
        AdManager.interstLastUpdate = 0;
        ad.loadInterstitialAd();
        assertEquals(Arrays.asList("failed " + ErrorCode.APP_FREQUENCY_LIMIT.getCode(),
                "failed " + ErrorCode.REQUEST_STATE_LIMIT.getCode()), got);
    }
}
