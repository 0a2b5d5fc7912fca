/*
 * VideoAd uses these as intent extra keys; the string value travels, not the constant name, so
 * ad_deeplink goes as "dplink".
 */
package com.altavel.adsdk;

/**
 * JSON and extra names.
 */
public class ParserTags {
    public static final String clktype = "clktype";
    public static final String ad_deeplink = "dplink";
    public static final String words = "words";
    public static final String ismute = "ismute";
    public static final String issuona = "issuona";
}
