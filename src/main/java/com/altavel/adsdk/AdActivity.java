/*
 * Landing screen for an ad click, driven entirely by intent extras. If the dplink extra parses to
 * an intent some app on the device can handle, it starts that app and finishes without building a
 * page. Otherwise it shows the url extra in a JavaScript-enabled WebView. An apk link (the url
 * itself, a followed link or a WebView download) goes to download, which stores a Record and
 * starts DownloadService with its id. The kt reports are posted st seconds after creation and
 * removed in onDestroy, so closing the screen earlier sends none.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * The landing page of an ad: loads the url extra, reports kt once the page has stayed st seconds,
 * opens the dplink where the device can, and hands an apk link to DownloadService.
 */
public class AdActivity extends Activity implements DownloadListener {
    /**
     * The Handler is created on the activity's thread, so the delayed kt report runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable ktReport = new Runnable() {
        @Override
        public void run() {
            // Each kt url goes to the head of HttpUtil's queue with a ClickParser.
            for (String url : strings("kt")) {
                SDKLog.e("AdActivity", "kt:" + url);
                HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String dplink = intent.getStringExtra("dplink");
        if (!TextUtils.isEmpty(dplink)) {
            Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(dplink));
            if (Utils.deviceCanHandleIntent(this, deeplink)) {
                deeplink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(deeplink);
                // finish and return come before setContentView, so the deep link path shows no
                // page and schedules no kt report.
                finish();
                return;
            }
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any url containing ".apk" anywhere, even in its query, counts as a download;
                // returning true keeps the WebView from loading it.
                if (url.contains(".apk")) {
                    download(url);
                    return true;
                }
                return false;
            }
        });
        webView.setDownloadListener(this);
        setContentView(webView);
        String url = intent.getStringExtra("url");
        if (url.contains(".apk")) {
            download(url);
        } else {
            webView.loadUrl(url);
        }
        // st is in seconds: st=5 posts the report after 5000 ms, and a missing st posts it with no
        // delay.
        handler.postDelayed(ktReport, intent.getIntExtra("st", 0) * 1000L);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        download(url);
    }

    /**
     * Copies the package, app name and tracking lists from the extras into a new Record and stores
     * it. DownloadService gets the inserted row id, not the record, under action "b", together
     * with dtimes.
     */
    private void download(String url) {
        Intent extras = getIntent();
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName(extras.getStringExtra("pkg"));
        record.setAppname(extras.getStringExtra("appname"));
        // The lists are joined into strings by list2String, and DownloadService splits them back
        // with string2List.
        record.setDownsucc(Utils.list2String(strings("downsucc ")));
        record.setInstallsucc(Utils.list2String(strings("installsucc")));
        record.setAppactive(Utils.list2String(strings("appactive")));
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        intent.putExtra("action", "b");
        intent.putExtra("id", DatabaseUtils.insertRecord(this, record));
        intent.putExtra("dtimes", extras.getIntExtra("dtimes", 0));
        startService(intent);
        Utils.showToast(this, "正在下载中...请稍候!");
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> strings(String name) {
        Object list = getIntent().getSerializableExtra(name);
        return list == null ? new ArrayList<String>() : (ArrayList<String>) list;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending kt report so it does not run after the screen is gone.
        handler.removeCallbacks(ktReport);
        super.onDestroy();
    }
}
