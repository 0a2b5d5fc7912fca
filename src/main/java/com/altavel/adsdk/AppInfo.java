package com.altavel.adsdk;

import org.json.JSONObject;

/**
 * The app part of every ad request; AdManager.initAdManager fills it.
 */
public class AppInfo {
    public static JSONObject app;
}
