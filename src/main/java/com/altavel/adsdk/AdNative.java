/*
 * Singleton that fetches native feed ads one request at a time, keeps each accepted ad in a list
 * indexed by position, and then reports impressions and clicks and opens the ad's target. init
 * stores the context and app id and signs in. loadAdNativeData builds a JSON request and queues it
 * on HttpUtil with this object as the result listener. onResult and onError branch on the task id
 * to notify the listener, reset the request state and update the failure counters in
 * PreferencesHelper. A click selects an ad into the static ad field, and openMethod then starts a
 * deep link, shows the landing page in AdActivity, or records an APK download and hands it to
 * DownloadService before sending click tracking.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Every task queued here passes this object as the listener. Impression (260) and click (257)
 * results therefore also reach onResult and onError, but only ids 259 and 263 are acted on.
 */
public class AdNative implements TaskEntity.OnResultListener {

    private Context context;
    private String altavelAppid;
    /**
     * Fixed slot id. It is sent with every request, checked by RuleManage, and used as the key for
     * the no-ad settings saved after a success.
     */
    private String altavelSlotid = "feed";
    private AdNativeListener adNativeListener;
    private DownloadService.DownloadBinder mDownloadBinder;
    private PreferencesHelper ph;

    private static volatile AdNative instance = null;
    /**
     * adNativeState starts at -1, which is neither state, so the first load goes ahead.
     * Request_State blocks further loads until a result, an error or an early failure sets
     * Default_State.
     */
    static final int Default_State = 0;
    static final int Request_State = 1;
    int adNativeState = -1;
    /**
     * Static and shared by every click path. The task 263 callbacks open whatever ad this holds
     * when the response arrives, not necessarily the one that was clicked.
     */
    private static AdEntity ad;
    /**
     * -1 means not yet set; either init fills it once from AdSize.getFixInterstitial.
     */
    private int adSize = -1;

    /**
     * 0 means unset; both load methods replace 0 with 300 and keep that value for later requests.
     */
    private int image_height=0;
    private int image_width=0;

    //广告信息集合
    private ArrayList<AdEntity> adEntityList=new ArrayList<>();

    /**
     * Lazily creates the single shared instance. All state, including the listener and the ad
     * list, lives on this one object.
     */
    public static synchronized AdNative getInstance() {
        if (instance == null) {
            synchronized (VideoAd.class) {
                if (instance == null) {
                    instance = new AdNative();
                }
            }
        }
        return instance;
    }

    // 传入context
    public void init(Context context, String appid) {
        // The raw appid and context are stored before the network check, so they are set even when
        // offline.
        this.context = context;
        this.altavelAppid = appid;
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }

        // When offline, the listener (if one is already set) gets "Network Error" and the rest is
        // skipped. In that case ph stays null, and the failure counters in onResult and onError
        // are not updated.
        if (!NetworkUtil.getInstance(context).isConnected()) {
            if (adNativeListener != null)
                adNativeListener.onAdFailed("Network Error");
            return;
        }

