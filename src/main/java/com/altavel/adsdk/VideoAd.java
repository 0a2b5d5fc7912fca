/*
 * Fetches a video ad and launches the player screen with it. showVideoAd builds a JSON request
 * from the app id, the screen orientation and the device, app and geo data, then queues it on
 * HttpUtil with AdParser. The reply arrives in onResult on the main thread, which copies the ad's
 * fields into intent extras and starts InterstitialAdActivity. The singleton keeps the context and
 * normalized appid of the latest call, and the callbacks read them, so a second call before the
 * first reply replaces them. A failure reaches at most one listener, and the state listener takes
 * precedence.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Video ads: showVideoAd asks the server for an ad of slot video and opens InterstitialAdActivity's
 * video screen with it; the screen reports to the listeners set here.
 */
public class VideoAd implements TaskEntity.OnResultListener {
    /**
     * Created lazily by getInstance. It holds the listeners and the request state for every
     * caller.
     */
    private static VideoAd instance;
    private VideoAdListener videoAdListener;
    private VideoAdStateListener onVideoAdStateListener;
    private VideoLPGListener onVideoLPGListener;
    /**
     * Context of the latest showVideoAd call. onResult starts the activity from it, which may be a
     * non-activity context, hence FLAG_ACTIVITY_NEW_TASK on the intent.
     */
    private Context context;
    /**
     * The appid with spaces removed and lowercased. It is passed to the state listener and to the
     * activity.
     */
    private String appid;

    public interface VideoAdListener {
        void onVideoAdStart();

        void onVideoAdProgress(int currentPosition, int duration);

        void onVideoAdFailed(String msg);

        void onVideoAdComplete();

        void onVideoAdClose();
    }

    /** VideoAdListener's events, each with the appid. */
    public interface VideoAdStateListener {
        void onVideoAdStart(String appid);

        void onVideoAdProgress(int currentPosition, int duration, String appid);

        void onVideoAdFailed(String msg, String appid);

        void onVideoAdComplete(String appid);

        void onVideoAdClose(String appid);
    }

    public interface VideoLPGListener {
        void onVideoLPGClickListener();
    }

    /**
     * Synchronized so two threads calling at the same moment can't create two instances.
     */
    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public VideoAdListener getVideoAdListener() {
        return videoAdListener;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public VideoAdStateListener getOnVideoAdStateListener() {
        return onVideoAdStateListener;
    }

    public void setOnVideoAdStateListener(VideoAdStateListener onVideoAdStateListener) {
        this.onVideoAdStateListener = onVideoAdStateListener;
    }

    public VideoLPGListener getOnVideoLPGListener() {
        return onVideoLPGListener;
    }

    public void setOnVideoLPGListener(VideoLPGListener onVideoLPGListener) {
        this.onVideoLPGListener = onVideoLPGListener;
    }

    public void showVideoAd(Context context, String appid) {
        this.context = context;
        // Example: an appid of " Ab Cd" becomes "abcd" for the request and the callbacks, while
        // initAdManager below still receives the raw value.
        this.appid = appid.replace(" ", "").toLowerCase();
        try {
            AdManager.getInstance().initAdManager(context, appid);
            JSONObject request = new JSONObject();
            request.put("appid", this.appid);
            request.put("slotid", "video");
            request.put("vsdk", 50802);
            request.put("adt", 1);
            request.put("chn", ConfigureModule.getConfigureData("", "c").toString());
            // dso is 1 for landscape and 2 for any other orientation, including portrait and
            // undefined.
            request.put("dso", context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
            request.put("device", DeviceInfo.device);
            request.put("app", AppInfo.app);
            request.put("geo", GeoInfo.loc);
            // Queued at the head, so this request runs before older pending ones. An error while
            // building or queueing it lands in the catch and is reported through failed.
            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php",
                    new StringEntity(request.toString(), "utf-8"), 259, new AdParser(), this);
            // Counted as requested as soon as it is queued, before any reply arrives.
            AdManager.trackRequestAd();
        } catch (Exception e) {
            SDKLog.e("VideoAd", "showVideoAd:" + e);
            failed(e.toString());
        }
    }

    @Override
    public void onResult(Object result) {
        // outObject is whatever AdParser returned. Any non-zero res counts as a failure: it is
        // reported with the reply's msg, and no fetch is tracked.
        AdEntity ad = (AdEntity) ((TaskEntity) result).outObject;
        if (ad.res != 0) {
            failed(ad.msg);
            return;
        }
        AdManager.trackFetchedAd();
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extras are the whole hand-off to the player screen. A field of AdEntity reaches
        // the screen only if it is put here.
        intent.putExtra("vurl", ad.vurl);
        intent.putExtra("vhtml", ad.vhtml);
        intent.putExtra("lpg", ad.lpg);
        intent.putExtra("lurl", ad.lurl);
        intent.putExtra("lpic", ad.lpic);
        intent.putExtra(ParserTags.words, ad.words);
        intent.putStringArrayListExtra("lpgclick", ad.lpgclick);
        intent.putStringArrayListExtra("lpgclose", ad.lpgclose);
        intent.putStringArrayListExtra("vs", ad.vs);
        intent.putStringArrayListExtra("vc", ad.vc);
        intent.putStringArrayListExtra("vi", ad.vi);
        intent.putStringArrayListExtra("imp", ad.imp);
        intent.putExtra("pt", ad.pt);
        intent.putExtra("keep", ad.keep);
        intent.putExtra(ParserTags.clktype, ad.clktype);
        intent.putExtra(ParserTags.ad_deeplink, ad.dplink);
        intent.putExtra("btnid", ad.btnid);
        intent.putExtra("btnsz", ad.btnsz);
        intent.putExtra("isbtn", ad.isbtn);
        intent.putExtra("dtimes", ad.dtimes);
        intent.putExtra("noxy", ad.noxy);
        intent.putExtra("hidedtip", ad.hidedtip);
        intent.putExtra("hidelogo", ad.hidelogo);
        intent.putExtra("logoid", ad.logoid);
        intent.putExtra("istouch", ad.istouch);
        intent.putExtra(ParserTags.ismute, ad.ismute);
        intent.putExtra(ParserTags.issuona, ad.issuona);
        intent.putStringArrayListExtra("downsucc ", ad.downsucc);
        intent.putStringArrayListExtra("installsucc", ad.installsucc);
        intent.putStringArrayListExtra("appactive", ad.appactive);
        intent.putStringArrayListExtra("cname", ad.cname);
        intent.putExtra("sin", ad.sin);
        intent.putExtra("rpt", ad.rpt);
        intent.putExtra("md5", ad.md5);
        intent.putExtra("pkg", ad.pkg);
        intent.putExtra("appname", ad.appname);
        intent.putExtra("appicon", ad.appicon);
        // The appid extra is added only when a state listener is set.
        if (onVideoAdStateListener != null) {
            intent.putExtra("uniplayappid", appid);
        }
        context.startActivity(intent);
    }

    @Override
    public void onError(Object result) {
        // The message is that of the exception HttpUtil caught, which can be null.
        failed(((TaskEntity) result).errorMsg.errorMessage);
    }

    /**
     * Reports to at most one listener. The state listener wins over the plain one, and with
     * neither set the failure is dropped.
     */
    private void failed(String msg) {
        if (onVideoAdStateListener != null) {
            onVideoAdStateListener.onVideoAdFailed(msg, appid);
        } else if (videoAdListener != null) {
            videoAdListener.onVideoAdFailed(msg);
        }
    }
}
