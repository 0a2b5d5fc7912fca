/*
 * Plain data holder for one apk download, with a getter and setter for each field and no checks,
 * so a record can be partly filled. Until set, every string field reads null and every int or long
 * field reads 0. The url-list fields go through Utils: list2String of a null list gives an empty
 * string, and string2List of null or blank text gives an empty list.
 */
package com.altavel.adsdk.utils;

/**
 * One apk download. Url lists (cname, downsucc, installsucc, appactive) are kept as one string,
 * see Utils.list2String.
 */
public class Record {
    /**
     * The id under which the record is stored; the tests read it back with DatabaseUtils.getRecord
     * using the id sent to DownloadService.
     */
    private long id;
    /**
     * The download url, kept with its query string as given, so a link ending in download?id=app
     * is stored unchanged.
     */
    private String url;
    private String pkgName;
    private String cname;
    private int iaction;
    /**
     * A list of one url is stored as that url unchanged, as AdActivityTest checks; longer lists
     * are joined by newlines.
     */
    private String downsucc;
    private String installsucc;
    private String appactive;
    private String apkmd5;
    private int sin;
    private int rpt;
    private String appname;
    private String appicon;
    private int reportTasksFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getIaction() {
        return iaction;
    }

    public void setIaction(int iaction) {
        this.iaction = iaction;
    }

    public String getDownsucc() {
        return downsucc;
    }

    public void setDownsucc(String downsucc) {
        this.downsucc = downsucc;
    }

    public String getInstallsucc() {
        return installsucc;
    }

    public void setInstallsucc(String installsucc) {
        this.installsucc = installsucc;
    }

    public String getAppactive() {
        return appactive;
    }

    public void setAppactive(String appactive) {
        this.appactive = appactive;
    }

    public String getApkmd5() {
        return apkmd5;
    }

    public void setApkmd5(String apkmd5) {
        this.apkmd5 = apkmd5;
    }

    public int getSin() {
        return sin;
    }

    public void setSin(int sin) {
        this.sin = sin;
    }

    public int getRpt() {
        return rpt;
    }

    public void setRpt(int rpt) {
        this.rpt = rpt;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public int getReportTasksFlag() {
        return reportTasksFlag;
    }

    public void setReportTasksFlag(int reportTasksFlag) {
        this.reportTasksFlag = reportTasksFlag;
    }
}
