package com.altavel.adsdk;

import org.json.JSONObject;

/**
 * The device part of every ad request; AdManager.initAdManager fills it.
 */
public class DeviceInfo {
    public static JSONObject device;
}
