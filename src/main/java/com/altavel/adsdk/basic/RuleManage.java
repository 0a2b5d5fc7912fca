/*
 * Decides whether an ad request may go out and whether an ad may show. isSend reads the per-slot
 * failure count, the last failure time and the wait settings from PreferencesHelper, and it
 * applies a back-off only to the feed and interst slots. isValid checks which packages are
 * installed. The class keeps no state of its own beyond the singleton.
 */
package com.altavel.adsdk.basic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The request and show rules.
 */
public class RuleManage {
    private static RuleManage instance;

    public static synchronized RuleManage getInstance() {
        if (instance == null) {
            instance = new RuleManage();
        }
        return instance;
    }

    /**
     * False while the slot's run of failed requests has reached its noadnum and its noadwait
     * (seconds) has not passed since the last failure.
     */
    public boolean isSend(Context context, String slotid) {
        PreferencesHelper ph = PreferencesHelper.getInstance(context);
        int count;
        String time;
        if ("feed".equals(slotid)) {
            count = ph.getNcont();
            time = ph.getNtime();
        } else if ("interst".equals(slotid)) {
            count = ph.getIcont();
            time = ph.getItime();
        } else {
            // Slots other than feed and interst are never throttled.
            return true;
        }
        int noadnum = ph.getNoadnum(slotid);
        // A noadnum of zero or less turns the limit off, and a missing time also allows sending.
        if (noadnum <= 0 || count < noadnum || time == null || time.length() == 0) {
            return true;
        }
        try {
            // The stored time must match this pattern, with month and day unpadded, and a parse
            // failure allows sending. Example: with noadwait 600 and a last failure at 10:00:00,
            // sending is blocked until 10:10:00.
            long last = new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(time).getTime();
            // The 1000L keeps the product in long arithmetic.
            boolean send = System.currentTimeMillis() - last >= ph.getNoadwait(slotid) * 1000L;
            SDKLog.e("RuleManage", slotid + " failures:" + count + " send:" + send);
            return send;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Whether the ad may show on this device: none of denypkg installed, all of havepkg installed.
     */
    public boolean isValid(Context context, ArrayList<String> denypkg, ArrayList<String> havepkg, String ruleurl) {
        PackageManager pm = context.getPackageManager();
        // The deny list is checked first. Empty lists pass, so with both lists empty the ad is
        // valid.
        for (String pkg : denypkg) {
            if (installed(pm, pkg)) {
                return false;
            }
        }
        for (String pkg : havepkg) {
            if (!installed(pm, pkg)) {
                return false;
            }
        }
        return true;
    }

    private static boolean installed(PackageManager pm, String pkg) {
        try {
            // Flags 0 fetches only basic info. The call is made only to see whether it throws
            // NameNotFoundException.
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
