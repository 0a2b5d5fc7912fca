/*
 * Full-screen interstitial Activity with two modes, chosen by whether the launching Intent carries
 * a "vurl" extra. In video mode it plays the video, from a cached file when one exists, and
 * overlays flying text, a logo and a sound control. When the video completes it reveals a WebView
 * holding inline HTML, a landing URL or a landing image. Touches, page navigations, JS calls and
 * WebView downloads lead into click handling, which may first resolve a click id through queued
 * task 263 and then opens a deep link, an in-app browser Activity or an external viewer, or
 * records and starts an APK download through DownloadService. Without "vurl" it hosts the view of
 * an AdActivityContentWrapper passed as a Sharable parcel, with a close button that may wait
 * behind a countdown. Tracking URL lists from the Intent are sent at start, at progress points, on
 * completion, on click and on close.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Sharable;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.video.Player;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.VideoPlayerView;
import com.altavel.adsdk.video.flyview.NewsFlyView;
import com.altavel.adsdk.video.flyview.TextSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 插屏的Acitivty
 * <p>
 * WebView加载lpg，点击计数上报
 */
public class InterstitialAdActivity extends Activity implements VideoPlayerListener, DownloadListener, View.OnTouchListener, ChangeHtml, TaskEntity.OnResultListener {
    /**
     * Id of the download record created by the last APK click. It is static, so every instance
     * shares it. Zero means no record yet: each click path checks for zero before inserting, so
     * only the first APK click creates a record and starts a download. Video-mode onCreate resets
     * it to zero.
     */
    public static long databaseId = 0;
    private static final int ON_OVERRID = 1;
    /**
     * Value stored in clickType when a WebView download starts the click, so that onResult and
     * onError resume through onDownloadStartClick instead of onTouchClick.
     */
    private static final int ON_DOWNLOADLISTENER = 2;
    /**
     * Intent extra key and Sharable tag under which the content wrapper travels. onCreate reads it
     * back only in the branch taken when the Intent has no "vurl" extra.
     */
    public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";
    /**
     * Root layout of video mode. The wrapper branch builds its own local root instead, so this
     * field stays null there.
     */
    FrameLayout contentView;
    /**
     * Coordinates of the last ACTION_DOWN (dx, dy) and ACTION_UP (ux, uy) on the ad WebView,
     * recorded by either touch listener. They are handed to Utils.replaceXY when the landing URL
     * and the tracking URLs are built.
     */
    float dx;
    float dy;
    float ux;
    float uy;
    /**
     * Video-mode close button. onCreate builds it, but it joins the layout only through the
     * handler message posted when the video completes.
     */
    ImageButton closeButton;
    private Context context;
    private WebView adWebView;
    private FrameLayout relativeLayout;
    private VideoPlayerView videoPlayerView;
    private CheckBox mCheckBox;
    private NewsFlyView mNewsFlyView;
    /**
     * Set on the first onVideoPlay, so the start callbacks and the vs list fire once even when
     * playback resumes or restarts.
     */
    boolean isStart = false;
    private String vurl;
    private String vlpg;
    /**
     * Passed through unchanged to AdActivity and DownloadService.
     */
    private int dtimes;
    /**
     * Landing image URL. It is used after the video only when neither an HTML body nor a landing
     * URL was given and vlpg is set.
     */
    private String lpic;
    private ImageView iv_lpic;
    private String lurl;
    private String vhtml;
    /**
     * Holds the ad WebView and the optional landing image. In non-game mode it stays GONE behind
     * the video until onVideoComplete makes it visible.
     */
    private FrameLayout webViewLayout;
    /**
     * Seconds the wrapper-mode close button stays hidden, decremented once per second by handler
     * message 1.
     */
    private int waitsec;
    private TextView tv_waitsec;
    private String altavelAppid;
    /**
     * 点击类型：0 触摸点击，2 下载开始
     */
    private int clickType = -1;
    private int keep;
    /**
     * Zero serves two purposes: as a clickType it marks a touch or JS click, and as a handler
     * message code it adds the close button.
     */
    private final int ON_TOUCH = 0;
    /**
     * Set only in the wrapper branch. onConfigurationChanged and the wrapper close button act on
     * it only when it is non-null.
     */
    private AdActivityContentWrapper adActivityContentWrapper = null;
    private ClocseInterstitialAdActivityReceiver mClocseInterstitialAdActivityReceiver;
    /**
     * Close countdown written into the HTML body. The value -1 means the Intent gave none.
     */
    private int closeTiem = -1;


    /**
     * App metadata and flags copied from the Intent. insertDownloadRecord stores them with the
     * download record, and pkg is also passed to AdActivity and DownloadService.
     */
    public String appicon;
    public String appname;
    public String md5;
    public String pkg;
    public int sin;
    public int rpt;


    /**
     * Launches with no extra Bundle. No "vurl" extra is set, so onCreate always takes the wrapper
     * branch.
     */
    public static void startActivity(Context context, AdActivityContentWrapper wrapper) {
        startActivity(context, wrapper, null);
    }

