package com.altavel.adsdk;

import org.json.JSONObject;

/**
 * The location part of every ad request; AdManager.initAdManager fills it.
 */
public class GeoInfo {
    public static JSONObject loc;
}
