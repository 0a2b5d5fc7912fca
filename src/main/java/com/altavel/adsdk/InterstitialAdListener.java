/*
 * Events an interstitial ad reports to the app: ready, show, click, close and failure with a
 * message.
 */
package com.altavel.adsdk;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdClose();

    void onInterstitialAdFailed(String msg);
}
