package com.altavel.adsdk;

/**
 * InterstitialAdListener's events, each with the appid of the ad.
 */
public interface InterstitialAdStateListener {
    void onInterstitialAdShow(String appid);

    void onInterstitialAdClick(String appid);

    void onInterstitialAdClose(String appid);

    void onInterstitialAdFailed(String msg, String appid);
}
