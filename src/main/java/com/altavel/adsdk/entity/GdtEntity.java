package com.altavel.adsdk.entity;

import com.altavel.adsdk.utils.Utils;

/**
 * The reply of a click url when clktype is 1: a click id that replaces __CLICK_ID__ in the report
 * urls, and the real landing link.
 */
public class GdtEntity {
    private String ret;
    private String clickid;
    private String dstlink;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getClickid() {
        return clickid;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }

    /**
     * The landing link; with noxy 1 the ad sends no coordinates, so its macros say unknown.
     */
    public String getDstlink(int noxy) {
        if (noxy == 1) {
            return Utils.replaceXY(dstlink, -999, -999, -999, -999, getClass().getName());
        }
        return dstlink;
    }

    public void setDstlink(String dstlink) {
        this.dstlink = dstlink;
    }
}
