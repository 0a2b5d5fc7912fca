/*
 * Lets the owner of an ad WebView react to its clicks, page start and load finish.
 */
package com.altavel.adsdk;

import android.webkit.WebView;

public interface WZAdWebViewCallback {
    void onWebViewClick(WebView view);

    void onWebViewLoadFinish(WebView view);

    void onPageStarted();
}
