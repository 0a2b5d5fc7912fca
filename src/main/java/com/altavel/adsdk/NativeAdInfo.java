/*
 * Value holder for one native ad. The constructor sets the image url, title, ad logo and text, and
 * those four have no setters. Icon, landing page, act, the two extra image urls and index are set
 * afterwards through setters.
 */
package com.altavel.adsdk;

/**
 * What the app shows of a native ad. index is the position to pass to AdNative.onDisplay and
 * AdNative.setOnClickListener.
 */
public class NativeAdInfo {
    private String image_url;
    private String title;
    private String adlogo;
    private String txt;
    private String icon;
    private String lpg;
    private int act;
    private String image_url2;
    private String image_url3;
    private int index;

    /**
     * The other fields stay null or 0 until their setters run, so an info built without setIndex
     * reports index 0.
     */
    public NativeAdInfo(String image_url, String title, String adlogo, String txt) {
        this.image_url = image_url;
        this.title = title;
        this.adlogo = adlogo;
        this.txt = txt;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public String getAdlogo() {
        return adlogo;
    }

    public String getTxt() {
        return txt;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLpg() {
        return lpg;
    }

    public void setLpg(String lpg) {
        this.lpg = lpg;
    }

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public String getImage_url2() {
        return image_url2;
    }

    public void setImage_url2(String image_url2) {
        this.image_url2 = image_url2;
    }

    public String getImage_url3() {
        return image_url3;
    }

    public void setImage_url3(String image_url3) {
        this.image_url3 = image_url3;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
