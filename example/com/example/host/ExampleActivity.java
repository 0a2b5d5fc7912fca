/*
 * Sample host screen that sets up three ad types in onCreate. It builds a title, text and image
 * layout, then starts a native ad whose callback fills those views, downloads its image and
 * reports the display. It also starts an interstitial whose ready callback shows it at once, and a
 * video ad that is shown straight away. Every listener callback prints a line through log, so a
 * run's output gives the order of events. interstitialAd is public so a test can reach its
 * WebView.
 */
package com.example.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavel.adsdk.AdNative;
import com.altavel.adsdk.AdNativeListener;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdListener;
import com.altavel.adsdk.NativeAdInfo;
import com.altavel.adsdk.VideoAd;
import com.altavel.adsdk.imagecache.AsyncImageLoader;

/**
 * A host app's screen: a native ad, an interstitial shown once ready, and a video ad, printing
 * every callback it gets.
 */
public class ExampleActivity extends Activity {
    public InterstitialAd interstitialAd;
    TextView title;
    TextView text;
    ImageView image;

    /**
     * The "[example]" prefix matches the line ExampleRun prints, so all of a run's output can be
     * picked out together.
     */
    public static void log(String event) {
        System.out.println("[example] " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        text = new TextView(this);
        image = new ImageView(this);
        layout.addView(title);
        layout.addView(text);
        layout.addView(image);
        setContentView(layout);

        // The listener is handed over in init, before loadAdNativeData is called below.
        AdNative.getInstance().init(this, "demo", new AdNativeListener() {
            @Override
            public void onAdRecieved(String msg, NativeAdInfo info) {
                log("native onAdRecieved: " + info.getTitle() + " / " + info.getTxt() + " (index " + info.getIndex() + ")");
                title.setText(info.getTitle());
                text.setText(info.getTxt());
                // The image is fetched asynchronously, cached to file. A null bitmap is logged as
                // "(no bitmap)" and still passed to setImageBitmap, which clears the view.
                AsyncImageLoader.getInstance().init(ExampleActivity.this).setCache2File(true).downloadImage(info.getImage_url(),
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                log("native image loaded: " + imageUrl + (bitmap == null ? " (no bitmap)" : " " + bitmap.getWidth() + "x" + bitmap.getHeight()));
                                image.setImageBitmap(bitmap);
                            }
                        });
                // The display is reported with the index the ad arrived with, right after the text
                // is set and without waiting for the image.
                AdNative.getInstance().onDisplay(info.getIndex());
            }

            @Override
            public void onAdFailed(String msg) {
                log("native onAdFailed: " + msg);
            }
        });
        AdNative.getInstance().loadAdNativeData();

        // The same "demo" appid is used for all three ad types.
        interstitialAd = new InterstitialAd(this, "demo");
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdReady() {
                log("interstitial onInterstitialAdReady");
                // The ad is shown as soon as it is ready, with this activity as the context.
                interstitialAd.showInterstitialAd(ExampleActivity.this);
            }

            @Override
            public void onInterstitialAdShow() {
                log("interstitial onInterstitialAdShow");
            }

            @Override
            public void onInterstitialAdClick() {
                log("interstitial onInterstitialAdClick");
            }

            @Override
            public void onInterstitialAdClose() {
                log("interstitial onInterstitialAdClose");
            }

            @Override
            public void onInterstitialAdFailed(String msg) {
                log("interstitial onInterstitialAdFailed: " + msg);
            }
        });
        // The load starts only after the listener is set.
        interstitialAd.loadInterstitialAd();

        // VideoAd is a shared instance; its listener is set before showVideoAd is called.
        VideoAd.getInstance().setVideoAdListener(new VideoAd.VideoAdListener() {
            @Override
            public void onVideoAdStart() {
                log("video onVideoAdStart");
            }

            @Override
            public void onVideoAdProgress(int currentPosition, int duration) {
                log("video onVideoAdProgress " + currentPosition + "/" + duration);
            }

            @Override
            public void onVideoAdFailed(String msg) {
                log("video onVideoAdFailed: " + msg);
            }

            @Override
            public void onVideoAdComplete() {
                log("video onVideoAdComplete");
            }

            @Override
            public void onVideoAdClose() {
                log("video onVideoAdClose");
            }
        });
        VideoAd.getInstance().showVideoAd(this, "demo");
    }
}
