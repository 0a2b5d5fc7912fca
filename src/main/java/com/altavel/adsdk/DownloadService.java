/*
 * Downloads an ad's apk and tracks what follows. onStartCommand loads the Record named by the id
 * extra and runs download on a new thread. download tries up to dtimes times, drops a file whose
 * md5 does not match, reports downsucc and posts the installer intent to the main thread. A
 * package-added receiver lives from onCreate to onDestroy. It finds the Record by package name,
 * reports installsucc, and when iaction is 1 launches the app and reports appactive.
 */
package com.altavel.adsdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Downloads an ad's apk (started with action "b" and a record id), checks its md5, reports
 * downsucc and opens the installer; then reports installsucc when the package is added, and
 * appactive when it opens the app (iaction 1).
 */
public class DownloadService extends Service {
    /**
     * Computed once at class load. Files are named by the MD5 of their url, so the same url always
     * writes to the same path.
     */
    public static String DL_PATH = Environment.getExternalStorageDirectory().getPath() + "/altavel/download/";

    private final DownloadBinder binder = new DownloadBinder();
    private BroadcastReceiver packageReceiver;

    public class DownloadBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver hears every added package; onPackageAdded ignores those with no matching
        // Record.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPackageAdded(intent.getData().getSchemeSpecificPart());
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only action "b" starts work; a null intent or any other action just returns
        // START_NOT_STICKY.
        if (intent != null && "b".equals(intent.getStringExtra("action"))) {
            final Record record = DatabaseUtils.getRecord(this, intent.getLongExtra("id", -1));
            // A missing or non-positive dtimes still gives one attempt: 0 becomes 1, and 3 stays
            // 3.
            final int dtimes = Math.max(1, intent.getIntExtra("dtimes", 1));
            if (record != null) {
                // Each start spawns its own thread because fetch blocks on the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(record, dtimes);
                    }
                }).start();
            }
        }
        return START_NOT_STICKY;
    }

    private void download(Record record, int dtimes) {
        File file = new File(DL_PATH + MD5.getMD5(record.getUrl()) + ".apk");
        // With dtimes=3, each failure deletes the partial file and tries again, and the first
        // success breaks out of the loop.
        for (int i = 0; i < dtimes; i++) {
            try {
                fetch(record.getUrl(), file);
                break;
            } catch (Exception e) {
                SDKLog.e("DownloadService", "download " + (i + 1) + "/" + dtimes + " failed:" + e);
                file.delete();
            }
        }
        // If every attempt failed, no file is left, so nothing is reported or installed.
        if (!file.exists()) {
            return;
        }
        // An empty apkmd5 skips the check; otherwise the hex digests are compared ignoring case.
        // fileMD5 returns "" on a read error, which fails the compare and deletes the file.
        if (!Utils.stringIsEmpty(record.getApkmd5()) && !record.getApkmd5().equalsIgnoreCase(fileMD5(file))) {
            SDKLog.e("DownloadService", "md5 mismatch, dropped:" + record.getUrl());
            file.delete();
            return;
        }
        // downsucc is reported only for a file that passed the check.
        report(Utils.string2List(record.getDownsucc()));
        final Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer is started through a main-looper Handler, since this code runs on the
        // download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startActivity(install);
            }
        });
    }

    /**
     * Creates the download folder if needed and streams the body into the file in 8 KB chunks.
     * Connect and read each time out after 15 s, and any status other than 200 throws, which the
     * caller counts as a failed attempt.
     */
    private static void fetch(String url, File file) throws Exception {
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns the digest as hex via MD5.toHex; any
     * error returns "".
     */
    private static String fileMD5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            in.close();
            return MD5.toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Looking up by package name links the install broadcast back to the download's Record.
     * installsucc is reported for any match; appactive is reported only when iaction is 1 and the
     * package has a launch intent.
     */
    private void onPackageAdded(String pkg) {
        Record record = DatabaseUtils.getRecordByPkgName(this, pkg);
        if (record == null) {
            return;
        }
        report(Utils.string2List(record.getInstallsucc()));
        if (record.getIaction() == 1) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
                report(Utils.string2List(record.getAppactive()));
            }
        }
    }

    /**
     * Each url is queued at the head of HttpUtil's queue with a ClickParser; an empty list sends
     * nothing.
     */
    private static void report(ArrayList<String> urls) {
        for (String url : urls) {
            SDKLog.e("DownloadService", "report:" + url);
            HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), null);
        }
    }
}
