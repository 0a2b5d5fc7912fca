/*
 * Drives ExampleActivity end to end under Robolectric. It registers a video at the server's url
 * with the shadow MediaPlayer, builds the activity, waits for the interstitial's WebView and fires
 * that page's finished callback itself. It then turns each started activity intent into a running
 * InterstitialAdActivity. After four simulated seconds it clicks each screen's close button, tears
 * down the screens that finish and prints the requests TestSupport recorded. The media info is
 * registered before the activity is built, and simulated time moves only when idleFor or idle is
 * called.
 */
package com.altavel.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.example.host.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs ExampleActivity under Robolectric, the stand-in device, against the ad server stand-in.
 * This class plays the device's part only: it finishes the WebView's page load, opens the screens
 * the app starts, plays the video through Robolectric's MediaPlayer and presses the close buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String base = TestSupport.server();
        // MediaInfo(3000, 100) gives the video a 3000 ms duration and a 100 ms preparation delay
        // on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/phone/file/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        TestSupport.await(() -> host.interstitialAd.frontWebView != null);
        WebView page = host.interstitialAd.frontWebView;
        // The WebView never finishes a load by itself under Robolectric, so the client's
        // onPageFinished is called by hand with the last loaded url.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        List<ActivityController<InterstitialAdActivity>> screens = new ArrayList<>();
        // Each getNextStartedActivity call takes one intent off the queue, so each intent is built
        // into a set-up InterstitialAdActivity once; polling stops when two screens exist.
        TestSupport.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screens.add(Robolectric.buildActivity(InterstitialAdActivity.class, next).setup());
            }
            return screens.size() == 2;
        });
        // Moves the main looper 4 seconds ahead, past the 3000 ms video registered above, so
        // posted playback callbacks get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (ActivityController<InterstitialAdActivity> screen : screens) {
            closeButton(screen.get().getWindow().getDecorView()).performClick();
            // Only a screen that finished on the click is driven through pause, stop and destroy,
            // since the controller does not do that by itself.
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            }
            // Runs whatever the click or the teardown posted before the next screen is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[example] the server saw: " + TestSupport.hits());
    }

    /**
     * Depth-first search of the view tree that returns null when no ImageButton is found; a later
     * hit overwrites found, so the last button in child order wins. Example: a root whose children
     * 0 and 2 are ImageButtons returns child 2.
     */
    private static ImageButton closeButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        ImageButton found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageButton b = closeButton(((ViewGroup) view).getChildAt(i));
                found = b != null ? b : found;
            }
        }
        return found;
    }
}
