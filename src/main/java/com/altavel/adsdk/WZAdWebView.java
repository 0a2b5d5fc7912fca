/*
 * A JavaScript-enabled WebView that shows one interstitial ad and handles a click on it. The owner
 * sets the ad, the listeners and the click callback first. onAdClick then fires the ad's click
 * urls through HttpUtil, notifies both listener forms, and hands off to openTarget. openTarget
 * chooses among the deep link, the landing page screen and an apk download. openTarget is static
 * and needs only a context and an ad.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

/**
 * The WebView that holds an interstitial ad, its listeners and the click callback.
 */
public class WZAdWebView extends WebView {
    /**
     * Null until setAd is called, and onAdClick does nothing while it is null.
     */
    private AdEntity ad;
    private InterstitialAdListener interstitialAdListener;
    private InterstitialAdStateListener interstitialAdStateListener;
    /**
     * Passed back with each state listener event.
     */
    private String appid;
    private WZAdWebViewCallback webClick;

    public WZAdWebView(Context context) {
        super(context);
        // Lets the scripts in the ad's markup run.
        getSettings().setJavaScriptEnabled(true);
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setInterstitialAdStateListener(String appid, InterstitialAdStateListener listener) {
        this.appid = appid;
        this.interstitialAdStateListener = listener;
    }

    public void setWebClick(WZAdWebViewCallback webClick) {
        this.webClick = webClick;
    }

    /**
     * A click in the ad: reports its click urls, tells the listener, opens its target and lets the
     * callback close the interstitial.
     */
    void onAdClick() {
        if (ad == null) {
            return;
        }
        // Keeps the click urls in a shared static field before they are queued.
        Constants.click_send = ad.click;
        for (String url : ad.click) {
            SDKLog.e("WZAdWebView", "click url:" + url);
            // A GET with no listener, so its result is not reported back. Each url is queued at
            // the head, so the last url in the list runs first.
            HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(), null);
        }
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdClick();
        }
        if (interstitialAdStateListener != null) {
            interstitialAdStateListener.onInterstitialAdClick(appid);
        }
        // The target is opened before the callback runs, so the new screen is already requested
        // when the callback fires.
        openTarget(getContext(), ad);
        if (webClick != null) {
            webClick.onWebViewClick(this);
        }
    }

    /**
     * Opens the ad's deep link where the device can, else its landing page, or downloads its apk.
     */
    static void openTarget(Context context, AdEntity ad) {
        // The deep link is used only if some installed app can handle it. Otherwise control falls
        // through to the landing page.
        if (!TextUtils.isEmpty(ad.dplink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
            if (Utils.deviceCanHandleIntent(context, intent)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return;
            }
        }
        // With no usable deep link and no landing page, a click opens nothing.
        if (TextUtils.isEmpty(ad.lpg)) {
            return;
        }
        // Treated as a web page unless the url contains .apk or Utils.isAPK says so. For example,
        // a url ending in /app.apk goes to the download branch.
        if (!ad.lpg.contains(".apk") && !Utils.isAPK(ad.lpg)) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra("url", ad.lpg);
            intent.putExtra("st", ad.st);
            intent.putExtra("kt", ad.kt);
            intent.putExtra("dtimes", ad.dtimes);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // Download branch: the record stores the report urls, with lists flattened by
        // Utils.list2String, and the app details. The service receives only the record's row id.
        Record record = new Record();
        record.setUrl(ad.lpg);
        record.setPkgName(ad.pkg);
        record.setCname(Utils.list2String(ad.cname));
        record.setIaction(ad.iaction);
        record.setDownsucc(Utils.list2String(ad.downsucc));
        record.setInstallsucc(Utils.list2String(ad.installsucc));
        record.setAppactive(Utils.list2String(ad.appactive));
        record.setApkmd5(ad.md5);
        record.setSin(ad.sin);
        record.setRpt(ad.rpt);
        record.setAppname(ad.appname);
        record.setAppicon(ad.appicon);
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra("action", "b");
        // insertRecord returns the new row id, or -1 if the insert failed, and that value is
        // passed on as it is.
        intent.putExtra("id", DatabaseUtils.insertRecord(context, record));
        intent.putExtra("dtimes", ad.dtimes);
        context.getApplicationContext().startService(intent);
    }
}
