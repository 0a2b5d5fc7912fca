package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, from the app's manifest meta-data: ALTAVEL_ADSWITCH_&lt;slotid&gt; (boolean,
 * on where the app sets none) and ALTAVEL_CHANNEL (the app's channel, empty where none).
 * AdManager.initAdManager hands it the context; before that every value is null.
 */
public class ConfigureModule {
    private static Context context;

    static void init(Context context) {
        ConfigureModule.context = context.getApplicationContext();
    }

    public static Object getConfigureData(String slotid, String key) {
        if (context == null) {
            return null;
        }
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (meta == null) {
            meta = new Bundle();
        }
        if ("adswitch".equals(key)) {
            return meta.getBoolean("ALTAVEL_ADSWITCH_" + slotid, true);
        }
        if ("c".equals(key)) {
            return String.valueOf(meta.get("ALTAVEL_CHANNEL") == null ? "" : meta.get("ALTAVEL_CHANNEL"));
        }
        return null;
    }
}
