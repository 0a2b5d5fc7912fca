/*
 * Gives 300 by 250 dp for any size argument, since both lookups ignore it.
 */
package com.altavel.adsdk;

/**
 * Ad sizes, in dp.
 */
public class AdSize {
    public static final int FIX_INTERSTITIAL = 1;

    public static int getFixInterstitial() {
        return FIX_INTERSTITIAL;
    }

    public static int getAdWidth(int size) {
        return 300;
    }

    public static int getAdHeight(int size) {
        return 250;
    }
}
