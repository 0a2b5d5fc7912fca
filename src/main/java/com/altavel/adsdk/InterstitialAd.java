/*
 * Requests, renders and shows a full-screen interstitial ad held in a web view. loadInterstitialAd
 * passes several gates, marks the instance as requesting and queues a JSON request as task 259.
 * onResult turns the parsed reply into a WZAdWebView loaded with the ad HTML. The shared
 * AdWebClient's AdViewCallback then sets isLoaded, clears the request state and fires the ready
 * callback. showInterstitialAd wraps the built view in an AdActivityContentWrapper, starts
 * InterstitialAdActivity and queues the impression URLs. The protected overloads and the push
 * method build a view from a given AdEntity and show it without a network request.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * As a TaskEntity.OnResultListener, HTTP task results come back through onResult and onError. As a
 * ChangeHtml, it supplies the two placeholder substitutions applied to every HTML body before it
 * is loaded.
 */
public class InterstitialAd implements TaskEntity.OnResultListener, ChangeHtml {

    /**
     * Every constructor sets this to "interst". It is then used as the request slot id, the config
     * lookup key, the RuleManage key and the preference key for the no-ad counters.
     */
    private String altavelSlotid;

    private String altavelAppid;
    /**
     * -1 is the "not chosen" sentinel. Each constructor path except the no-argument one replaces
     * it with AdSize.getFixInterstitial(), and the layout code divides by the width that AdSize
     * derives from it.
     */
    private int adSize;
    private Context context;

    /**
     * Holds the entity of the last ad built by onResult or the show/push methods. The
     * parameterless show reads waitsec from it, and showTrack reads its impression URLs.
     */
    private AdEntity adEntity;

    /**
     * webView
     */

    protected WZAdWebView frontWebView;

    /**
     * One client is shared by every web view built through onResult and the protected show
     * overloads. Its callback is the AdViewCallback that flips isLoaded and adViewState when a
     * page finishes loading.
     */
    private AdWebClient adWebClient;

    /**
     * listener
     */
    private InterstitialAdListener interstitialAdListener;
    /**
     * Set only by the appid-plus-state-listener constructor. Every event it receives carries the
     * appid.
     */
    private InterstitialAdStateListener interstitialAdStateListener;
    /**
     * Rebuilt on every show call. It supplies the content view and layout params that
     * InterstitialAdActivity uses, and its stopContent relays the close event.
     */
    private AdActivityContentWrapper wrapper;
    /**
     * 小米广告
     */
    private static boolean isMiAdLoaded = false;
    /**
     * Preference store for the failure count and time and the per-slot no-ad settings. It stays
     * null unless init ran, so every use is null-checked.
     */
    private PreferencesHelper ph;
    /**
     * 新的请求状态判断
     */
    static final int Default_State = 0;
    /**
     * adViewState moves to Request_State when a request is queued. It goes back to Default_State
     * on a failed result, on onError, on an exception while building the request, or when the web
     * view finishes loading.
     */
    static final int Request_State = 1;
    protected int adViewState;
    //私有
    private boolean isLoaded;
    /**
     * Replaces the ad-logo placeholder in the HTML when non-empty; see changeAdLogo.
     */
    private String adLogo;
    /**
     * Drawable resource id for a top-left logo; 0 means none. When set, each show converts it to
     * PNG-style bytes and passes them in the activity bundle.
     */
    int drawable_vide_topleft_logo = 0;

    /**
     * -1 means "leave the HTML's close-time placeholder alone". Only positive values are
     * substituted by changeCloseTiem.
     */
    private int closeTiem = -1;

    /**
     * Leaves context, adWebClient and listeners null. The caller must set them some other way
     * before loading, or loadInterstitialAd's first context use throws and is caught as a
     * parameter error.
     */
    public InterstitialAd() {
        super();
        this.altavelSlotid = "interst";
        this.adSize = -1;
    }

