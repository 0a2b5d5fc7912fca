/*
 * Plays video ads from end to end. showVideoAd asks the server and starts InterstitialAdActivity,
 * which the test builds while ShadowMediaPlayer plays a 3000 ms video that advances with the main
 * looper's clock. Listener events go to events in order, and the server's hit log shows which
 * video reports (vs, pt, vc, imp, vi, lpgclick, lpgclose) were sent and at what point. The appid
 * picks the server's ad: "demo", "lpic", "apk", and "lpg", which reuses "lpic" without its
 * picture. Private views of the screen are read by field name through reflection, and a screen
 * left open is destroyed in tearDown.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.video.flyview.TextSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Video ads as an app shows them, against the ad server stand-in; the video lasts 3 s. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    private String base;
    private ShadowMediaPlayer player;
    private ActivityController<InterstitialAdActivity> screen;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Keeps the shadow of each MediaPlayer the SDK creates, so the mute test can read its
        // volume.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        // VideoAd is a singleton, so a state listener or video listener from an earlier test would
        // otherwise still receive events.
        VideoAd.getInstance().setOnVideoAdStateListener(null);
        VideoAd.getInstance().setVideoAdListener(new VideoAd.VideoAdListener() {
            public void onVideoAdStart() { events.add("start"); }
            public void onVideoAdProgress(int p, int d) { events.add("progress " + p + "/" + d); }
            public void onVideoAdFailed(String msg) { events.add("failed " + msg); }
            public void onVideoAdComplete() { events.add("complete"); }
            public void onVideoAdClose() { events.add("close"); }
        });
        TestSupport.clearHits();
    }

    @After
    public void tearDown() {
        VideoAd.getInstance().setVideoAdListener(null);
        if (screen != null) {
            // Destroying the screen runs the SDK's close handling, so it cannot leak events into
            // the next test.
            screen.pause().stop().destroy();
        }
    }

    /** showVideoAd(app, appid) and the screen it starts, set up; the video is not prepared yet. */
    private InterstitialAdActivity show(String appid, boolean badVideo) throws Exception {
        DataSource video = DataSource.toDataSource(base + "/phone/file/video.mp4");
        if (badVideo) {
            // The player's result is keyed by this exact data source: the exception makes it fail,
            // while the media info gives a 3000 ms duration.
            ShadowMediaPlayer.addException(video, new IOException("bad video"));
        } else {
            ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // "lpg": the stand-in's lpic ad without its picture, so its landing is the lpg alone
        VideoAd.getInstance().showVideoAd(app, appid.equals("lpg") ? "lpic" : appid);
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InterstitialAdActivity.class.getName(), started[0].getComponent().getClassName());
        if (appid.equals("lpg")) {
            // Without the lpic extra, the screen is expected to fall back to loading the landing
            // page URL alone.
            started[0].removeExtra("lpic");
        }
        screen = Robolectric.buildActivity(InterstitialAdActivity.class, started[0]).setup();
        return screen.get();
    }

    private static void play(int ms) {
        // Advancing the main looper's clock by ms runs the posted callbacks, which is what moves
        // the shadow player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** Closes the screen as the system does once it finished or the user left it. */
    private void close() {
        screen.pause().stop().destroy();
        screen = null;
    }

    @Test
    public void videoPlaysAndListenerGetsStartProgressComplete() throws Exception {
        show("demo", false);
        // 3500 ms passes the 3000 ms end. Progress arrives as whole seconds over the duration in
        // seconds, for example "progress 1/3".
        play(3500);
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("progress 1/3") && events.contains("progress 2/3"));
        close();
        // "complete" then "close" are expected as the last two events once the screen is
        // destroyed.
        assertEquals(List.of("complete", "close"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void reportsVsAtStartPtAtItsSecondVcAndImpAtEnd() throws Exception {
        show("demo", false);
        // Traced: at 100 ms only vs; at 1100 ms pt?s=1 but not s=2; at 2100 ms pt?s=2 but no vc;
        // at 3600 ms vc and imp.
        play(100);
        TestSupport.awaitHit("video-vs?ad=default");
        assertFalse(TestSupport.hits().toString().contains("video-pt"));
        play(1000);
        TestSupport.awaitHit("video-pt?s=1");
        assertFalse(TestSupport.hits().toString().contains("video-pt?s=2"));
        play(1000);
        TestSupport.awaitHit("video-pt?s=2");
        assertFalse(TestSupport.hits().toString().contains("video-vc"));
        play(1500);
        TestSupport.awaitHit("video-vc?ad=default");
        TestSupport.awaitHit("video-imp?ad=default");
    }

    @Test
    public void wordsFlyOverTheVideo() throws Exception {
        InterstitialAdActivity activity = show("demo", false);
        View fly = field(activity, "mNewsFlyView");
        List<TextSprite> sprites = field(fly, "list");
        assertEquals("hello", sprites.get(0).getText());
        assertEquals(Color.RED, sprites.get(0).getText_color());
        assertEquals("world", sprites.get(1).getText());
        assertEquals(Color.GREEN, sprites.get(1).getText_color());
        View video = field(activity, "videoPlayerView");
        // The fly view comes after the video view among the content view's children, so it is
        // drawn on top.
        assertTrue(activity.contentView.indexOfChild(fly) > activity.contentView.indexOfChild(video));
        // The first sprite is expected to be added and to move inside the view's width; this is
        // polled because it animates.
        TestSupport.await(() -> sprites.get(0).isAdd() && sprites.get(0).getX() < fly.getWidth());
    }

    @Test
    public void muteBoxMutesAndUnmutes() throws Exception {
        InterstitialAdActivity activity = show("demo", false); // issuona 1, ismute 0
        play(100);
        CheckBox box = field(activity, "mCheckBox");
        assertSame(activity.contentView, box.getParent());
        // The volume starts at 1; each click on the box toggles it, first to 0 and then back to 1.
        assertEquals(1f, player.getLeftVolume(), 0);
        box.performClick();
        assertTrue(box.isChecked());
        assertEquals(0f, player.getLeftVolume(), 0);
        box.performClick();
        assertEquals(1f, player.getLeftVolume(), 0);
    }

    @Test
    public void landingAppearsAfterTheEndWithCloseButton() throws Exception {
        InterstitialAdActivity activity = show("demo", false); // vhtml
        WebView web = field(activity, "adWebView");
        // The landing HTML is already in adWebView before playback; a geolocation prompt from the
        // page is answered with allow false.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("landing.html?ad=video"));
        boolean[] located = new boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(base,
                (origin, allow, retain) -> located[0] = allow);
        assertFalse(located[0]);
        play(3500);
        // After the end, the landing layout is shown, the video is hidden, and the close button is
        // a direct child of the content view.
        assertEquals(View.VISIBLE, ((View) field(activity, "webViewLayout")).getVisibility());
        assertEquals(View.GONE, ((View) field(activity, "videoPlayerView")).getVisibility());
        assertSame(activity.contentView, ((View) field(activity, "closeButton")).getParent());
        close();

        activity = show("lpic", false);
        String lpic = base + "/phone/file/img.png";
        // Waits until the picture is cached so that it can be set on iv_lpic when the video ends.
        TestSupport.await(() -> AsyncImageLoader.getInstance().getBitmapFromMemory(lpic) != null);
        play(3500);
        ImageView picture = field(activity, "iv_lpic");
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        assertSame(activity.contentView, ((View) field(activity, "closeButton")).getParent());
        close();

        activity = show("lpg", false);
        play(3500);
        web = field(activity, "adWebView");
        // In the "lpg" case the web view loads the landing URL itself, and the screen stays open
        // with a close button.
        assertEquals(base + "/phone/landing.html?ad=lpic", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        assertSame(activity.contentView, ((View) field(activity, "closeButton")).getParent());
    }

    @Test
    public void clickOnLandingReportsLpgclickAndOpensPageOrDownload() throws Exception {
        InterstitialAdActivity activity = show("demo", false);
        play(3500);
        // Called directly as a tap on the landing would be. "demo" opens AdActivity with the
        // landing URL, while "apk" starts DownloadService with action "b" and finishes the screen.
        activity.downloadlpg();
        TestSupport.awaitHit("video-lpgclick?ad=default");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/phone/landing.html?ad=video", page.getStringExtra("url"));
        close();

        activity = show("apk", false);
        play(3500);
        activity.downloadlpg();
        TestSupport.awaitHit("video-lpgclick?ad=apk");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b", download.getStringExtra("action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeBeforeEndReportsViAfterEndLpgclose() throws Exception {
        show("demo", false);
        // Closing at 1500 ms, before the end, is expected to report vi, end with "close" and never
        // give "complete".
        play(1500);
        close();
        TestSupport.awaitHit("video-vi?ad=default");
        assertEquals("close", events.get(events.size() - 1));
        assertFalse(events.contains("complete"));

        InterstitialAdActivity activity = show("demo", false);
        play(3500);
        ((View) field(activity, "closeButton")).performClick();
        assertTrue(activity.isFinishing());
        // After the end, the close button finishes the screen, and destroying it reports lpgclose
        // with "close" as the last event.
        close();
        TestSupport.awaitHit("video-lpgclose?ad=default");
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void failingVideoGivesFailedAndCloses() throws Exception {
        InterstitialAdActivity activity = show("demo", true);
        // A source that fails gives the single event "failed 播放失败" and finishes the screen.
        play(100);
        assertEquals(List.of("failed 播放失败"), events);
        assertTrue(activity.isFinishing());
    }
}
