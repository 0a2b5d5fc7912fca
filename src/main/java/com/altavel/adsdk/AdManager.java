/*
 * Shared instance that sets up what ad requests send and posts SDK events. initAdManager stores
 * the appid, gives ConfigureModule the context, and builds JSON for the static DeviceInfo, AppInfo
 * and GeoInfo holders in that order. An exception stops the build at that point and is only
 * logged, leaving the later holders as they were. The track methods post a JSON stat with the
 * type, appid and device to STAT_URL at the head of HttpUtil's queue. Because track reads appid
 * and DeviceInfo.device, calls made before initAdManager go out without them.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Collects the device, app and location that every ad request sends, and reports the SDK's
 * request, fetch and show events to the server.
 */
public class AdManager {
    private static final String STAT_URL = "http://api.adserver.example/phone/stat.php";
    private static AdManager instance;
    private static String appid;
    /** When the last interstitial request went out (ms). */
    public static long interstLastUpdate = 0;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void initAdManager(Context context, String appid) {
        AdManager.appid = appid;
        // Runs before the try block, so ConfigureModule gets its context even if building the JSON
        // below throws.
        ConfigureModule.init(context);
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            JSONObject device = new JSONObject();
            device.put("os", "android");
            device.put("osv", Build.VERSION.RELEASE);
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            // w and h are in pixels; density is the scale factor, so 2.0 means 1 dp is 2 px.
            device.put("w", dm.widthPixels);
            device.put("h", dm.heightPixels);
            device.put("density", dm.density);
            device.put("lang", Locale.getDefault().getLanguage());
            DeviceInfo.device = device;

            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject app = new JSONObject();
            app.put("pkg", context.getPackageName());
            app.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            app.put("ver", pi.versionName);
            AppInfo.app = app;

            JSONObject loc = new JSONObject();
            Location last = lastLocation(context);
            // Without a known location, loc stays an empty object instead of null.
            if (last != null) {
                loc.put("lat", last.getLatitude());
                loc.put("lon", last.getLongitude());
            }
            GeoInfo.loc = loc;
        } catch (Exception e) {
            SDKLog.e("AdManager", "initAdManager:" + e);
        }
    }

    /**
     * Uses only the network provider's last known fix and asks for no new one. Any exception, such
     * as a denied permission, gives null.
     */
    private static Location lastLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public static void trackRequestAd() {
        track("request");
    }

    public static void trackFetchedAd() {
        track("fetched");
    }

    public static void trackShowAd() {
        track("show");
    }

    /**
     * Every event type shares this body; a failure to build or queue the request is only logged.
     */
    private static void track(String type) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("type", type);
            stat.put("appid", appid);
            stat.put("device", DeviceInfo.device);
            HttpUtil.AddTaskToQueueHead(STAT_URL, new StringEntity(stat.toString(), "utf-8"), 262,
                    new ClickParser(), null);
        } catch (Exception e) {
            SDKLog.e("AdManager", "track " + type + ":" + e);
        }
    }
}