    /**
     * Skips init, so it does not register with AdManager or the sign-in API. The appid stays null,
     * and the request is still sent with that null appid.
     */
    public InterstitialAd(Context context, InterstitialAdListener listener) {
        this.altavelSlotid = "interst";
        this.adSize = -1;

        this.context = context;
        this.interstitialAdListener = listener;

        //初始化
        if (adSize == -1) {
            // The sentinel check always passes here, because adSize was set to -1 two lines above.
            adSize = AdSize.getFixInterstitial();
        }
        // The callback must be attached before any web view is built, because onResult passes
        // adWebClient.callback on as the web view's click handler.
        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdViewCallback();

        // The instance stays usable after this failure, since adWebClient is already set. A later
        // loadInterstitialAd repeats the network check.
        if (!NetworkUtil.getInstance(context).isConnected()) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed("Network Error");
            }
            return;
        }
    }

    public InterstitialAd(Context context, String altavelAppid) {
        this.altavelSlotid = "interst";
        this.adSize = -1;

        // Only this constructor goes through init. The listener constructors leave ph null, so
        // they skip the preference counters; the one without an appid sends a null appid.
        init(context, altavelAppid);
    }

    /**
     * 带状态回调的listener
     */
    public InterstitialAd(Context context, String appid,InterstitialAdStateListener listener) {
        // The field is assigned before the adapter below is built; the adapter captures the appid
        // parameter itself.
        this.altavelSlotid = "interst";
        this.adSize = -1;
        this.context = context;
        this.interstitialAdStateListener = listener;
        this.altavelAppid = appid;
        // The load reports through interstitialAdListener, so its events reach the state listener
        // with this appid.
        if (listener != null) {
            // onInterstitialAdReady is left empty, so a successful load produces no callback on
            // the state listener. Callers must poll isInterstitialAdReady or wait for show.
            this.interstitialAdListener = new InterstitialAdListener() {
                public void onInterstitialAdReady() {
                }

                public void onInterstitialAdShow() {
                    interstitialAdStateListener.onInterstitialAdShow(appid);
                }

                public void onInterstitialAdClick() {
                    interstitialAdStateListener.onInterstitialAdClick(appid);
                }

                public void onInterstitialAdClose() {
                    interstitialAdStateListener.onInterstitialAdClose(appid);
                }

                public void onInterstitialAdFailed(String msg) {
                    interstitialAdStateListener.onInterstitialAdFailed(msg, appid);
                }
            };
        }
        //初始化
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }
        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdViewCallback();

        // Unlike the other constructors, this reports the offline case to the state listener along
        // with the appid.
        if (!NetworkUtil.getInstance(context).isConnected()) {
            if (interstitialAdStateListener != null) {
                interstitialAdStateListener.onInterstitialAdFailed("Network Error",appid);
            }
            return;
        }
    }

    /**
     * Normalises and stores the appid, builds the web client, then registers the app only when
     * online. Offline, the early return skips both the cleanup of old downloaded files and the
     * sign-in.
     */
    private void init(Context context, String altavelAppid) {
        SDKLog.e(getClass().getName(), "-init-");
        this.context = context;
        ph = PreferencesHelper.getInstance(context);
        //初始化
        if(adSize == -1){
            adSize = AdSize.getFixInterstitial();
        }
        // Strips spaces and lowercases, so "My App" is stored as "myapp". A null appid throws
        // here. The raw parameter, not this normalised field, is what initAdManager and signIn
        // receive.
        this.altavelAppid = altavelAppid.replace(" ", "").toLowerCase();
        AdManager.getInstance().initAdManager(context, altavelAppid);
        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdViewCallback();
        // When init runs from the constructor, no listener has been set yet, so this failure is
        // never reported.
        if(!NetworkUtil.getInstance(context).isConnected()){
            if(interstitialAdListener != null){
                interstitialAdListener.onInterstitialAdFailed("Network Error");
            }
            return;
        }

        // Runs only when online. It removes downloaded content files according to a time interval
        // held in Utils.
        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        //注册应用
        AltavelAdAPI.getInstance().signIn(context, altavelAppid, altavelSlotid);
    }


    /**
     * 插屏广告是否可用
     */
    public boolean isInterstitialAdReady() {
        // Equivalent to isMiAdLoaded || isLoaded. isLoaded becomes true in onWebViewLoadFinish and
        // false again when a request starts or an ad is shown.
        return (isMiAdLoaded) ? isMiAdLoaded : isLoaded;
    }
    /**
     * Replaces any listener, including the state-listener adapter built by the third constructor.
     * Web views already built keep the listener they were given.
     */
    public void setInterstitialAdListener(InterstitialAdListener interstitialListener) {
        this.interstitialAdListener = interstitialListener;
    }
    /**
     * 放大关闭按钮
     */
    public void setCLoseBtnBig() {
        // Writes a static constant, so every ad built afterwards in the process uses the new
        // close-button value, not only this instance.
        Constants.CLOSE_BUTTON = 38;
    }
    /**
     * 设置logo
     */

    public void setTopLeftLogo(int logo) {
        // Pass 0 to remove the logo. Any other value must be a valid drawable id, because
        // getDrawable runs during show inside no try block.
        drawable_vide_topleft_logo = logo;
    }
    /**
     * 加载广告
     */
    public void loadInterstitialAd() {
        // The gates run in this order: network, ad switch, six-second frequency window, pending
        // request, rule manager. Each rejection returns a distinct failure to the listener and
        // changes no state, so a rejected call never restarts the frequency window.
        try {
            if (!NetworkUtil.getInstance(context).isConnected()) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("Network Error");
                }
                SDKLog.e(getClass().getName(), "isConnected:");
                return;
            }

            // A missing switch value returns null, the unboxing cast throws, and the outer catch
            // reports PARAMETER_ERR_LIMIT instead of "Adswitch Disable".
            Object adswitch = ConfigureModule.getConfigureData(altavelSlotid, "adswitch");
            if (!(Boolean) adswitch) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("Adswitch Disable");
                }
                SDKLog.e(getClass().getName(), "getConfigureData:");
                return;
            }

            // interstLastUpdate is static on AdManager, so the window is shared by all
            // interstitial instances. Example: a load at t=0 passes, and another at t=4000 ms is
            // refused. Math.abs also refuses when the clock has moved back less than six seconds.
            if (Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis()) < 6 * 1000) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.APP_FREQUENCY_LIMIT
                            .getCode());
                }
                SDKLog.e(getClass().getName(), "请求太频繁:");
                return;
            }

            // A second load while the first reply is outstanding is refused. The state clears only
            // through onResult failure, onError or page load finish.
            if (adViewState == Request_State) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.REQUEST_STATE_LIMIT
                            .getCode());
                }
                SDKLog.e(getClass().getName(), "adViewState:" + adViewState);
                return;
            }

            // RuleManage decides from stored rules whether this slot may send now. The failure
            // counters saved in onResult and onError feed into that decision.
            if (!RuleManage.getInstance().isSend(context, altavelSlotid)) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
                            .getCode());
                }
                return;
            }

            // Stamped only after every gate has passed. A request that later fails still counts
            // toward the six-second window.
            AdManager.interstLastUpdate = System.currentTimeMillis();
            isLoaded = false;
            // Set before the request is queued, so a result delivered quickly cannot be
            // overwritten by a late assignment.
            adViewState = Request_State;
            JSONObject requestObj = new JSONObject();
            requestObj.put("appid", altavelAppid);
            requestObj.put("slotid", altavelSlotid);
            requestObj.put("vsdk", 50802);
            requestObj.put("adt", 1);
            requestObj.put("adw", AdSize.getAdWidth(adSize));
            requestObj.put("adh", AdSize.getAdHeight(adSize));
            // getConfigureData with an empty slot reads a global value. toString throws on null,
            // which lands in the catch below.
            requestObj.put("chn", ConfigureModule.getConfigureData("", "c").toString());
            //方向
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // dso is 1 for landscape and 2 for any other orientation, including undefined.
                requestObj.put("dso", 1);
            } else {
                requestObj.put("dso", 2);
            }
            requestObj.put("device", DeviceInfo.device);
            requestObj.put("app", AppInfo.app);
            requestObj.put("geo", GeoInfo.loc);
            SDKLog.e("InterstitialAd", "loadInterstitialAd " + requestObj.toString());
            StringEntity params = new StringEntity(requestObj.toString(), "utf-8");
            // Queued at the head of the HTTP queue with task id 259. onResult and onError match on
            // that id, and AdParser turns the body into the AdEntity that onResult casts.
            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", params, 259,
                    new AdParser(), this);
            // Counted only after the task has been queued without an exception.
            AdManager.trackRequestAd();
        } catch (Throwable e) {
            e.printStackTrace();
            // Resetting here keeps a build failure from blocking later loads, since Request_State
            // was already set above.
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener
                        .onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        }
    }

    /**
     * 显示广告
     */
    public void showInterstitialAd(Activity activity) {
        // This method does not check isLoaded. It refuses while a request is pending or before any
        // ad was built, and it shows whatever frontWebView onResult last built.
        if (adViewState == Request_State || frontWebView == null) {
            return;
        }

        // The wrapper reads frontWebView when the activity asks for the content view. A later load
        // that replaces frontWebView changes what an unshown wrapper returns.
        wrapper = new AdActivityContentWrapper() {

            @Override
            public void stopContent() {
                super.stopContent();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClose();
                }
            }

            public View getContentView(Activity activity) {
                return frontWebView;
            }

            public void done() {

            }

            public ViewGroup.LayoutParams getContentLayoutParams() {

                //动态设置比例
                try {
                // Any exception while sizing is logged, and the wrapper's default layout params
                // are used instead.
                Configuration mConfiguration = context.getResources()
                        .getConfiguration(); // 获取设置的配置信息
                int ori = mConfiguration.orientation; // 获取屏幕方向
						// Landscape keeps the ad's aspect ratio and fits its width to the shorter
						// screen side minus a 55-pixel margin. The else branch covers metrics that
						// report a taller-than-wide screen despite the landscape configuration.
						if (ori == Configuration.ORIENTATION_LANDSCAPE)// 横屏
						{

							DisplayMetrics dm = context.getResources()
									.getDisplayMetrics();
							int w_screen = dm.widthPixels;
							int h_screen = dm.heightPixels;
							int width = dm.widthPixels;
							int height = dm.heightPixels;

							if (w_screen >= h_screen) {
								// Example: a 1920x1080 screen with a 600x500 ad size gives scale
								// 1025/600 ≈ 1.708, width 1025, height (int)(500*1.708) = 854.
								float scale = Float.valueOf(h_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
								width = h_screen - 55;

								height = (int) (AdSize.getAdHeight(adSize) * scale);
							} else {
								float scale = Float.valueOf(w_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
								width = w_screen - 55;

								height = (int) (AdSize.getAdHeight(adSize) * scale);
							}
							SDKLog.e("AdActivityContentWrapper", " " + width + " " + height
									+ " " + "width " + dm.widthPixels + " "
									+ dm.heightPixels + " ");
							return new FrameLayout.LayoutParams(width, height,
									Gravity.CENTER);
						} else if (ori == Configuration.ORIENTATION_PORTRAIT)// 竖屏
                        {
                            DisplayMetrics dm = context.getResources()
                                    .getDisplayMetrics();
                            float density = context.getResources()
                                    .getDisplayMetrics().density;

                            // Portrait starts from the ad size in dp converted to pixels. Example:
                            // 600x500 at density 3 gives 1800x1500.
                            int width = (int) (AdSize.getAdWidth(adSize) * density);
                            int height = (int) (AdSize.getAdHeight(adSize) * density);

                            // Too wide for the screen: the width becomes the screen width minus
                            // 10, and the height keeps the ratio. With a 1080-pixel-wide screen,
                            // scale is 1070/600 ≈ 1.783, so the ad becomes 1070x891.
                            if (width > dm.widthPixels) {
                                float scale = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
                                width = dm.widthPixels - 10;

                                height = (int) (AdSize.getAdHeight(adSize) * scale);
                            }
                            SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                            return new FrameLayout.LayoutParams(width, height,
                                    Gravity.CENTER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SDKLog.e("AdActivityContentWrapper", e.getMessage());
                    }

                    // Reached for any orientation other than landscape or portrait, and after a
                    // caught exception.
                    return super.getContentLayoutParams();
                }
            };

        Bundle b = new Bundle();
        // Reads the drawable through the instance context each time a show runs.
        if (drawable_vide_topleft_logo != 0) {
            byte[] by = PicUtils
                    .bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
            b.putByteArray("video_topleft_logo", by);
        }
        // waitsec comes from the entity built in onResult. frontWebView and adEntity are both set
        // there, so passing the null check above means the entity exists.
        b.putInt("waitsec", adEntity.waitsec);
        // Unlike the protected overloads, this bundle carries no adw, adh, noxy or full-screen
        // flag.
        InterstitialAdActivity.startActivity(activity, wrapper, b);

        // Impressions are queued right after the activity start is requested, not when the
        // activity reports that it is visible.
        showTrack();
        AdManager.trackShowAd();
        // Clearing isLoaded makes isInterstitialAdReady false after a show. frontWebView is kept,
        // so a second call still passes the guard and shows the same view again.
        isLoaded = false;
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdShow();
        }
    }
    private void showTrack() {
        try {

            SDKLog.e("info", "--imp上报--");
            // Each impression URL becomes its own head-of-queue task. A null entity or null list
            // throws, and the catch below swallows it.
            for (String url : adEntity.imp) {
                SDKLog.e("info", "--imp_url--" + url);
                // Task id 257 is ignored by onResult and onError, which only act on 259, so
                // impression results reach no listener.
                HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(),
                        this);
            }
            // Stores the list in a static, so it holds the impressions of the most recently shown
            // ad from any instance.
            Constants.imp_send = adEntity.imp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示广告
     */
    protected void showInterstitialAd(Activity activity, final AdEntity adEntity) {

        // Builds the view directly from the given entity with no network request and no gate
        // checks. The activity starts in the same call, before the HTML has finished loading.
        String html = adEntity.html;
        frontWebView = new WZAdWebView(context);
        frontWebView.setAd(adEntity);
        frontWebView.getSettings().setSupportZoom(false);
        frontWebView.setBackgroundColor(Color.TRANSPARENT);
        frontWebView.setWebViewClient(adWebClient);
        frontWebView.setInterstitialAdListener(interstitialAdListener);
        frontWebView.setWebClick(adWebClient.callback);
        adWebClient.setAdEntity(adEntity);
        // The close-time substitution runs before the logo substitution; each returns the HTML
        // unchanged when its field is unset.
        html = this.changeCloseTiem(closeTiem, html);
        html = this.changeAdLogo(adLogo, html);
        // An empty base URL with no history URL: relative links in the ad HTML have no base to
        // resolve against.
        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        // Assigned after the view is built, so showTrack below reads this entity's impression
        // URLs.
        this.adEntity = adEntity;
        AdManager.trackFetchedAd();
        // Sizing matches the parameterless show, but any positive adw and adh on the entity
        // replace the computed size in either orientation.
        wrapper = new AdActivityContentWrapper() {

            @Override
            public void stopContent() {
                super.stopContent();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClose();
                }
            }

            public View getContentView(Activity activity) {
                return frontWebView;
            }

            public void done() {

            }

            public ViewGroup.LayoutParams getContentLayoutParams() {
                //动态设置比例
                try {
                    Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
                    int ori = mConfiguration.orientation; // 获取屏幕方向
                    if (ori == Configuration.ORIENTATION_LANDSCAPE)// 横屏
                    {

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int w_screen = dm.widthPixels;
                        int h_screen = dm.heightPixels;
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;

                        if (w_screen >= h_screen) {
                            float scale = Float.valueOf(h_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = h_screen - 55;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        } else {
                            float scale = Float.valueOf(w_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = w_screen - 55;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }

                        //输入了广告尺寸
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            // Entity sizes are used as raw pixels, with no density scaling, unlike
                            // the portrait base size.
                            width = adEntity.adw;
                            height = adEntity.adh;
                        }

                        //全屏
                        if (Constants.video_interstitia_full == 0) {
                            // A static value of 0 overrides both the computed and the entity size
                            // with the full screen, but only in landscape.
                            width = ScreenUtil.getScreenWidth(context);
                            height = ScreenUtil.getScreenHeight(context);
                        }
                        SDKLog.e("AdActivityContentWrapper", " " + width + " " + height + " " + "width " + dm.widthPixels + " " + dm.heightPixels + " ");
                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                    } else if (ori == Configuration.ORIENTATION_PORTRAIT)// 竖屏
                    {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int width = (int) (AdSize.getAdWidth(adSize) * density);
                        int height = (int) (AdSize.getAdHeight(adSize) * density);

                        if (width > dm.widthPixels) {
                            float scale = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = dm.widthPixels - 10;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }
                        //输入了广告尺寸
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            width = adEntity.adw;
                            height = adEntity.adh;
                        }
                        SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SDKLog.e("AdActivityContentWrapper", e.getMessage());
                }

                return super.getContentLayoutParams();
            }


        };

        Bundle b = new Bundle();
        if (drawable_vide_topleft_logo != 0) {
            byte[] by = PicUtils
                    .bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
            b.putByteArray("video_topleft_logo", by);
        }

        // These extras let the activity see the entity size, the wait time and the noxy value
        // directly.
        b.putInt("adw", adEntity.adw);
        b.putInt("adh", adEntity.adh);
        b.putInt("waitsec", adEntity.waitsec);
        b.putInt("noxy", adEntity.noxy);
        // The full-screen extra is added only when the landscape and full-screen conditions both
        // hold, which matches the case where the wrapper returned screen size.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Constants.video_interstitia_full == 0) {
            b.putBoolean("video_interstitia_full", true);
        }
        // adViewState is not touched, so calling this while a load is pending neither blocks nor
        // resets it.
        InterstitialAdActivity.startActivity(activity, wrapper, b);

        showTrack();
        AdManager.trackShowAd();
        isLoaded = false;
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdShow();
        }
    }
    /**
     * 带appid和状态回调的渲染广告接口
     */

    protected void showInterstitialAd(Activity activity, final AdEntity adEntity,final String appid) {

        // Same as the two-argument overload, but events go to the state listener with the appid.
        // The landscape entity size is scaled by 0.75.
        String html = adEntity.html;
        frontWebView = new WZAdWebView(context);
        frontWebView.setAd(adEntity);
        frontWebView.getSettings().setSupportZoom(false);
        frontWebView.setBackgroundColor(Color.TRANSPARENT);
        frontWebView.setWebViewClient(adWebClient);
        // The web view reports clicks and other events with the appid instead of through
        // interstitialAdListener.
        frontWebView.setInterstitialAdStateListener(appid,interstitialAdStateListener);
        frontWebView.setWebClick(adWebClient.callback);
        adWebClient.setAdEntity(adEntity);
        html = this.changeCloseTiem(closeTiem, html);
        html = this.changeAdLogo(adLogo, html);
        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        this.adEntity = adEntity;
        AdManager.trackFetchedAd();
        wrapper = new AdActivityContentWrapper() {

            @Override
            public void stopContent() {
                super.stopContent();
                // Closing reports only to the state listener. If only interstitialAdListener is
                // set, no close event is delivered here.
                if (interstitialAdStateListener != null) {
                    interstitialAdStateListener.onInterstitialAdClose(appid);
                }
            }

            public View getContentView(Activity activity) {
                return frontWebView;
            }

            public void done() {

            }

            public ViewGroup.LayoutParams getContentLayoutParams() {
                //动态设置比例
                try {
                    Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
                    int ori = mConfiguration.orientation; // 获取屏幕方向
                    if (ori == Configuration.ORIENTATION_LANDSCAPE)// 横屏
                    {

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int w_screen = dm.widthPixels;
                        int h_screen = dm.heightPixels;
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;

                        if (w_screen >= h_screen) {
                            float scale = Float.valueOf(h_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = h_screen - 55;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        } else {
                            float scale = Float.valueOf(w_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = w_screen - 55;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }

                        //输入了广告尺寸，横屏按0.75缩放
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            // Example: an 800x600 entity becomes 600x450. The full-screen check
                            // below still overrides this.
                            width = (int) (adEntity.adw * 0.75);
                            height = (int) (adEntity.adh * 0.75);
                        }


                        //全屏
                        if (Constants.video_interstitia_full == 0) {
                            width = ScreenUtil.getScreenWidth(context);
                            height = ScreenUtil.getScreenHeight(context);
                        }
                        SDKLog.e("AdActivityContentWrapper", " " + width + " " + height + " " + "width " + dm.widthPixels + " " + dm.heightPixels + " ");
                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                    } else if (ori == Configuration.ORIENTATION_PORTRAIT)// 竖屏
                    {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int width = (int) (AdSize.getAdWidth(adSize) * density);
                        int height = (int) (AdSize.getAdHeight(adSize) * density);

                        if (width > dm.widthPixels) {
                            float scale = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
                            width = dm.widthPixels - 10;

                            height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }
                        //输入了广告尺寸
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            width = adEntity.adw;
                            height = adEntity.adh;
                        }
                        SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SDKLog.e("AdActivityContentWrapper", e.getMessage());
                }

                return super.getContentLayoutParams();
            }


        };

        Bundle b = new Bundle();
        if (drawable_vide_topleft_logo != 0) {
            byte[] by = PicUtils
                    .bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
            b.putByteArray("video_topleft_logo", by);
        }

        b.putInt("adw", adEntity.adw);
        b.putInt("adh", adEntity.adh);
        b.putInt("waitsec", adEntity.waitsec);
        b.putInt("noxy", adEntity.noxy);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Constants.video_interstitia_full == 0) {
            b.putBoolean("video_interstitia_full", true);
        }
        // Same bundle as the two-argument overload. The activity cannot tell which listener style
        // is in use.
        InterstitialAdActivity.startActivity(activity, wrapper, b);

        showTrack();
        AdManager.trackShowAd();
        isLoaded = false;
        // Only the state listener hears the show event; interstitialAdListener is not called.
        if (interstitialAdStateListener != null) {
            interstitialAdStateListener.onInterstitialAdShow(appid);
        }
    }
    /**
     * webView回调
     */
    private class AdViewCallback implements WZAdWebViewCallback {

        /**
         * A click inside the ad broadcasts an action that InterstitialAdActivity is expected to
         * handle by closing. Any failure to send is logged and dropped.
         */
        @Override
        public void onWebViewClick(WebView view) {
            try {

                SDKLog.e("onWebViewClick", "111onWebViewClick");
                Intent intent = new Intent();
                intent.setAction("com.altavel.adsdk.clocseInterstitialAdActivity");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWebViewLoadFinish(WebView view) {
            // Runs for every page that finishes loading in a view using the shared adWebClient,
            // including views built by the protected show overloads after they have already been
            // shown.
            isLoaded = true;
            // This is the normal way a successful request leaves Request_State, so a page that
            // never finishes loading blocks further loads on this instance.
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdReady();
            }
        }

        @Override
        public void onPageStarted() {

        }

    }

    public void showPushInterstitialAd(final Context context, final AdEntity adEntity) {
        try {
        // The show is deferred until the HTML loads, through a private client, and the activity is
        // started from the context argument, not an Activity.
        String html = adEntity.html;
        frontWebView = new WZAdWebView(context);
        frontWebView.setAd(adEntity);
        // The push page gets its own client, so the AdViewCallback of the shared adWebClient stays
        // attached for this instance's later loads.
        AdWebClient pushWebClient = new AdWebClient(context);
        // This callback replaces AdViewCallback for the push view, so isLoaded, adViewState and
        // the ready event are never touched by a push load.
        pushWebClient.callback = new WZAdWebViewCallback() {


            @Override
            public void onWebViewLoadFinish(WebView arg0) {
                // Built inside the load callback, so each finished page load of the push view
                // starts another activity.
                AdActivityContentWrapper wrapper = new AdActivityContentWrapper() {

                    public View getContentView(Activity activity) {
                        return frontWebView;
                    }

                    public ViewGroup.LayoutParams getContentLayoutParams() {

                        //动态设置比例
                        try {
                            // InterstitialAd.this.context is used because the method's context
                            // parameter shadows the field; sizing follows the instance's
                            // resources.
                            Configuration mConfiguration = InterstitialAd.this.context.getResources().getConfiguration(); // 获取设置的配置信息
                            int ori = mConfiguration.orientation; // 获取屏幕方向
                            if (ori == Configuration.ORIENTATION_LANDSCAPE)// 横屏
                            {

                                DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
                                int w_screen = dm.widthPixels;
                                int h_screen = dm.heightPixels;
                                int width = dm.widthPixels;
                                int height = dm.heightPixels;

                                if (w_screen >= h_screen) {
                                    float scale = Float.valueOf(h_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                                    width = h_screen - 55;

                                    height = (int) (AdSize.getAdHeight(adSize) * scale);
                                } else {
                                    float scale = Float.valueOf(w_screen - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
                                    width = w_screen - 55;

                                    height = (int) (AdSize.getAdHeight(adSize) * scale);
                                }
                                SDKLog.e("AdActivityContentWrapper", " " + width + " " + height + " " + "width " + dm.widthPixels + " " + dm.heightPixels + " ");
                                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                            } else if (ori == Configuration.ORIENTATION_PORTRAIT)// 竖屏
                            {
                                DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
                                float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density;

                                int width = (int) (AdSize.getAdWidth(adSize) * density);
                                int height = (int) (AdSize.getAdHeight(adSize) * density);

                                if (width > dm.widthPixels) {
                                    float scale = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
                                    width = dm.widthPixels - 10;

                                    height = (int) (AdSize.getAdHeight(adSize) * scale);
                                }
                                SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SDKLog.e("AdActivityContentWrapper", e.getMessage());
                        }

                        return super.getContentLayoutParams();
                    }


                    public void done() {

                    }

                    @Override
                    public void stopContent() {
                        super.stopContent();
                        if (interstitialAdListener != null) {
                            interstitialAdListener.onInterstitialAdClose();
                        }
                    }
                };
                Bundle b = new Bundle();
                if (drawable_vide_topleft_logo != 0) {
                    byte[] by = PicUtils
                            .bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
                    b.putByteArray("video_topleft_logo", by);
                }

                // Only the logo goes in the bundle, with no waitsec or size extras. Impressions
                // are queued, but no show counter or show callback fires on this path.
                InterstitialAdActivity.startPushActivity(context, wrapper, b);
                showTrack();
            }

            @Override
            public void onWebViewClick(WebView arg0) {
                SDKLog.e("onWebViewClick", "222frontWebView-onWebViewClick");
            }

            @Override
            public void onPageStarted() {

            }

        };
        frontWebView.getSettings().setSupportZoom(false);
        frontWebView.setBackgroundColor(Color.TRANSPARENT);
        // The client gets the entity before the HTML load starts, so it has the entity by the time
        // the load callback fires.
        frontWebView.setWebViewClient(pushWebClient);
        pushWebClient.setAdEntity(adEntity);
        html = this.changeCloseTiem(closeTiem, html);
        html = this.changeAdLogo(adLogo, html);
        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        this.adEntity = adEntity;
        } catch (Throwable e) {
            // Any throwable during setup is reported as a parameter error. A failure after the
            // load has begun can leave frontWebView pointing at a partly set-up view.
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        }

    }

    @Override
    public void onResult(Object args) {

        TaskEntity taskEntity = (TaskEntity) args;
        // Impression replies (257) and any other task ids are ignored here.
        if (taskEntity.taskId == 259) {
            AdEntity adEntity = (AdEntity) taskEntity.outObject;
            // res 0 means the server returned an ad; any other value is a server-side refusal
            // handled in the outer else.
            if (adEntity.res == 0) {
                //结合规则
                if (RuleManage.getInstance().isValid(context, adEntity.denypkg, adEntity.havepkg,
                        adEntity.ruleurl)) {
                    // Success resets the failure count and time, and stores the slot's no-ad count
                    // and wait from the reply. This only happens for an instance created through
                    // init.
                    if (ph != null) {
                        ph.saveIcont(0);
                        ph.saveItime("");
                        //保存 开关广告等待时长、数量
                        ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
                        ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
                    }

                    String html = adEntity.html;
                    // The new view replaces any previous frontWebView. adViewState stays
                    // Request_State until the page finishes loading, so show calls made before
                    // then return without effect.
                    frontWebView = new WZAdWebView(this.context);
                    frontWebView.setAd(adEntity);
                    frontWebView.getSettings().setSupportZoom(false);
                    frontWebView.setBackgroundColor(Color.TRANSPARENT);
                    frontWebView.setWebViewClient(adWebClient);
                    frontWebView.setInterstitialAdListener(interstitialAdListener);
                    adWebClient.setAdEntity(adEntity);
                    frontWebView.setWebClick(adWebClient.callback);

                    html = this.changeCloseTiem(closeTiem, html);
                    html = this.changeAdLogo(adLogo, html);
                    // Loading is asynchronous; onWebViewLoadFinish on adWebClient's callback later
                    // marks the ad ready.
                    frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    this.adEntity = adEntity;
                    AdManager.trackFetchedAd();

                } else {
                    // A rule rejection ends the request here, with no page load and no ready
                    // event.
                    adViewState = Default_State;
                    if (interstitialAdListener != null) {
                        interstitialAdListener
                                .onInterstitialAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    }
                    if (ph != null) {
                        // Each failed attempt adds one to the shared failure count and records the
                        // time as, for example, "2024-3-5 14:07:09". Months and days have no zero
                        // padding; hours, minutes and seconds do.
                        ph.saveIcont(ph.getIcont() + 1);
                        ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {
                // The state is cleared before the listener runs, so a listener may call
                // loadInterstitialAd again at once, subject to the six-second window.
                adViewState = Default_State;
                if (interstitialAdListener != null) {
                    // A non-empty server message selects AD_NOT_FOUND; a null or empty message
                    // selects FOUND_AD_ERR.
                    if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                        interstitialAdListener
                                .onInterstitialAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        interstitialAdListener
                                .onInterstitialAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }
                if (ph != null) {
                    ph.saveIcont(ph.getIcont() + 1);
                    ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }
    }

    @Override
    public String changeCloseTiem(int closeTiem, String html) {
        // -1 and every value of 0 or below leave the placeholder in place. Example: 5 turns
        // "{_CLOSE-TIME_}" into "5" at every occurrence.
        if (closeTiem != -1) {
            if (closeTiem > 0) {
                // A null html throws here. Callers pass the entity's HTML unchecked.
                if (html.contains("{_CLOSE-TIME_}")) {
                    SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
                    html = html.replace("{_CLOSE-TIME_}", closeTiem + "");
                }
            }
        }
        return html;
    }

    @Override
    public String changeAdLogo(String adLogo, String html) {
        // Null or empty logo strings are skipped. Otherwise every "{_AD-LOGO_}" is replaced with
        // the value as given, with no escaping.
        if (!TextUtils.isEmpty(adLogo)) {
            if (html.contains("{_AD-LOGO_}")) {
                SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
                html = html.replace("{_AD-LOGO_}", adLogo);
            }
        }
        return html;
    }

    /**
     * Read only when a view is built, so set it before loadInterstitialAd or a show call for it to
     * take effect.
     */
    public void setCloseTiem(int closeTiem) {
        this.closeTiem = closeTiem;
    }

    /**
     * Also read only when a view is built, the same as setCloseTiem.
     */
    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    @Override
    public void onError(Object result) {
        try {
            // Everything here sits inside a catch-all, so a null result or a missing error message
            // is logged and leaves adViewState unchanged.
            SDKLog.e("InterstitialAd", "onError " + result.toString());

            TaskEntity taskEntity = (TaskEntity) result;
            if (taskEntity.taskId == 259) {
                if (interstitialAdListener != null) {
                    // The transport's own error text goes to the listener, not an ErrorCode value.
                    interstitialAdListener.onInterstitialAdFailed(taskEntity.errorMsg.errorMessage);
                }
                // Unlike the failure branches of onResult, the listener is called before the state
                // clears, so a reload made from inside the callback is refused as still
                // requesting.
                adViewState = Default_State;

                if (ph != null) {
                    ph.saveIcont(ph.getIcont() + 1);
                    ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
