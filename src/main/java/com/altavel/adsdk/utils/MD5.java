package com.altavel.adsdk.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 bytes, or "" if that fails.
     */
    public static String getMD5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
