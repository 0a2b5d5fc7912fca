package com.altavel.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of an ad's WZAdWebView: a finished page tells the callback, and a link followed in
 * the ad is the ad's click.
 */
public class AdWebClient extends WebViewClient {
    private AdEntity adEntity;
    public WZAdWebViewCallback callback;

    public AdWebClient(Context context) {
    }

    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view instanceof WZAdWebView) {
            ((WZAdWebView) view).onAdClick();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onWebViewLoadFinish(view);
        }
    }
}
