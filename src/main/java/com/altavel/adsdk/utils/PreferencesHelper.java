/*
 * Stores the SDK's counters and report urls in one private preferences file, through a single
 * instance tied to the application context. Every save uses apply, so the value is readable at
 * once and reaches disk in the background. Getters return 0, an empty string or 0L for a key that
 * was never written, so a first run reads as zero failures and no stored time.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored counters: runs of failed requests (native N*, interstitial I*), each slot's
 * noadnum / noadwait, and the install and open reports kept for a download url.
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;
    private final Context context;
    private final SharedPreferences sp;

    private PreferencesHelper(Context context) {
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences("altavel_adsdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        // Rebuilt when the application context object differs from the stored one, so the
        // preferences always come from the current application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public void saveNcont(int n) {
        sp.edit().putInt("Ncont", n).apply();
    }

    public int getNcont() {
        return sp.getInt("Ncont", 0);
    }

    public void saveNtime(String time) {
        sp.edit().putString("Ntime", time).apply();
    }

    public String getNtime() {
        return sp.getString("Ntime", "");
    }

    public void saveIcont(int n) {
        sp.edit().putInt("Icont", n).apply();
    }

    public int getIcont() {
        return sp.getInt("Icont", 0);
    }

    public void saveItime(String time) {
        sp.edit().putString("Itime", time).apply();
    }

    public String getItime() {
        return sp.getString("Itime", "");
    }

    /**
     * Per-slot keys join a prefix and the slot id, so slot 7 is stored under noadnum_7, and a null
     * slot id becomes the key noadnum_null.
     */
    public void savaNoadnum(String slotid, int n) {
        sp.edit().putInt("noadnum_" + slotid, n).apply();
    }

    public int getNoadnum(String slotid) {
        return sp.getInt("noadnum_" + slotid, 0);
    }

    public void savaNoadwait(String slotid, int n) {
        sp.edit().putInt("noadwait_" + slotid, n).apply();
    }

    public int getNoadwait(String slotid) {
        return sp.getInt("noadwait_" + slotid, 0);
    }

    public long getNativeTime() {
        return sp.getLong("NativeTime", 0);
    }

    public void saveNativeTime() {
        // Stores the current wall-clock time in milliseconds; getNativeTime returns 0 until this
        // is first called.
        sp.edit().putLong("NativeTime", System.currentTimeMillis()).apply();
    }

    /**
     * Keyed by the download url, so a second save for the same url replaces the earlier string.
     */
    public void savaInstallsucc(String url, String urls) {
        sp.edit().putString("installsucc_" + url, urls).apply();
    }

    public void savaAppactive(String url, String urls) {
        sp.edit().putString("appactive_" + url, urls).apply();
    }
}