        // Normalized copy used in the request, e.g. " My App " becomes "myapp". AdManager and
        // signIn below receive the parameter as passed.
        this.altavelAppid = appid.replace(" ", "").toLowerCase();
        // 删除过期的下载缓存文件
        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        // Stores a native time only when none exists yet (0); onResult overwrites it after every
        // accepted ad.
        if (PreferencesHelper.getInstance(context).getNativeTime() == 0) {
            PreferencesHelper.getInstance(context).saveNativeTime();
        }
        AdManager.getInstance().initAdManager(context, appid);
        AltavelAdAPI.getInstance().signIn(context, appid, altavelSlotid);
        // ph is assigned last, so it is only non-null after a successful init with the network
        // connected.
        this.ph = PreferencesHelper.getInstance(context);
    }

    // 设置广告数据接口
    public void setAdNativeListener(AdNativeListener adNativeListener) {
        this.adNativeListener = adNativeListener;
    }

    // 传入context及广告数据接口
    public void init(Context context, String appid, AdNativeListener adNativeListener) {
        // Same steps as the two-argument init, except the listener is set first, so an offline
        // failure reaches this listener.
        this.context = context;
        this.altavelAppid = appid;
        this.adNativeListener = adNativeListener;
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }
        if(!NetworkUtil.getInstance(context).isConnected()){
            if(adNativeListener != null)
                adNativeListener.onAdFailed("Network Error");
            return;
        }
        this.altavelAppid = appid.replace(" ", "").toLowerCase();
        //删除过期的下载缓存文件
        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        if(PreferencesHelper.getInstance(context).getNativeTime()==0) {
            PreferencesHelper.getInstance(context).saveNativeTime();
        }

        AdManager.getInstance().initAdManager(context,appid);
        AltavelAdAPI.getInstance().signIn(context,appid,altavelSlotid);
        this.ph = PreferencesHelper.getInstance(context);
    }

    private boolean isRequest(long startTime, long endTimen) {
        // Integer seconds between two millisecond timestamps, truncated. A 45000 ms gap gives 45
        // and true; a 29999 ms gap gives 29 and false.
        long diff = (endTimen - startTime) / 1000;
        if (diff >= 30) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置大图、coverimg图 宽高
     *
     * @param width
     * @param height
     */
    public void setLoadImageSize(int width, int height) {
        // Sent as adw and adh on the next load. A value of 0 falls back to 300.
        this.image_width = width;
        this.image_height = height;
    }

    /**
     * 向服务端请求广告数据
     *
     * @param adNativeListener
     */

    public void loadAdNativeData(AdNativeListener adNativeListener) {
        // The listener is replaced even when a request is already running, so the pending result
        // goes to this new listener.
        this.adNativeListener = adNativeListener;


        // A second call while a request is in flight returns silently without any callback.
        if (adNativeState == Request_State)
            return;

        try {
            // When RuleManage refuses, the listener gets the limit code and the state is left
            // unchanged, so a later call can try again.
            if (!RuleManage.getInstance().isSend(context, altavelSlotid)) {

                if (adNativeListener != null) {
                    adNativeListener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                SDKLog.e(this.getClass().getName(),"----7isSend:");
                return;
            }

            // Set before the request is built, so every early exit and the catch block below must
            // reset it to Default_State.
            adNativeState = Request_State;

            SDKLog.e("mHandler", "请求广告");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", altavelAppid);
            jsonObject.put("slotid", altavelSlotid);
            jsonObject.put("vsdk", 50802);

            jsonObject.put("adt", 1);


            // Defaults apply per dimension. For example, setLoadImageSize(600, 0) sends adw 600
            // and adh 300.
            if (image_width == 0) {
                image_width = 300;
            }
            if (image_height == 0) {
                image_height = 300;
            }
            jsonObject.put("adw", image_width);
            jsonObject.put("adh", image_height);

            jsonObject.put("chn", ConfigureModule.getConfigureData("", "c").toString());

            // dso is 1 only for landscape; portrait and undefined orientation both send 2.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jsonObject.put("dso", 1);
            } else {
                jsonObject.put("dso", 2);
            }

            // No device data means no request is queued. The listener gets a parameter error and
            // the state is reset.
            if (DeviceInfo.device == null) {
                if (adNativeListener != null) {
                    adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
                }
                adNativeState = Default_State;
                return;

            }

            jsonObject.put("device", DeviceInfo.device);

            // If AppInfo.app or GeoInfo.loc is null, org.json's put leaves the key out instead of
            // failing.
            jsonObject.put("app", AppInfo.app);

            jsonObject.put("geo", GeoInfo.loc);


            SDKLog.e("Request", jsonObject.toString());

            StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");

            // Queued at the head of HttpUtil's queue with task id 259 and AdParser. The parsed
            // AdEntity comes back to onResult as outObject.
            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", se, 259, new AdParser(), this);
            //上报数据给服务器
            AdManager.trackRequestAd();

        } catch (Exception e) {
            // Any exception while building or queueing, such as a JSON or encoding error, is
            // reported as a parameter error and clears the in-flight state.
            if (adNativeListener != null) {
                adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            adNativeState = Default_State;
        }

    }

    /**
     * 向服务端请求广告数据
     */

    public void loadAdNativeData() {
        // Same flow as the listener overload, but it reports to the listener stored by init or
        // setAdNativeListener.
        if (adNativeState == Request_State)
            return;

        try {
            if (!RuleManage.getInstance().isSend(context, altavelSlotid)) {

                if (adNativeListener != null) {
                    adNativeListener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                SDKLog.e(this.getClass().getName(),"----7isSend:");
                return;
            }

            adNativeState = Request_State;

            SDKLog.e("mHandler", "请求广告");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", altavelAppid);
            jsonObject.put("slotid", altavelSlotid);
            jsonObject.put("vsdk", 50802);

            jsonObject.put("adt", 1);


            if (image_width == 0) {
                image_width = 300;
            }
            if (image_height == 0) {
                image_height = 300;
            }
            jsonObject.put("adw", image_width);
            jsonObject.put("adh", image_height);
            jsonObject.put("chn", ConfigureModule.getConfigureData("", "c").toString());

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jsonObject.put("dso", 1);
            } else {
                jsonObject.put("dso", 2);
            }

            if (DeviceInfo.device == null) {
                if (adNativeListener != null) {
                    adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
                }
                adNativeState = Default_State;
                return;

            }

            jsonObject.put("device", DeviceInfo.device);

            jsonObject.put("app", AppInfo.app);

            jsonObject.put("geo", GeoInfo.loc);


            SDKLog.e("Request", jsonObject.toString());

            StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");

            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", se, 259, new AdParser(), this);
            //上报数据给服务器
            AdManager.trackRequestAd();

        } catch (Exception e) {
            if (adNativeListener != null) {
                adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            adNativeState = Default_State;
        }

    }


    @Override
    public void onResult(Object result) {
        // Called by HttpUtil with the finished TaskEntity; outObject holds the parser's result for
        // that task id.
        TaskEntity taskEntity = (TaskEntity) result;

        if (taskEntity.taskId == 259) {
            AdEntity adEntity = (AdEntity) taskEntity.outObject;
            // res 0 means the server returned an ad; any other value is handled as a failure in
            // the else branch.
            if (adEntity.res == 0) {

                // Package rules from the ad decide whether it may be shown. A rejection reports
                // PKG_RULE_LIMIT and counts as a consecutive failure.
                if (RuleManage.getInstance().isValid(context, adEntity.denypkg, adEntity.havepkg, adEntity.ruleurl)) {
                    ad = adEntity;
                    NativeAdInfo mNativeAdInfo = new NativeAdInfo(adEntity.img, adEntity.title, adEntity.adlogo, adEntity.txt);
                    mNativeAdInfo.setIcon(adEntity.icon);
                    mNativeAdInfo.setLpg(adEntity.lpg);
                    mNativeAdInfo.setAct(adEntity.act);

                    if (!Utils.stringIsEmpty(adEntity.img2)){
                        mNativeAdInfo.setImage_url2(adEntity.img2);
                    }

                    if (!Utils.stringIsEmpty(adEntity.img3)){
                        mNativeAdInfo.setImage_url3(adEntity.img3);
                    }
                    // The index is the list size before the add. With two ads already stored this
                    // ad gets 2, which is the position onDisplay and setOnClickListener later use
                    // to find it.
                    mNativeAdInfo.setIndex(adEntityList.size());
                    adEntityList.add(ad);
                    if (adNativeListener != null)
                        adNativeListener.onAdRecieved(adEntity.msg, mNativeAdInfo);
                    // Reset before the success bookkeeping, so a load started from inside
                    // onAdRecieved is not blocked.
                    adNativeState = Default_State;
                    //记录广告成功时间
                    PreferencesHelper.getInstance(context).saveNativeTime();
                    // 上报数据给服务器
                    AdManager.trackFetchedAd();

                    if (ph != null) {
                        // A success resets the consecutive-failure count and its time, and stores
                        // the server's noadnum and noadwait for this slot.
                        ph.saveNcont(0);
                        ph.saveNtime("");
                        ph.savaNoadnum(altavelSlotid,adEntity.noadnum);
                        ph.savaNoadwait(altavelSlotid,adEntity.noadwait);
                    }
                } else {
                    if (adNativeListener != null)
                        adNativeListener.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    adNativeState = Default_State;
                    if (ph != null) {
                        // Failures increment the consecutive counter and stamp the time in
                        // "yyyy-M-d HH:mm:ss" form.
                        ph.saveNcont(ph.getNcont() + 1);  //连请求次数
                        ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {
                if (adNativeListener != null) {
                    // A non-empty server message is passed on as is; otherwise the generic
                    // FOUND_AD_ERR code is used.
                    if (adEntity.msg != null && !adEntity.msg.isEmpty())
                        adNativeListener.onAdFailed(adEntity.msg);
                    else
                        adNativeListener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                }
                adNativeState = Default_State;
                if (ph != null) {
                    ph.saveNcont(ph.getNcont() + 1);  //连请求次数
                    ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }

        // Response to the lookup queued for click type 1. It runs after the click, and then opens
        // the ad.
        if (taskEntity.taskId == 263) {
            GdtEntity entity = (GdtEntity) taskEntity.outObject;
            SDKLog.e("clktype", "替换前 ----:" + ad.click.toString());
            if (!TextUtils.isEmpty(entity.getRet())) {
                // Tracking lists get the returned click id only when ret is "0" and a click id is
                // present. The landing page is replaced only by a non-empty dstlink for the ad's
                // noxy setting.
                if (entity.getRet().equals("0") && !TextUtils.isEmpty(entity.getClickid())) {

                    SDKLog.e("clktype", "-----  替换 ----:");
                    ad.click = Utils.replaceClickId(ad.click, entity.getClickid());
                    ad.downsucc = Utils.replaceClickId(ad.downsucc, entity.getClickid());
                    ad.installsucc = Utils.replaceClickId(ad.installsucc, entity.getClickid());
                    ad.appactive = Utils.replaceClickId(ad.appactive, entity.getClickid());

                    if (!TextUtils.isEmpty(entity.getDstlink(ad.noxy))) {
                        ad.lpg = entity.getDstlink(ad.noxy);
                    }
                }

            }
            SDKLog.e("clktype", "替换后 ----:" + ad.click.toString());

            // The ad opens whether or not anything was replaced.
            openMethod(ad);
        }

    }

    @Override
    public void onError(Object result) {
        // Throwable is caught so that a malformed error object never escapes into HttpUtil.
        try {
            TaskEntity taskEntity = (TaskEntity) result;
            if (taskEntity.taskId == 259) {
                if (ph != null) {
                    ph.saveNcont(ph.getNcont() + 1);  //连请求次数
                    ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }

                if (adNativeListener != null) {
                    // The fallback text is written back into the error object, then passed to the
                    // listener.
                    if (TextUtils.isEmpty(taskEntity.errorMsg.errorMessage)) {
                        taskEntity.errorMsg.errorMessage = "暂无广告数据";
                    }
                    adNativeListener.onAdFailed(taskEntity.errorMsg.errorMessage);

                }
                adNativeState = Default_State;

            }

            // A failed click-type-1 lookup still opens the ad, using its unmodified links.
            if (taskEntity.taskId == 263) {
                SDKLog.e("clktype", "----- onError----:");
                openMethod(ad);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 监听显示事件，数据展示时调用
     */
    public void onDisplay(int position){
        try {
                // position is the index given in NativeAdInfo. An out-of-range position throws
                // inside the try and is only printed, so no impression is sent.
                AdEntity adEntity=adEntityList.get(position);
                if(adEntity!=null) {
                    SDKLog.e("info", "------显示上报----");
                    ArrayList<String> imp = adEntity.imp;
                    // Keeps the last reported impression list in a shared static for use
                    // elsewhere.
                    Constants.imp_send = adEntity.imp;
                    for (String displayUrl : imp) {
                        SDKLog.e("info", "显示上报url:" + displayUrl);
                        // Each impression URL becomes its own task 260; results are ignored in
                        // onResult.
                        HttpUtil.AddTaskToQueueHead(displayUrl, 260, new ClickParser(), this);
                    }
                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public void setCLoseBtnBig(){
        // Writes the shared Constants.CLOSE_BUTTON field rather than any per-instance state.
        Constants.CLOSE_BUTTON= 38;
    }



    //广点通 用的坐标
    private float up_y = -999;
    /**
     * -999 marks "no touch recorded yet". These values are substituted into landing-page and click
     * URLs by Utils.replaceXY.
     */
    private float up_x = -999;
    private float down_y = -999;
    private float down_x = -999;

    /**
     * 添加设置广告监听，点击广告时调用
     */

    public void setOnClickListener(int position,float down_x,float down_y,float up_x,float up_y) {

            // Coordinates are stored before the position check, so they persist even when the
            // position is out of range.
            this.down_x=down_x;
            this.down_y=down_y;
            this.up_x=up_x;
            this.up_y=up_y;
            SDKLog.e(this.getClass().getName(),".x-y ----dx:"+down_x+"--dy:"+down_y+"--ux:"+up_x+"--uy:"+up_y );
            // Positions at or beyond the list size return without any callback; after clear()
            // every earlier position is out of range.
            if(adEntityList.size()>position) {
                ad=adEntityList.get(position);
            } else {
                return;
            }
            ad.lpg = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y, this.getClass().getName());
            SDKLog.e(this.getClass().getName(), "替换后lpg:" + ad.lpg);
            SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
            // Click type 1 defers opening to the task 263 callbacks, which use the lookup result;
            // every other type opens immediately.
            if (ad.clktype == 1) {
                HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);

            } else {
                openMethod(ad);

            }

    }



    public void clear() {
        // After clearing, newly received ads are indexed again from 0, so indexes handed out
        // before the clear no longer match.
        if(adEntityList!=null){
            adEntityList.clear();
        }
    }

    /**
     * Tries in order: a deep link the device can handle, then the in-app landing page, then the
     * APK download. Click tracking is sent on each exit path.
     */
    private void openMethod(AdEntity ad) {

        // Even without a landing page, click tracking and trackShowAd are still sent after the
        // failure callback.
        if (ad == null || TextUtils.isEmpty(ad.lpg)) {
            if (adNativeListener != null) {
                adNativeListener.onAdFailed("暂无落地页数据.");
            }
            showTrack(ad);
            AdManager.trackShowAd();
            return;
        }else {
            ad.lpg = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y, this.getClass().getName());
        }



        // A resolvable deep link wins and returns early, so neither AdActivity nor the download is
        // started.
        if (!TextUtils.isEmpty(ad.dplink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ad.dplink));
            if (Utils.deviceCanHandleIntent(context, intent)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                showTrack(ad);
                AdManager.trackShowAd();
                return;
            }
        }

        // Any of the three checks sends the ad to the download path, e.g. a landing page ending in
        // "game.apk?v=2" matches contains(".apk").
        if (!ad.lpg.endsWith("apk") && !ad.lpg.contains(".apk") && !Utils.isAPK(ad.lpg)) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Optional tracking lists are attached only when non-empty, so AdActivity must treat a
            // missing extra as empty.
            intent.putExtra("url", ad.lpg);
            intent.putExtra("st", ad.st);
            intent.putExtra("dtimes", ad.dtimes);

            if (!TextUtils.isEmpty(ad.dplink)) {
                intent.putExtra("dplink", ad.dplink);
            }
            if(ad.kt.size()>0){
                intent.putExtra("kt", ad.kt);
            }
            if (!ad.downsucc.isEmpty()) {
                intent.putExtra("downsucc ", ad.downsucc);
            }
            if (!ad.installsucc.isEmpty()) {
                intent.putExtra("installsucc", ad.installsucc);
            }
            if (!ad.appactive.isEmpty()) {
                intent.putExtra("appactive", ad.appactive);
            }
            context.startActivity(intent);
        } else {
            // The database row id identifies the download for DownloadService. The service is
            // started and then bound through mConnection, both on the application context.
            long id = insertDownloadRecord(ad);
            Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("dtimes", ad.dtimes);
            context.getApplicationContext().startService(intent);
            context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            Utils.showToast(context, "正在下载中...请稍候!");
        }
        showTrack(ad);
        AdManager.trackShowAd();
    }

    private void showTrack(AdEntity ad) {
        SDKLog.e("info", "------点击上报----");
        try {
            Constants.click_send = ad.click;
            // Constants.click_send keeps the raw list. Reassigning the loop variable changes only
            // the copy that is queued, never the stored URLs.
            for (String click : ad.click) {
                SDKLog.e("info", "点击上报:" + click);
                //广点通 需要替换的坐标
                click = Utils.replaceXY(click, down_x, down_y, up_x, up_y, this.getClass().getName());
                HttpUtil.AddTaskToQueueHead(click, 257, new ClickParser(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Record from the ad and inserts it, returning the row id handed to DownloadService.
     */
    private long insertDownloadRecord(AdEntity ad) {
        Record record = new Record();

        record.setUrl(ad.lpg);
        record.setPkgName(ad.pkg);
        record.setCname(Utils.list2String(ad.cname));
        record.setIaction(ad.iaction);
        record.setDownsucc(Utils.list2String(ad.downsucc));
        try {
            // installsucc and appactive are also saved in preferences keyed by the download URL,
            // and only when non-empty. Any error here is swallowed and the record is still
            // inserted.
            if(!Utils.stringIsEmpty(Utils.list2String(ad.installsucc))){
                PreferencesHelper.getInstance(context).savaInstallsucc(record.getUrl(),Utils.list2String(ad.installsucc));
                record.setInstallsucc(Utils.list2String(ad.installsucc));
            }
            if(!Utils.stringIsEmpty(Utils.list2String(ad.appactive))) {
                PreferencesHelper.getInstance(context).savaAppactive(record.getUrl(), Utils.list2String(ad.appactive));
                record.setAppactive(Utils.list2String(ad.appactive));
            }
        }catch (Throwable e){

        }

        record.setApkmd5(ad.md5);
        record.setSin(ad.sin);
        record.setRpt(ad.rpt);
        record.setAppname(ad.appname);
        record.setAppicon(ad.appicon);
        long id = DatabaseUtils.insertRecord(context, record);
        return id;
    }




    /**
     * Holds the download binder while bound; it is cleared on disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        public void onServiceDisconnected(ComponentName className) {
            mDownloadBinder = null;
        }
    };


    @Deprecated
    public void onDisplay() {
        // Acts on the static ad, meaning the last one received or clicked, instead of a list
        // position.
        if (ad != null) {
            SDKLog.e("info","------显示上报----");
            ArrayList<String> imp = ad.imp;
            try {
                Constants.imp_send=ad.imp;
                for (String url : imp) {
                    SDKLog.e("info","显示上报url:"+url);
                    HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), this);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    //点击事件
    @Deprecated
    public void setOnClickListener(Activity activity) {
        // Uses the static ad from the last receive or click. The activity argument plays no part
        // in the flow.
        SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
        if (ad.clktype == 1) {
            HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);

        } else {
            openMethod(ad.lpg);

        }
    }


    /**
     * Checks the static ad but sends the lpg argument as the landing URL. There is no deep-link
     * attempt, no st or kt extras, and no coordinate substitution on the landing page.
     */
    private void openMethod(String lpg) {

        if (ad == null || TextUtils.isEmpty(ad.lpg)) {
            if (adNativeListener != null) {
                adNativeListener.onAdFailed("暂无落地页数据.");
            }
            return;
        }


        if (!ad.lpg.endsWith(".apk") && !ad.lpg.contains(".apk") && !Utils.isAPK(ad.lpg)) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra("url", lpg);
            intent.putExtra("dtimes", ad.dtimes);

            if (!TextUtils.isEmpty(ad.dplink)) {
                intent.putExtra("dplink", ad.dplink);
            }
            if (!ad.downsucc.isEmpty()) {
                intent.putExtra("downsucc ", ad.downsucc);
            }
            if (!ad.installsucc.isEmpty()) {
                intent.putExtra("installsucc", ad.installsucc);
            }
            if (!ad.appactive.isEmpty()) {
                intent.putExtra("appactive", ad.appactive);
            }
            context.startActivity(intent);
        } else {
            long id = insertDownloadRecord(ad);
            Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("dtimes", ad.dtimes);
            context.getApplicationContext().startService(intent);
            context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            Utils.showToast(context, "正在下载中...请稍候!");
        }
        showTrack();
        AdManager.trackShowAd();
    }


    /**
     * Same reporting as showTrack(AdEntity), but reads the static ad.
     */
    private void showTrack() {
        SDKLog.e("info", "------点击上报----");
        try {
            Constants.click_send = ad.click;
            for (String click : ad.click) {
                SDKLog.e("info", "点击上报:" + click);
                //广点通 需要替换的坐标
                click = Utils.replaceXY(click, down_x, down_y, up_x, up_y, this.getClass().getName());
                HttpUtil.AddTaskToQueueHead(click, 257, new ClickParser(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setOnClickListener(int position) {

        if(adEntityList.size()>position) {
            ad=adEntityList.get(position);
        } else {
            return;
        }
        SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
        if (ad.clktype == 1) {
            HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);

        } else {
            openMethod(ad);

        }
    }


    @Deprecated
    public void setOnClickListener(View convertView,int position) {

        if(adEntityList.size()>position) {
            ad=adEntityList.get(position);
        } else {
            return;
        }
        SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
        if (ad.clktype == 1) {
            HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);

        } else {
            openMethod(ad);

        }
    }






}
