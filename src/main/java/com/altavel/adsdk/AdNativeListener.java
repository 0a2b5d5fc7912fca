/*
 * Receives the result of a native ad load: the ad with a message, or a failure message.
 */
package com.altavel.adsdk;

public interface AdNativeListener {
    void onAdRecieved(String msg, NativeAdInfo info);

    void onAdFailed(String msg);
}
