package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One ad as the server sends it; AdParser fills each field from the JSON value of the same name.
 */
public class AdEntity {
    /** 0 means an ad came; otherwise msg says why not. */
    public int res = -1;
    public String msg;
    public String html;
    public String lpg;
    public String img;
    public String img2;
    public String img3;
    public String title;
    public String txt;
    public String icon;
    public String adlogo;
    public int act;
    public ArrayList<String> imp = new ArrayList<String>();
    public ArrayList<String> click = new ArrayList<String>();
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    /** Reported once the landing page has stayed st seconds. */
    public ArrayList<String> kt = new ArrayList<String>();
    public int st;
    public ArrayList<String> cname = new ArrayList<String>();
    public int clktype;
    public int noxy;
    public String dplink;
    public int dtimes;
    public String pkg;
    public int iaction;
    public String md5;
    public int sin;
    public int rpt;
    public String appname;
    public String appicon;
    public int adw;
    public int adh;
    public int waitsec;
    public ArrayList<String> denypkg = new ArrayList<String>();
    public ArrayList<String> havepkg = new ArrayList<String>();
    public String ruleurl;
    public int noadnum;
    public int noadwait;

    // video
    public String vurl;
    public String vhtml;
    public String lurl;
    public String lpic;
    public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
    public ArrayList<String> lpgclick = new ArrayList<String>();
    public ArrayList<String> lpgclose = new ArrayList<String>();
    public ArrayList<String> vs = new ArrayList<String>();
    public ArrayList<String> vc = new ArrayList<String>();
    public ArrayList<String> vi = new ArrayList<String>();
    /** Progress reports, keyed by the second of the video. */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
    public int keep;
    public int btnid;
    public int btnsz;
    public int isbtn;
    public int hidedtip;
    public int hidelogo;
    public int logoid;
    public int istouch;
    public int ismute;
    public int issuona;
}
