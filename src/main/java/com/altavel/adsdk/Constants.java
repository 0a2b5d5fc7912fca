package com.altavel.adsdk;

import java.util.ArrayList;

public class Constants {
    /** The last impression and click urls reported. */
    public static ArrayList<String> imp_send = new ArrayList<String>();
    public static ArrayList<String> click_send = new ArrayList<String>();
    /** Close button size in dp; setCLoseBtnBig makes it 38. */
    public static int CLOSE_BUTTON = 26;
    /** 0: a landscape interstitial fills the screen. */
    public static int video_interstitia_full = 0;
}