    /**
     * Builds the same Intent as startActivity with params. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context such as a service or receiver start it.
     */
    public static void startPushActivity(Context context, AdActivityContentWrapper wrapper, Bundle params) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (params != null) intent.putExtras(params);
        Parcelable sharedWrapper = new Sharable<AdActivityContentWrapper>(wrapper, CONTENT_WRAPPER_EXTRA);
        intent.putExtra(CONTENT_WRAPPER_EXTRA, sharedWrapper);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Params are merged before the wrapper is added. A caller that passes "vurl" in the Bundle
     * therefore switches onCreate into video mode, even though a wrapper is attached.
     */
    public static void startActivity(Context context, AdActivityContentWrapper wrapper, Bundle params) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (params != null) intent.putExtras(params);
        // The wrapper rides in a Sharable under CONTENT_WRAPPER_EXTRA, and onCreate gets it back
        // with obj().
        Parcelable sharedWrapper = new Sharable<AdActivityContentWrapper>(wrapper, CONTENT_WRAPPER_EXTRA);
        intent.putExtra(CONTENT_WRAPPER_EXTRA, sharedWrapper);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Asset index for the close-button image, and the size value that Utils.getBtnsz uses to scale
     * buttons. Video mode can override both from Intent extras.
     */
    private int btnid = 0;
    private int btnsz = 26;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Any Throwable during setup ends in finish() rather than a crash. Examples are a missing
        // wrapper extra, or a wrapper view that is not a WebView.
        try {
//            去除标题栏
            if (getIntent().hasExtra("vurl")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // requestWindowFeature must run before setContentView, which comes near the end of
                // this branch.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (getIntent().hasExtra("vurl"))
                    vurl = getIntent().getStringExtra("vurl");

                if (TextUtils.isEmpty(vurl)) {
                    if(!isFinishing()){
                        finish();
                    }
                }
                // Each video-mode launch clears the shared record id, so an APK click in this ad
                // can create its own download record.
                databaseId = 0;
                if (getIntent().hasExtra("vhtml")) {
                    vhtml = getIntent().getStringExtra("vhtml");
                }
                if (getIntent().hasExtra("lpg"))
                    vlpg = getIntent().getStringExtra("lpg");
                // Tracking lists sent at different moments: lpgclick on a landing click, lpgclose
                // on close after completion, vs at first play, vc and then imp at completion, and
                // vi on a close before completion.
                if (getIntent().hasExtra("lpgclick"))
                    lpgclick.addAll(getIntent().getStringArrayListExtra("lpgclick"));
                if (getIntent().hasExtra("lpgclose"))
                    lpgclose.addAll(getIntent().getStringArrayListExtra("lpgclose"));
                if (getIntent().hasExtra("vs"))
                    vs.addAll(getIntent().getStringArrayListExtra("vs"));
                if (getIntent().hasExtra("vc"))
                    vc.addAll(getIntent().getStringArrayListExtra("vc"));
                if (getIntent().hasExtra("vi"))
                    vi.addAll(getIntent().getStringArrayListExtra("vi"));
                if (getIntent().hasExtra("imp"))
                    imp.addAll(getIntent().getStringArrayListExtra("imp"));
                if (getIntent().hasExtra("keep"))
                    keep = getIntent().getIntExtra("keep", 0);
                if (getIntent().hasExtra("lurl"))
                    lurl = getIntent().getStringExtra("lurl");
                if (getIntent().hasExtra("adLogo"))
                    adLogo = getIntent().getStringExtra("adLogo");
                if (getIntent().hasExtra("closeTiem"))
                    closeTiem = getIntent().getIntExtra("closeTiem", -1);
                // With clktype 1, every click first queues task 263 to resolve a click id and a
                // destination link before anything is opened.
                if (getIntent().hasExtra(ParserTags.clktype))
                    clktype = getIntent().getIntExtra(ParserTags.clktype, 0);
                // Game mode stacks the video above the WebView and restarts the video on
                // completion, instead of swapping to the landing page.
                if (getIntent().hasExtra("playgame"))
                    isPlayGame = getIntent().getBooleanExtra("playgame", false);
                if (getIntent().hasExtra(ParserTags.ad_deeplink))
                    ad_deeplink = getIntent().getStringExtra(ParserTags.ad_deeplink);
                if (getIntent().hasExtra(ParserTags.words))
                    words = (ArrayList<WordsEntity>) getIntent().getSerializableExtra(ParserTags.words);
                if (getIntent().hasExtra("btnid"))
                    btnid = getIntent().getIntExtra("btnid", 0);
                if (getIntent().hasExtra("btnsz"))
                    btnsz = getIntent().getIntExtra("btnsz", 0);
                if (getIntent().hasExtra("isbtn"))
                    isbtn = getIntent().getIntExtra("isbtn", 0);
                if (getIntent().hasExtra("dtimes"))
                    dtimes = getIntent().getIntExtra("dtimes", 0);
                if (getIntent().hasExtra("noxy"))
                    noxy = getIntent().getIntExtra("noxy", 0);
                if (getIntent().hasExtra("uniplayappid"))
                    altavelAppid = getIntent().getStringExtra("uniplayappid");
                if (getIntent().hasExtra("lpic"))
                    lpic = getIntent().getStringExtra("lpic");
                if (getIntent().hasExtra("hidedtip"))
                    hidedtip = getIntent().getIntExtra("hidedtip", 0);

                // Black root that gathers every video-mode layer. Views added later draw above
                // earlier ones.
                contentView = new FrameLayout(this);
                contentView.setBackgroundColor(Color.BLACK);
                isComplete = false;
                webViewLayout = new FrameLayout(this);
                adWebView = new WebView(this);
                adWebView.setAnimationCacheEnabled(true);
                adWebView.setDrawingCacheEnabled(true);
                adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                adWebView.setHorizontalScrollBarEnabled(false);
                adWebView.setVerticalScrollBarEnabled(true);
                adWebView.setVerticalScrollbarOverlay(true);

                // JavaScript, DOM storage and databases are enabled for landing pages. File access
                // from file URLs is switched off on Jelly Bean and later, where those setters
                // exist.
                CookieManager.getInstance().setAcceptCookie(true);
                WebSettings webSettings = adWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);// 打开js支持
                webSettings.setDefaultTextEncodingName("utf-8");// 设置页面的编码
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setAllowFileAccess(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }
                webSettings.setSupportZoom(true); // 设置支持缩放
                webSettings.setBuiltInZoomControls(true);

                webSettings.setSaveFormData(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLightTouchEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // Below KitKat the WebView database location is set explicitly, under this app's
                // data directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
                }
                // App cache is capped at 80 * 1024 * 1024 = 83,886,080 bytes and kept in the app
                // cache directory when one exists.
                webSettings.setAppCacheMaxSize(80 * 1024 * 1024);
                File cacheDir = getCacheDir();
                if (cacheDir != null) {
                    String appCachePath = cacheDir.getAbsolutePath();
                    webSettings.setAppCachePath(appCachePath);
                }

                //设置加载进来的页面自适应手机屏幕
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adWebView.setScrollBarSize(2);
                    adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // This check needs the raw "_ISBTN_" marker, so it must run before changeYes
                // rewrites it. When the marker is present and isbtn is 1, the page gets the "wzad"
                // JS bridge and no custom clients, and clicks arrive only through downloadlpg. In
                // every other case LPGClient intercepts navigation.
                if(isbtn==1 && vhtml!=null && !vhtml.isEmpty()&&vhtml .contains("isbtn = \"_ISBTN_\"")) {
                    adWebView.addJavascriptInterface(this,"wzad");
                }else {
                    adWebView.setWebViewClient(new LPGClient());
                    adWebView.setWebChromeClient(new LPGWebChromeClient());
                }
                // Downloads are routed to onDownloadStart in both client setups, the JS bridge
                // page included.
                adWebView.setDownloadListener(this);
                // Landing content priority: inline HTML first, then the landing URL, then the
                // landing image paired with vlpg. HTML placeholders are filled before the body is
                // loaded with an empty base URL.
                if (!Utils.stringIsEmpty(vhtml)) {
                    vhtml = changeCloseTiem(closeTiem, vhtml);
                    vhtml = changeAdLogo(adLogo, vhtml);
                    vhtml = changeYes(vhtml);
                    SDKLog.e("info", getClass().getName() + "html:" + vhtml);
                    adWebView.loadDataWithBaseURL("", vhtml, "text/html", "UTF-8", "");
                } else {
                    if (!Utils.stringIsEmpty(lurl)) {
                        // With a null client, navigation inside the landing URL stays in the
                        // WebView and does not pass through LPGClient.
                        adWebView.setWebViewClient(null);
                        adWebView.loadUrl(lurl);
                    } else if (!Utils.stringIsEmpty(vlpg) && !Utils.stringIsEmpty(lpic)) {
                        // Image mode needs both vlpg and lpic. The image is prefetched with file
                        // caching in DownloadService.DL_PATH so that onVideoComplete can take it
                        // from memory. The ImageView is created here but is placed in the layout
                        // only by the non-game branch.
                        SDKLog.e("info", getClass().getName() + "  缓存lpic-:" + lpic);
                        try {
                            AsyncImageLoader.getInstance().init(context).setCache2File(true)
                                    .setCachedDir(DownloadService.DL_PATH);
                            AsyncImageLoader.getInstance().preLoadNextImage(lpic);
                            iv_lpic = new ImageView(context);
                            LayoutParams p = new LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            p.gravity = Gravity.CENTER;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            SDKLog.e("info", "lpic-err:" + e.getMessage());
                        }
                    }
                }

                // Created in both layouts. Its callbacks reach this Activity through addCallback
                // further down.
                videoPlayerView = new VideoPlayerView(this);
                videoPlayerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                // Game mode keeps landscape if that was already requested and otherwise locks
                // portrait. It then places the video above the WebView in a vertical LinearLayout,
                // so the page is visible during playback.
                if (isPlayGame) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    LinearLayout playRoom = new LinearLayout(this);
                    playRoom.setOrientation(LinearLayout.VERTICAL);
                    playRoom.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                    playRoom.addView(videoPlayerView, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    playRoom.addView(adWebView, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    contentView.addView(playRoom, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else {

                    // Non-game layering: the WebView layer sits hidden at the bottom, the video
                    // goes above it, and the flying-text overlay goes on top.
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    webViewLayout.addView(adWebView, lp);
                    if (iv_lpic != null) {
                        webViewLayout.addView(iv_lpic, lp);
                        iv_lpic.setVisibility(View.GONE);
                    }
                    webViewLayout.setVisibility(View.GONE);
                    contentView.addView(webViewLayout, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    mNewsFlyView = new NewsFlyView(context);
                    mNewsFlyView.setDrawingCacheEnabled(false);
                    ArrayList<TextSprite> list = new ArrayList<TextSprite>();
                    // Each word becomes a sprite. A colour string that Color.parseColor rejects
                    // falls back to opaque white.
                    for (int i = 0; i < words.size(); i++) {
                        int color;
                        try {
                            color = Color.parseColor(words.get(i).getC());
                        } catch (IllegalArgumentException ex) {
                            color = Color.parseColor("#ffffffff");
                        }
                        list.add(new TextSprite("", words.get(i).getW(), color));
                    }

                    mNewsFlyView.init(context, list, 60, 4);

                    mNewsFlyView.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    contentView.addView(videoPlayerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    contentView.addView(mNewsFlyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                }
                // A file named by the MD5 of vurl inside DL_PATH counts as a cached copy and is
                // played locally. Otherwise vurl itself goes to playAd.
                File tempFile = new File(DownloadService.DL_PATH + MD5.getMD5(vurl));
                if (tempFile.exists()) {
                    videoPlayerView.playAd(tempFile.getPath());
                } else {
                    videoPlayerView.playAd(vurl);
                }

                // Registers this Activity for the onVideoPlay, onVideoProgress, onVideoComplete
                // and onVideoError callbacks.
                videoPlayerView.addCallback(this);

                try {
                    // The button only requests finish. Tracking and listener calls for the close
                    // happen in onDestroy.
                    closeButton = new ImageButton(this);
                    closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isFinishing()){
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                }

                setContentView(contentView);

                // The key carries a trailing space. onTouchClick forwards the list to AdActivity
                // under the same spelling.
                if (getIntent().hasExtra("downsucc "))
                    downsucc.addAll(getIntent().getStringArrayListExtra("downsucc "));

                if (getIntent().hasExtra("installsucc"))
                    installsucc.addAll(getIntent().getStringArrayListExtra("installsucc"));

                if (getIntent().hasExtra("appactive"))
                    appactive.addAll(getIntent().getStringArrayListExtra("appactive"));

                if (getIntent().hasExtra("cname"))
                    cname.addAll(getIntent().getStringArrayListExtra("cname"));
                if (getIntent().hasExtra("sin"))
                    sin = getIntent().getIntExtra("sin", 0);
                if (getIntent().hasExtra("md5"))
                    md5 = getIntent().getStringExtra("md5");
                if (getIntent().hasExtra("pkg"))
                    pkg = getIntent().getStringExtra("pkg");
                if (getIntent().hasExtra("rpt"))
                    rpt = getIntent().getIntExtra("rpt", 0);
                if (getIntent().hasExtra("appname"))
                    appname = getIntent().getStringExtra("appname");
                if (getIntent().hasExtra("appicon"))
                    appicon = getIntent().getStringExtra("appicon");
                // Maps a playback position to URL lists. onVideoProgress matches the reported
                // position against these keys exactly.
                if (getIntent().hasExtra("pt")) {
                    pt = (HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra("pt");
                }
                // With "istouch" set to 1 and no JS bridge button, any tap on the WebView counts
                // as a click through onTouch. Otherwise this listener only records coordinates and
                // returns false, so the page handles the touch normally.
                if (getIntent().hasExtra("istouch") && getIntent().getIntExtra("istouch", 0) == 1 && isbtn != 1) {
                    adWebView.setOnTouchListener(this);
                } else {
                    adWebView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:

                                    dx = event.getX();
                                    dy = event.getY();

                                    break;
                                case MotionEvent.ACTION_UP:

                                    ux = event.getX();
                                    uy = event.getY();

                                    break;
                                default:

                                    break;
                            }

                            return false;

                        }
                    });
                }
                // The logo shows only when "hidelogo" is present and equal to 0. A byte-array logo
                // from the Intent wins. Otherwise "logoid" picks a bundled asset, and 1, any
                // unknown value and a missing id all use the same "_jl" image.
                if (getIntent().hasExtra("hidelogo")
                        && getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        ImageView logoImage = new ImageView(context);
                        if (getIntent().hasExtra("video_topleft_logo")) {
                            byte[] topleftLogoTemp = getIntent()
                                    .getByteArrayExtra("video_topleft_logo");
                            Bitmap bmpout = BitmapFactory.decodeByteArray(
                                    topleftLogoTemp, 0, topleftLogoTemp.length);
                            logoImage.setImageBitmap(bmpout);
                        } else {
                            Intent intent = getIntent();
                            if (intent.hasExtra("logoid")) {
                                int logoid = intent.getIntExtra("logoid", 1);
                                try {
                                    logoImage.setBackgroundColor(Color.parseColor("#79000000"));
                                    logoImage.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }

                                if (logoid == 0) {
                                    logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context,
                                            "uniplayad_logo.png"));
                                } else if (logoid == 1) {
                                    logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context,
                                            "uniplayad_logo_jl.png"));
                                } else if (logoid == 2) {
                                    logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context,
                                            "uniplayad_logo_ejl.png"));
                                }else {
                                    logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context,
                                            "uniplayad_logo_jl.png"));
                                }
                            }else {
                                try {
                                    logoImage.setBackgroundColor(Color.parseColor("#79000000"));
                                    logoImage.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context,
                                        "uniplayad_logo_jl.png"));
                            }
                        }
                        // Fixed 200 by 80 pixel box at the top left with 15-pixel margins. The tag
                        // lets onVideoComplete find and remove it.
                        LayoutParams buttonLp = new LayoutParams(200, 80,
                                Gravity.TOP | Gravity.LEFT);
                        int padding = (int) (metrics.density * 0);
                        buttonLp.setMargins(15, 15, padding, padding);
                        logoImage.setTag("logoImage");
                        contentView.addView(logoImage, buttonLp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Wrapper mode: a translucent black backdrop (alpha 120 of 255) with the wrapper's
                // view centered at its own size.
                Bundle extras = getIntent().getExtras();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                FrameLayout contentView = new FrameLayout(this);
                contentView.setBackgroundColor(Color.argb(120, 0, 0, 0));
                relativeLayout = new FrameLayout(this);
                LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                relativeLayout.setLayoutParams(flp);
                // A missing extra yields null here. The NullPointerException at obj() is caught by
                // the outer handler, which finishes.
                Sharable<AdActivityContentWrapper> sharedWrapper = (Sharable<AdActivityContentWrapper>) extras
                        .getParcelable(CONTENT_WRAPPER_EXTRA);
                if (getIntent().hasExtra("waitsec"))
                    waitsec = getIntent().getIntExtra("waitsec", 0);
                if (getIntent().hasExtra("noxy"))
                    noxy = getIntent().getIntExtra("noxy", 0);
                if (getIntent().hasExtra("uniplayappid"))
                    altavelAppid = getIntent().getStringExtra("uniplayappid");
                adActivityContentWrapper = sharedWrapper.obj();

                View contentView2 = adActivityContentWrapper.getContentView(this);
                ViewGroup.LayoutParams lp = adActivityContentWrapper.getContentLayoutParams();
                relativeLayout.addView(contentView2, lp);

                // The wrapper's view must be a WebView. The page function getShowUrl() is called
                // once, the first time progress reaches 100, guarded by isShowUrl.
                WebView webView = (WebView) contentView2;
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        SDKLog.e(getClass().getName(), "xxxxx-onProgressChanged;"+newProgress);
                        if(newProgress == 100){
                            //网页加载完毕，执行指定方法
                            if(isShowUrl){
                                webView.loadUrl("javascript:getShowUrl()");
                                isShowUrl = false;
                                SDKLog.e(getClass().getName(), "xxxxx-javascript:getShowUrl()");
                            }

                        }
                    }
                });
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                ImageButton button1 = new ImageButton(this);
                button1.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
                // The close button starts at 23 dp before Utils.getBtnsz applies btnsz. At density
                // 2.0 that base is 46 pixels.
                double size = metrics.density * 23;
                size = Utils.getBtnsz((int) size, btnsz, metrics.density);
                LayoutParams buttonLp = new LayoutParams((int) size, (int) size,
                        Gravity.TOP | Gravity.RIGHT);
                int padding = (int) (metrics.density * 0);
                buttonLp.setMargins(padding, padding, padding, padding);

                // With waitsec > 0, a label counts down and the button appears only afterwards.
                // For waitsec 5 the label shows "5秒" and message 1 ticks every second; at 5000 ms
                // the button is added and the label removed.
                if (waitsec > 0) {
                    try {
                        tv_waitsec = new TextView(context);
                        tv_waitsec.setText(waitsec + "秒");
                        tv_waitsec.setTextColor(Color.WHITE);
                        tv_waitsec.setTag("tv_waitsec");
                        tv_waitsec.setPadding(0, 0, 5, 5);
                        LayoutParams waitsec_lp = new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                        relativeLayout.addView(tv_waitsec, waitsec_lp);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout.addView(button1, buttonLp);
                                relativeLayout.removeView(tv_waitsec);
                            }
                        }, waitsec * 1000);
                    } catch (Exception e) {
                    }
                } else
                    relativeLayout.addView(button1, buttonLp);

                // stopContent still runs after finish(), because finish only schedules teardown.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isFinishing()){
                            finish();
                        }

                        if (adActivityContentWrapper != null)
                            adActivityContentWrapper.stopContent();
                    }
                });

                contentView.addView(relativeLayout);

                setContentView(contentView);
            }

        } catch (Throwable e) {
            if(!isFinishing()){
                finish();
            }

        }
        // Runs in both modes. In wrapper mode videoPlayerView is null, so initSound adds nothing.
        // A broadcast of this action closes the screen, and onDestroy unregisters the receiver.
        try {
            initSound();
            if (mClocseInterstitialAdActivityReceiver == null)
                mClocseInterstitialAdActivityReceiver = new ClocseInterstitialAdActivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.altavel.adsdk.clocseInterstitialAdActivity");
            registerReceiver(mClocseInterstitialAdActivityReceiver, intentFilter);
        } catch (Throwable e) {

        }

    }


    /**
     * 供页面JS调用的点击处理
     */
    @JavascriptInterface
    public void downloadlpg() {
        // Called by page script through the "wzad" bridge, on a thread owned by the WebView rather
        // than the main thread.
        SDKLog.e("info", getClass().getName() + "downloadlpg");
        clickType = ON_TOUCH;
        // Same branching as a touch: with clktype 1 the click waits for onResult or onError of
        // task 263.
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), InterstitialAdActivity.this);
        } else {
            onTouchClick();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Runs only in wrapper mode with Constants.video_interstitia_full at 0. Portrait
            // resizes to the "adw" by "adh" extras when both are positive. Landscape goes full
            // screen only when "video_interstitia_full" is true. Otherwise flpw stays null and
            // nothing is resized.
            if (Constants.video_interstitia_full == 0 && adActivityContentWrapper != null && relativeLayout != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    int width = intent.getIntExtra("adw", -1);
                    int height = intent.getIntExtra("adh", -1);
                    DisplayMetrics metrics = null;
                    View adweb = null;
                    LayoutParams flpw = null;
                    if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (width > 0 && height > 0) {

                            adweb = adActivityContentWrapper.getContentView(this);
                            flpw = new LayoutParams(width, height, Gravity.CENTER);
                            metrics = getResources().getDisplayMetrics();
                        }
                    } else {
                        boolean full = intent
                                .getBooleanExtra("video_interstitia_full", false);
                        if (full) {
                            adweb = adActivityContentWrapper.getContentView(this);
                            flpw = new LayoutParams(ScreenUtil.getScreenWidth(context),
                                    ScreenUtil.getScreenHeight(context), Gravity.CENTER);
                            metrics = getResources().getDisplayMetrics();
                        }
                    }
                    if (flpw != null) {
                        double size = metrics.density * 23;
                        Utils.getBtnsz((int) size, btnsz, metrics.density);
                        // If the countdown label is still present, it is re-added with top-left
                        // gravity.
                        TextView tv = (TextView) relativeLayout
                                .findViewWithTag("tv_waitsec");
                        if (tv != null) {
                            relativeLayout.removeView(tv);
                            LayoutParams bt_waitsec_class_lp = new LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                            tv.setLayoutParams(bt_waitsec_class_lp);
                            relativeLayout.addView(tv, bt_waitsec_class_lp);
                        }
                        adweb.setLayoutParams(flpw);
                        relativeLayout.setLayoutParams(flpw);
                    }
                }
            }
        } catch (Throwable e) {
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binder from DownloadService, held while the bind made by startDownLoad is connected and
     * cleared on disconnect.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }
    };


    /**
     * Reads sound settings from the Intent. When "issuona" is 1, the control is a toggle where
     * checked means muted, and it starts muted when "ismute" is 1. Otherwise "ismute" 1 alone
     * starts muted, and one tap restores sound and hides the control. With neither setting, no
     * control is added.
     */
    private void initSound() {
        boolean ismute = false;
        boolean issuona = false;
        if (getIntent().hasExtra(ParserTags.ismute))
            if (getIntent().getIntExtra(ParserTags.ismute, 0) == 1)
                ismute = true;
        if (getIntent().hasExtra(ParserTags.issuona)) {
            if (getIntent().getIntExtra(ParserTags.issuona, 0) == 1)
                issuona = true;
        }
        if (mCheckBox == null) {
            mCheckBox = new CheckBox(this);
            mCheckBox.setBottom(0);
            mCheckBox.setButtonDrawable(0);
            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context,
                    "uniplayad_sound.png"));
            mCheckBox.setChecked(false);
        }
        if (videoPlayerView != null) {
            // setSysMute is the call the listeners below use for the sound-on state, so playback
            // begins that way unless muted next.
            videoPlayerView.setSysMute();
            if (issuona) {
                if (ismute) {
                    videoPlayerView.setMute();
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context,
                            "uniplayad_mute.png"));
                    mCheckBox.setChecked(true);
                }
                mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context,
                                    "uniplayad_mute.png"));
                            videoPlayerView.setMute();
                        } else {
                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context,
                                    "uniplayad_sound.png"));
                            videoPlayerView.setSysMute();
                        }

                    }
                });

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Placed in the top-right corner like the close button, with its size taken from
                // Constants.CLOSE_BUTTON dp through Utils.getBtnsz.
                double size = metrics.density * Constants.CLOSE_BUTTON;
                size = Utils.getBtnsz((int) size, btnsz, metrics.density);
                LayoutParams buttonLp = new LayoutParams((int) size, (int) size, Gravity.TOP | Gravity.RIGHT);
                int padding = (int) (metrics.density * 0);
                buttonLp.setMargins(0, padding, padding, 0);
                contentView.addView(mCheckBox, buttonLp);
            } else {
                if (ismute) {
                    videoPlayerView.setMute();
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context,
                            "uniplayad_mute.png"));
                    mCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPlayerView.setSysMute();
                            mCheckBox.setVisibility(View.GONE);
                        }
                    });
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    double size = metrics.density * Constants.CLOSE_BUTTON;
                    size = Utils.getBtnsz((int) size, btnsz, metrics.density);
                    LayoutParams buttonLp = new LayoutParams((int) size, (int) size, Gravity.TOP | Gravity.RIGHT);
                    int padding = (int) (metrics.density * 0);
                    buttonLp.setMargins(0, padding, padding, 0);
                    contentView.addView(mCheckBox, buttonLp);
                }

            }
        }

    }

    /**
     * Fills the close countdown only for a positive time. For time 5, "{_CLOSE-TIME_}" becomes
     * "5". Zero or -1 leaves the placeholder in place.
     */
    @Override
    public String changeCloseTiem(int time, String html) {
        // 动态设置时间
        if (time != -1 && time > 0 && html.contains("{_CLOSE-TIME_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + time);
            html = html.replace("{_CLOSE-TIME_}", time + "");
        }
        return html;
    }

    /**
     * Replaces "{_AD-LOGO_}" with the logo URL when one was given. Otherwise the HTML comes back
     * unchanged.
     */
    @Override
    public String changeAdLogo(String adlogo_url, String html) {
        if (!TextUtils.isEmpty(adlogo_url) && html.contains("{_AD-LOGO_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adlogo_url);
            html = html.replace("{_AD-LOGO_}", adlogo_url);
        }
        return html;
    }



    /**
     * Marks the page as loaded by this SDK and writes the isbtn extra into it. With isbtn 1, isbtn
     * = "_ISBTN_" becomes isbtn = "1".
     */
    public String changeYes(String html) {
        if (html.contains("nsdk = \"_NEWSDK_\"")) {
            html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }

        if (html.contains("isbtn = \"_ISBTN_\"")) {
            html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \""+isbtn+"\"");
        }
        SDKLog.e("info", getClass().getName() + "changeYeshtml:" + html);
        return html;
    }


    /**
     * Last delay accepted by getAddTime. Zero means none yet.
     */
    private long tempTime;

    /**
     * Delay in milliseconds of s * 1000 + 1000 plus a random 0 to 809, because nextInt(1000) % 810
     * folds 810..999 back to 0..189. For s = 2 the result lies between 3000 and 3809. When
     * tempTime minus the new value is under 300, 300 is added and tempTime keeps its old value.
     */
    private long getAddTime(int s) {
        long addT = s * 1000 + new Random().nextInt(1000) % 810 + 1000;
        if (tempTime != 0 && tempTime - addT < 300)
            addT += 300;
        else
            tempTime = addT;
        return addT;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back first steps through the WebView history. When there is none, it returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adWebView != null && adWebView.canGoBack()) {
                adWebView.goBack();
                return true;
            }
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by onTouchClick. Once true, LPGClient.openMethod returns true for every later navigation
     * without acting on it.
     */
    private boolean isTouch;
    private String ad_deeplink;
    private String adLogo;
    private int isbtn;
    /**
     * Lets LPGClient send its click list only once for ordinary page navigation.
     */
    private boolean isSendClick = true;
    private int noxy;
    /**
     * Ensures getShowUrl() runs only on the first full page load in wrapper mode.
     */
    private boolean isShowUrl = true;

    /**
     * A tap counts only when the touched view is the ad WebView and a landing URL exists. Both
     * return paths give false, so the WebView still receives the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v == adWebView && !TextUtils.isEmpty(vlpg)) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        dx = event.getX();
                        dy = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:

                        ux = event.getX();
                        uy = event.getY();

                        clickType = ON_TOUCH;
                        if (clktype == 1) {
                            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), InterstitialAdActivity.this);
                        } else
                            onTouchClick();
                        break;
                    default:
                        break;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 点击打开方法
     */
    private void onTouchClick() {
        // Opens the landing target after a click. The recorded coordinates go into vlpg, lpgclick
        // is sent and kept in Constants.click_send, and then a resolvable deep link wins.
        // Otherwise an http(s) APK link starts a download, another http(s) link opens AdActivity
        // with the tracking lists, and other schemes pass through Utils.getUrlFromDepLink to a
        // VIEW intent.
        try {

            isTouch = true;
            SDKLog.e(getClass().getName(), "替换lpg-前" + vlpg);
            vlpg = Utils.replaceXY(vlpg, dx, dy, ux, uy, getClass().getName());
            SDKLog.e(getClass().getName(), getClass().getName() + "--替换lpg-后--:" + vlpg);
            Uri destinationURI = Uri.parse(vlpg);
            // A URL with no scheme gives null here. The resulting exception is caught below, and
            // nothing opens.
            String scheme = destinationURI.getScheme().toLowerCase();
            sendProgressTrack(lpgclick);
            Constants.click_send = lpgclick;

            Intent deeplinkIntent = null;
            if (!TextUtils.isEmpty(ad_deeplink)) {
                deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_deeplink));

            }
            // The deep link is used only when some installed app can handle it. In that case the
            // Activity finishes right after launching it.
            if (deeplinkIntent != null && Utils.deviceCanHandleIntent(context, deeplinkIntent)) {
                deeplinkIntent.setAction(Intent.ACTION_VIEW);
                deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(deeplinkIntent);
                if(!isFinishing()){
                    finish();
                }
            } else {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String scurl = destinationURI.getPath().toLowerCase();
                    // A path ending in ".apk", or a link that Utils.isAPK accepts, selects the
                    // download route.
                    if (scurl.endsWith(".apk") || Utils.isAPK(vlpg)) {
                        // Only the first APK click since the last video-mode launch creates a
                        // record. Later clicks do nothing here.
                        if (databaseId == 0) {
                            long id = insertDownloadRecord(context, vlpg);
                            databaseId = id;
                            SDKLog.e("info", getClass().getName() + "--上报onTouch lpgclick--");
                            if (VideoAd.getInstance().getOnVideoLPGListener() != null) {
                                VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                            }
                            startDownLoad(id);
                        }
                    } else {
                        // Ordinary web links open in AdActivity. The deep link and the conversion
                        // lists go along when they are non-empty, and this screen then closes.
                        Intent intent = new Intent(context, AdActivity.class);
                        intent.putExtra("url", vlpg);
                        if (!TextUtils.isEmpty(ad_deeplink)) {
                            intent.putExtra("dplink", ad_deeplink);
                        }
                        if (!downsucc.isEmpty()) {
                            intent.putExtra("downsucc ", downsucc);
                        }
                        if (!installsucc.isEmpty()) {
                            intent.putExtra("installsucc", installsucc);
                        }
                        if (!appactive.isEmpty()) {
                            intent.putExtra("appactive", appactive);
                        }
                        if (!Utils.stringIsEmpty(appname)) {
                            intent.putExtra("appname", appname);
                        }
                        if (!Utils.stringIsEmpty(pkg)) {
                            intent.putExtra("pkg", pkg);
                        }
                        intent.putExtra("dtimes", dtimes);
                        context.startActivity(intent);
                        if(!isFinishing()){
                            finish();
                        }
                    }
                }
                else {
                    // Non-http schemes are converted by Utils.getUrlFromDepLink and opened only if
                    // some app can handle the result. Otherwise the screen stays open.
                    vlpg = Utils.getUrlFromDepLink(vlpg);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(vlpg);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(content_url);
                    if (Utils.deviceCanHandleIntent(context, intent)) {
                        context.startActivity(intent);
                        if(!isFinishing()){
                            finish();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int hidedtip;

    /**
     * Result of task 263, queued by a touch, a JS call or a download start. When the parser
     * returns ret "0" with a click id, the id is written into the click and conversion lists. A
     * non-empty destination link for noxy replaces the pending target, and clickType picks which
     * opener resumes.
     */
    @Override
    public void onResult(Object result) {
        TaskEntity taskEntity = (TaskEntity) result;
        if (263 == taskEntity.taskId) {

            GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
            SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());

            if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {

                SDKLog.e("clktype", "-----  替换 ----:");
                lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());

            }
            SDKLog.e("clktype", "替换后 ----:" + lpgclick.toString());


            // clickType stays -1 until a click, so a result that arrives with no pending click
            // opens nothing.
            if (clickType == ON_TOUCH) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                    vlpg = gdtEntity.getDstlink(noxy);

                }
                onTouchClick();
            }
            if (clickType == ON_DOWNLOADLISTENER) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                    onDownloadStart_url = gdtEntity.getDstlink(noxy);

                }
                onDownloadStartClick(onDownloadStart_url);
            }
        }
    }

    /**
     * On failure the pending click goes ahead with the unresolved URL and the unchanged lists.
     */
    @Override
    public void onError(Object result) {

        TaskEntity taskEntity = (TaskEntity) result;
        if (263 == taskEntity.taskId) {
            if (clickType == ON_TOUCH) {
                onTouchClick();
            }
            if (clickType == ON_DOWNLOADLISTENER) {
                onDownloadStartClick(onDownloadStart_url);
            }


        }


    }

    /**
     * Shows a toast, then starts and binds DownloadService through the application context with
     * the record id and pass-through extras. This Activity then finishes, and onDestroy unbinds
     * with the same context.
     */
    private void startDownLoad(long id) {
        Utils.showToast(context, "正在下载中...请稍候!");
        // 开始下载
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra("action", "b");
        intent.putExtra("id", id);
        intent.putExtra("isdown", true);
        intent.putExtra("dtimes", dtimes);
        intent.putExtra("hidedtip", hidedtip);
        intent.putExtra("pkg", pkg);
        context.getApplicationContext().startService(intent);
        context.getApplicationContext().bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
        if(!isFinishing()){
            finish();
        }
    }

    /**
     * 插入数据库
     *
     * @param context
     * @param url
     */

    public long insertDownloadRecord(Context context, String url) {
        // Also saves installsucc and appactive in preferences, keyed by the download URL. A
        // failure there is ignored, and the record is still inserted with ReportTasksFlag 0.
        // Returns the new database id.
        Record record = new Record();
        record.setUrl(url);
        if (!TextUtils.isEmpty(pkg)) {
            record.setPkgName(pkg);
        }
        record.setCname(Utils.list2String(cname));
        record.setDownsucc(Utils.list2String(downsucc));

        try {
            if (!Utils.stringIsEmpty(Utils.list2String(installsucc))) {
                PreferencesHelper.getInstance(context).savaInstallsucc(record.getUrl(), Utils.list2String(installsucc));
                record.setInstallsucc(Utils.list2String(installsucc));
            }
            if (!Utils.stringIsEmpty(Utils.list2String(appactive))) {
                PreferencesHelper.getInstance(context).savaAppactive(record.getUrl(), Utils.list2String(appactive));
                record.setAppactive(Utils.list2String(appactive));
            }
        } catch (Throwable e) {

        }
        record.setApkmd5(md5);
        record.setSin(sin);
        record.setRpt(rpt);
        record.setAppname(appname);
        record.setAppicon(appicon);
        record.setReportTasksFlag(0);
        long id = DatabaseUtils.insertRecord(context, record);
        SDKLog.e("------------------------", String.valueOf(id) + " iddd ");
        return id;
    }

    /**
     * Fires when the WebView reaches a download. The URL is kept in onDownloadStart_url so the
     * task 263 callbacks can resume. With clktype 1, the task resolves vlpg, not the download URL.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        SDKLog.e("onDownloadStart", url);
        clickType = ON_DOWNLOADLISTENER;
        onDownloadStart_url = url;
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), InterstitialAdActivity.this);
        } else
            onDownloadStartClick(url);
    }

    private String onDownloadStart_url;

    /**
     * Handles only http(s) APK links, and only while databaseId is 0. lpgclick is sent here only
     * when a download actually starts.
     */
    private void onDownloadStartClick(String url) {
        try {
            Uri destinationURI = Uri.parse(url);
            String scheme = destinationURI.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                String scurl = destinationURI.getPath().toLowerCase();
                if (scurl.endsWith(".apk") || Utils.isAPK(url)) {
                    if (databaseId == 0) {
                        long id = insertDownloadRecord(context, url);
                        databaseId = id;
                        SDKLog.e("info", getClass().getName() + "--onDownloadStart lpgclick--");
                        sendProgressTrack(lpgclick);
                        Constants.click_send = lpgclick;
                        startDownLoad(id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVideoClick(Player player) {
    }

    private boolean isComplete;
    private boolean isPlayGame;

    /**
     * Finishes the video phase: hides the sound control, sends vc, and in non-game mode swaps the
     * video for the landing layer. Game mode restarts the video instead. Both then send imp and
     * remove the logo.
     */
    @Override
    public void onVideoComplete(Player player) {
        // A finally block below posts message ON_TOUCH, which adds the close button even when an
        // exception stops the steps here.
        try {
            if (mCheckBox != null)
                mCheckBox.setVisibility(View.GONE);
            isComplete = true;
            SDKLog.e("info", getClass().getName() + "--sendTrack vc上报--");
            sendProgressTrack(vc);
            if (!isPlayGame) {
                mNewsFlyView.stop();
                mNewsFlyView.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);

                adWebView.requestFocus();
                adWebView.requestLayout();

                // Image mode: when the prefetched bitmap is in memory, the image covers an
                // invisible WebView, and a tap loads vlpg into the WebView. Without the bitmap,
                // vlpg loads at once.
                if (!Utils.stringIsEmpty(lpic) && Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml) && !Utils.stringIsEmpty(vlpg) ) {
                    if (iv_lpic != null && AsyncImageLoader.getInstance().getBitmapFromMemory(lpic) != null) {
                        iv_lpic.setBackgroundColor(Color.parseColor("#ffffff"));
                        iv_lpic.setImageBitmap(AsyncImageLoader.getInstance().getBitmapFromMemory(lpic));
                        iv_lpic.setVisibility(View.VISIBLE);
                        iv_lpic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adWebView.loadUrl(vlpg);
                            }
                        });
                        adWebView.setVisibility(View.INVISIBLE);
                        SDKLog.e("info", "lpic 图片或者控件不为空:" + lpic);
                    } else {
                        SDKLog.e("info", "lpic 图片或者控件为空:" + lpic);
                        adWebView.loadUrl(vlpg);
                    }
                }

                // With no HTML, landing URL or image, vlpg loads straight into the WebView.
                if (Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml) && (Utils.stringIsEmpty(lpic)) && !Utils.stringIsEmpty(vlpg)) {
                    adWebView.loadUrl(vlpg);
                }
                SDKLog.e("info", "onVideoComplete:" + adWebView.getUrl() + "---cangoback:" + adWebView.canGoBack());
                // A page that is already loaded is reloaded before being shown, unless its URL is
                // empty or ends with "about:blank".
                if (!Utils.stringIsEmpty(adWebView.getUrl()) && !adWebView.getUrl().endsWith("about:blank")) {

                    adWebView.reload();
                }

                webViewLayout.setVisibility(View.VISIBLE);
            } else
                videoPlayerView.start();
            SDKLog.e("info", getClass().getName() + "--sendTrack imp上报--");
            sendTrack(imp);
            ImageView imageView=(ImageView) contentView.findViewWithTag("logoImage");
            if (imageView!=null) {
                contentView.removeView(imageView);
            }

            // With nothing to show after the video, the screen closes. Impression tracking has
            // already been sent above.
            if (Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml) && (Utils.stringIsEmpty(lpic)) && Utils.stringIsEmpty(vlpg) && !isFinishing()) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 显示关闭按钮
            mHandler.sendEmptyMessageDelayed(ON_TOUCH, 0);
        }

    }

    /**
     * Reports the failure and closes the screen.
     */
    @Override
    public void onVideoError(Player player) {
        // An empty altavelAppid selects the single-ad listener. Otherwise the per-app state
        // listener receives the id with each event.
        if (Utils.stringIsEmpty(altavelAppid)) {
            if (VideoAd.getInstance().getVideoAdListener() != null)
                VideoAd.getInstance().getVideoAdListener().onVideoAdFailed("播放失败");

        } else {
            if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
                VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdFailed("播放失败", altavelAppid);
            }
        }
        if(!isFinishing()){
            finish();
        }
    }

    @Override
    public void onVideoPause(Player player) {

    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        try {
            super.onWindowFocusChanged(focus);
        } catch (Throwable e) {

        }

    }

    @Override
    protected void onResume() {
        // Before completion the video is resumed here. After completion isComplete stays true, so
        // even game mode's restarted video is left alone.
        try {
            if (videoPlayerView != null) {
                if (!isComplete)
                    videoPlayerView.resume();

            }

            if (mNewsFlyView != null)
                mNewsFlyView.setPause(false);
        } catch (Throwable e) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the video is paused only before completion, and the flying text is
        // always paused.
        try {
            if (videoPlayerView != null) {
                if (!isComplete)
                    videoPlayerView.pause();

            }

            if (mNewsFlyView != null)
                mNewsFlyView.setPause(true);
        } catch (Throwable e) {

        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Reports how the ad ended. A completed video sends lpgclose and the complete callback,
        // and a video closed early sends vi. The close callback follows either way. None of this
        // runs in wrapper mode, where videoPlayerView is null.
        try {
            if (videoPlayerView != null) {
                if (isComplete) {
                    sendProgressTrack(lpgclose);
                    if (Utils.stringIsEmpty(altavelAppid)) {
                        if (VideoAd.getInstance().getVideoAdListener() != null)
                            VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
                    } else {
                        if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
                            VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdComplete(altavelAppid);
                        }
                    }
                } else {
                    sendProgressTrack(vi);
                }
                videoPlayerView.stopAd();
                videoPlayerView = null;
                if (Utils.stringIsEmpty(altavelAppid)) {
                    if (VideoAd.getInstance().getVideoAdListener() != null)
                        VideoAd.getInstance().getVideoAdListener().onVideoAdClose();

                } else {
                    if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
                        VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdClose(altavelAppid);
                    }
                }
            }
            if (mNewsFlyView != null)
                mNewsFlyView.stop();

            System.gc();
        } catch (Throwable e) {

        }
        try {
            // Unbinding when no bind was made throws, and the exception is swallowed.
            getApplicationContext().unbindService(mConnection);
        } catch (Exception e) {
        }
        if (mClocseInterstitialAdActivityReceiver != null) {
            try {
                unregisterReceiver(mClocseInterstitialAdActivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }


    /**
     * Answers page dialogs without waiting for the user. Alerts show a dialog but are confirmed at
     * once, confirms and prompts are confirmed, and geolocation is refused.
     */
    private class LPGWebChromeClient extends WebChromeClient {


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Returning true tells the WebView the alert is handled, without opening a dialog on a
            // closing Activity.
            if (isDestroyed() || isFinishing()) {
                return true;
            }
            new AlertDialog.Builder(InterstitialAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            InterstitialAdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            InterstitialAdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The two false arguments deny the origin and ask that the choice not be retained.
            callback.invoke(origin, false, false);
        }

    }

    /**
     * Routes link taps in the landing page. With clktype 1, the tap queues task 263 and the
     * WebView loads the URL meanwhile; the stored url and view let onResult or onError call
     * openMethod later. Otherwise openMethod runs at once, and its return value decides whether
     * the WebView loads the URL.
     */
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
        private String url;
        private WebView view;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SDKLog.e("clktype", "ad.clktype ----:" + clktype);
            this.view = view;
            this.url = url;
            if (clktype == 1) {
                HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), this);
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return openMethod(lpgclick);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SDKLog.e("onPageStarted", url);
        }

        /**
         * Returning true means this code has handled the URL, and false lets the WebView load it.
         * clickSend is the list sent as the click.
         */
        private boolean openMethod(ArrayList<String> clickSend) {
            try {
                SDKLog.e("shouldOverrideUrlLoading", url);
                SDKLog.e("info", getClass().getName() + "--上报openMethod lpgclick--");
                // A click already handled by onTouchClick suppresses further handling of page
                // navigation.
                if (isTouch) {
                    return true;
                }
                // A resolvable deep link wins over the URL. The click is sent only after the deep
                // link launches.
                if (!TextUtils.isEmpty(ad_deeplink)) {
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_deeplink));
                    if (Utils.deviceCanHandleIntent(context, deeplinkIntent)) {
                        deeplinkIntent.setAction(Intent.ACTION_VIEW);
                        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(deeplinkIntent);
                        sendProgressTrack(clickSend);
                        if(!isFinishing()){
                            finish();
                        }
                        return true;
                    }
                }
                Uri destinationURI = Uri.parse(url);
                String scheme = destinationURI.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String scurl = destinationURI.getPath().toLowerCase();
                    // Any path containing ".apk" counts here. The WebView continues with the URL
                    // whether or not a record is created.
                    if (scurl.endsWith(".apk") || scurl.contains(".apk") || Utils.isAPK(url)) {
                        if (databaseId == 0) {
                            long id = insertDownloadRecord(context, url);
                            databaseId = id;
                            if (VideoAd.getInstance().getOnVideoLPGListener() != null) {
                                VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                            }
                            sendProgressTrack(clickSend);
                            Constants.click_send = clickSend;
                            startDownLoad(id);
                        }
                        return false;

                    } else {
                        // Ordinary links send the click once, then load in the same WebView.
                        if (isSendClick) {
                            isSendClick = false;
                            Constants.click_send = clickSend;
                            sendProgressTrack(clickSend);
                        }
                        // Runs on the current page before the new URL loads, stretching its images
                        // to full width with automatic height.
                        view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");

                        view.loadUrl(url);

                        return true;
                    }
                } else if (scheme.equals("tel")) {
                    // tel and sms links send the click and go straight to a VIEW intent. This
                    // screen stays open.
                    Constants.click_send = clickSend;
                    sendProgressTrack(clickSend);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    return true;
                } else if (scheme.equals("sms")) {
                    Constants.click_send = clickSend;
                    sendProgressTrack(clickSend);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    return true;
                } else {
                    // Other schemes go to a matching app when one exists. Otherwise they are
                    // converted through Utils.getUrlFromDepLink and opened only if that result can
                    // be handled.
                    Constants.click_send = clickSend;
                    sendProgressTrack(clickSend);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(context, intent)) {
                        context.startActivity(intent);
                        if(!isFinishing()){
                            finish();
                        }

                    } else {
                        url = Utils.getUrlFromDepLink(url);
                        Intent intent2 = new Intent();
                        intent2.setAction("android.intent.action.VIEW");
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(url);
                        intent2.setData(content_url);
                        if (Utils.deviceCanHandleIntent(context, intent2)) {
                            context.startActivity(intent2);
                            if(!isFinishing()){
                                finish();
                            }

                        }
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * Builds a separate send list with "__CLICK_ID__" replaced through replaceAll, and also
         * updates the stored lists through Utils.replaceClickId. Without a usable click id, the
         * current lpgclick is sent as it is. A destination link, when present, replaces url before
         * openMethod runs.
         */
        @Override
        public void onResult(Object result) {
            TaskEntity taskEntity = (TaskEntity) result;
            if (263 == taskEntity.taskId) {

                GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
                SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
                ArrayList<String> lpgclicknew_send = new ArrayList<String>();
                if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {

                    SDKLog.e("clktype", "-----  替换 ----:");
                    for (String s : lpgclick) {
                        String replaced = s.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                        lpgclicknew_send.add(replaced);
                    }
                    lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                    downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                    installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                    appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());
                    if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                        url = gdtEntity.getDstlink(noxy);
                    }
                } else {
                    lpgclicknew_send = lpgclick;
                }
                SDKLog.e("clktype", "替换后 ----:" + lpgclicknew_send.toString());
                openMethod(lpgclicknew_send);

            }
        }

        @Override
        public void onError(Object result) {
            TaskEntity taskEntity = (TaskEntity) result;
            if (263 == taskEntity.taskId) {
                openMethod(lpgclick);
            }
        }
    }

    /**
     * Only the first play sends the start callback and the vs list.
     */
    @Override
    public void onVideoPlay(Player player) {
        if (!isStart) {
            if (Utils.stringIsEmpty(altavelAppid)) {
                if (VideoAd.getInstance().getVideoAdListener() != null)
                    VideoAd.getInstance().getVideoAdListener().onVideoAdStart();

            } else {
                if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
                    VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdStart(altavelAppid);
                }
            }
            SDKLog.e("info", getClass().getName() + "--开始播放上报 vs--");
            sendProgressTrack(vs);
            isStart = true;
        }
    }

    /**
     * Stores the position for "{_PLAYMSEC_}" substitution and forwards progress to the listener.
     * pt fires on an exact match only: a key of 5000 sends its list only on a callback whose
     * position is exactly 5000. sendTrack does not deduplicate, so each matching callback sends
     * again.
     */
    @Override
    public void onVideoProgress(Player player, int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        if (Utils.stringIsEmpty(altavelAppid)) {
            if (VideoAd.getInstance().getVideoAdListener() != null)
                VideoAd.getInstance().getVideoAdListener().onVideoAdProgress(currentPosition, duration);
        } else {
            if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
                VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdProgress(currentPosition, duration, altavelAppid);
            }
        }
        try {
            if (pt.containsKey(currentPosition)) {
                ArrayList<String> pu_send = pt.get(currentPosition);
                SDKLog.e("info", getClass().getName() + "--进度上报--");
                sendTrack(pu_send);
            }
            if (keep == 0) {
                int keepArea = duration / 3;

            }
        } catch (Exception e) {

        }
    }

    private int currentPosition = 0;// 当前播放位置

    /**
     * Fills "{_PLAYMSEC_}" with currentPosition and the touch coordinates, then queues each URL as
     * task 260 with no listener. Deduplication is by final URL: a template ending "t={_PLAYMSEC_}"
     * at position 3000 becomes "t=3000" and is sent once, but a different position yields a new
     * URL that is sent again.
     */
    public void sendProgressTrack(ArrayList<String> clickurlToSeverlist) {
        try {
            for (String url : clickurlToSeverlist) {
                url = url.replace("{_PLAYMSEC_}", "" + currentPosition);
                url = Utils.replaceXY(url, dx, dy, ux, uy, getClass().getName());
                SDKLog.e("info", getClass().getName() + "--sendProgressTrack上报--:" + url);
                SDKLog.e("sendProgressTrack ", url);
                if (isSendLpgClick.containsKey(url) && isSendLpgClick.get(url)) {
                } else {
                    isSendLpgClick.put(url, true);
                    HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Queues each URL as given, with no placeholder substitution and no deduplication.
	 */
	public void sendTrack(final ArrayList<String> clickurlToSeverlist) {
		try {
			for (String url : clickurlToSeverlist) {

				SDKLog.e("info", getClass().getName() + "上报的url:" + url);
				HttpUtil.AddTaskToQueueHead(url, 260,
						new ClickParser(), null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Read from the Intent in video mode only. Value 1 routes every click through task 263 first.
	 */
	private int clktype;
	public ArrayList<String> lpgclick = new ArrayList<String>();
	/**
	 * Final URLs already queued by sendProgressTrack, kept per Activity instance.
	 */
	public HashMap<String, Boolean> isSendLpgClick = new HashMap<String, Boolean>();
	public ArrayList<String> lpgclose = new ArrayList<String>();
	public ArrayList<String> vs = new ArrayList<String>();
	public ArrayList<String> vc = new ArrayList<String>();
	public ArrayList<String> vi = new ArrayList<String>();
	public ArrayList<String> imp = new ArrayList<String>();
	public ArrayList<String> cname = new ArrayList<String>();
	public ArrayList<String> downsucc = new ArrayList<String>();
	public ArrayList<String> installsucc = new ArrayList<String>();
	public ArrayList<String> appactive = new ArrayList<String>();

	/**
	 * Filled from the "pt" extra. The empty default means no progress tracking.
	 */
	public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Text for the flying overlay. The empty default gives an overlay with no sprites.
	 */
	public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();

	@Override
	public void onVideoResume(Player player) {

	}

	/**
	 * Closes the screen when the close action is broadcast. onCreate registers it and onDestroy
	 * unregisters it.
	 */
	class ClocseInterstitialAdActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(!isFinishing()){
					finish();
				}

			} catch (Throwable e) {

				e.printStackTrace();
			}

		}

	}

    @Override
    public void onVideoVolumeChanged(Player player, int volume) {

    }

	/**
	 * Created with the Activity, so its messages run on the main thread, where views may be
	 * changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Adds the video-mode close button at the top right with 12-pixel top and right
			// margins. It is posted once, from onVideoComplete.
			case ON_TOUCH:
				try{
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					float density = metrics.density;
					int padding = (int) (density * 0);
					int size = (int) (density * 23);
					size = Utils.getBtnsz(size, btnsz, metrics.density);
					LayoutParams buttonLp = new LayoutParams(size,size, Gravity.TOP | Gravity.RIGHT);
					buttonLp.setMargins(padding, 12, 12, padding);

					contentView.addView(closeButton, buttonLp);
					contentView.requestLayout();
				}catch (Exception e){

				}

				break;
			// Countdown tick: decrements waitsec and re-posts itself every second while waitsec >=
			// 0 and the label exists. Values under 10 get a leading zero, so waitsec 10 becomes
			// "09秒".
			case 1:
				try{
					if(waitsec>=0 && tv_waitsec!=null){
						waitsec--;
						if(waitsec<10)
							tv_waitsec.setText("0"+waitsec+"秒");
						else
							tv_waitsec.setText(waitsec+"秒");

						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				}catch (Exception e){

				}
				break;
			default:
				break;
			}

		}
	};
}
