package com.altavel.adsdk.interf;

/**
 * Fills the close time and logo placeholders of an ad's html.
 */
public interface ChangeHtml {
    String changeCloseTiem(int closeTiem, String html);

    String changeAdLogo(String adLogo, String html);
}
