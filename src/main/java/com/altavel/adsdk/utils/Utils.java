/*
 * Stateless static helpers for the ad flow. They format strings and fill url macros, round-trip
 * url lists through the newline-joined form that Record keeps, test a url or an intent against the
 * network or the package manager, and prune the download folder. isAPK is the one network call,
 * and it blocks its caller for up to five seconds.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Utils {
    /** Separator of the url lists that records keep as one string. */
    private static final String LIST_SEPARATOR = "\n";
    /** Downloaded files older than this are removed. */
    private static final long DOWNLOAD_KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Whitespace-only text also counts as empty, so "   " gives true.
     */
    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Builds a new formatter on each call, in the default locale; an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String list2String(ArrayList<String> list) {
        if (list == null) {
            return "";
        }
        // An empty list gives "" and a one-item list gives that item unchanged.
        return String.join(LIST_SEPARATOR, list);
    }

    public static ArrayList<String> string2List(String s) {
        if (stringIsEmpty(s)) {
            return new ArrayList<String>();
        }
        // split keeps inner empty items but drops trailing ones: "a\n\nb" gives three items with
        // an empty middle one, while "a\n" gives one item.
        return new ArrayList<String>(Arrays.asList(s.split(LIST_SEPARATOR)));
    }

    public static ArrayList<String> replaceClickId(ArrayList<String> list, String clickid) {
        ArrayList<String> result = new ArrayList<String>();
        for (String url : list) {
            // Replaces every __CLICK_ID__ in each url; a null list or a null clickid throws
            // NullPointerException.
            result.add(url.replace("__CLICK_ID__", clickid));
        }
        return result;
    }

    /**
     * Fills the click coordinate macros of a url; -999 means the coordinate is unknown.
     */
    public static String replaceXY(String url, float dx, float dy, float ux, float uy, String tag) {
        if (url == null) {
            return null;
        }
        // The casts truncate toward zero, so 10.7 becomes 10 and -0.5 becomes 0.
        String result = url.replace("__DOWN_X__", String.valueOf((int) dx))
                .replace("__DOWN_Y__", String.valueOf((int) dy))
                .replace("__UP_X__", String.valueOf((int) ux))
                .replace("__UP_Y__", String.valueOf((int) uy));
        SDKLog.e(tag, "replaceXY:" + result);
        return result;
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // True when at least one activity resolves the intent; flag 0 applies no
        // MATCH_DEFAULT_ONLY filter.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Whether a download url whose name does not end in .apk serves an apk: asks the server for
     * its headers (off the calling thread, at most a few seconds).
     */
    public static boolean isAPK(final String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        // A new single-thread executor runs each request. get waits at most five seconds, and the
        // shutdown in finally lets that thread end once its task does, even after a timeout.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    // getContentType sends the HEAD request. The result is true for the exact apk
                    // MIME type, or for a Content-Disposition naming .apk in any letter case.
                    String type = conn.getContentType();
                    String disposition = conn.getHeaderField("Content-Disposition");
                    conn.disconnect();
                    return "application/vnd.android.package-archive".equals(type)
                            || (disposition != null && disposition.toLowerCase().contains(".apk"));
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout, a malformed url or an IO error all give false.
            SDKLog.e("Utils", "isAPK:" + e);
            return false;
        } finally {
            executor.shutdown();
        }
    }

    /**
     * The web url carried inside a deep link (a query value that is one), else the link itself.
     */
    public static String getUrlFromDepLink(String link) {
        Uri uri = Uri.parse(link);
        // Opaque uris such as mailto: skip the loop and come back unchanged.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (value != null && (value.startsWith("http://") || value.startsWith("https://"))) {
                    return value;
                }
            }
        }
        return link;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Close-button size in px: btnsz dp when given, else size.
     */
    public static int getBtnsz(int size, int btnsz, float density) {
        // With btnsz 20 and density 2.0 the result is 40 px; a btnsz of 0 or less returns size as
        // it is.
        if (btnsz > 0) {
            return (int) (btnsz * density);
        }
        return size;
    }

    public static void DeleteDownLoadContentFileByTimeInterval(Context context) {
        // listFiles returns null when the folder is missing or unreadable, and the method then
        // returns quietly.
        File[] files = new File(DownloadService.DL_PATH).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Only plain files are checked. The limit is 604,800,000 ms, so a file last changed
            // eight days ago is deleted and one changed six days ago is kept.
            if (file.isFile() && now - file.lastModified() > DOWNLOAD_KEEP_MILLIS) {
                SDKLog.e("Utils", "delete old download:" + file.getName());
                file.delete();
            }
        }
    }
}
