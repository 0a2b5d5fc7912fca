/*
 * Builds and posts Android notifications from a wrapped Context. On API 26 and later the
 * constructor registers the "default" channel, and notifications are built with
 * Notification.Builder on that channel; older versions use NotificationCompat.Builder. Chainable
 * setters store options in fields that each later build applies, so set them before calling
 * getNotification or sendNotification. sendNotification keeps its builder so that updateProgress
 * can re-post with new text and progress; updateProgress posts nothing until sendNotification has
 * run.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.O)
public class NotifyCreator extends ContextWrapper {
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Default_Channel";

    private NotificationManager mManager;
    /**
     * Bits ORed into Notification.flags after every build; null or an empty array adds nothing.
     */
    private int[] flags;
    /**
     * Builder from the last sendNotification call, one field for each API branch; updateProgress
     * edits this builder and re-posts it.
     */
    private Notification.Builder _cachedBuilder;
    private NotificationCompat.Builder _cachedCompatBuilder;

    /**
     * Registers the channel when the instance is created on API 26+, before any notification is
     * built on CHANNEL_ID.
     */
    public NotifyCreator(Context base) {
        super(base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel's settings are fixed here; getChannelNotification26 later fetches this same
        // channel by CHANNEL_ID.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        boolean enableLights = true; // Notification 이 왔을 때 불빛이 반짝이게 됩니다.
        channel.enableLights(enableLights);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); // 잠글때
        int lightColor = Color.RED;
        channel.setLightColor(lightColor); // Notification 이 왔을 때 불빛의 컬러입니다.
        boolean enableVibration = false; // 진동이 오게 할 것인지여부 입니다.
        channel.setBypassDnd(true); // 방해금지 모드를 허용합니다.
        long[] patten = new long[]{100, 100, 200};
        channel.setVibrationPattern(patten); // 진동 설정입니다.
        channel.enableVibration(enableVibration); // after the pattern, which turns vibration on

        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT); // 중요도 설정 , 이 값에 따라 알림에 영향도 있음.

        getManager().createNotificationChannel(channel);
    }

    /**
     * Options applied at build time by both builder methods; a null, 0 or empty value skips the
     * matching builder call, while ongoing and onlyAlertOnce are always passed on.
     */
    private boolean ongoing = false;
    private RemoteViews remoteViews = null;
    private PendingIntent intent = null;
    private String ticker = "";
    /**
     * Fraction of completion: both the builds and updateProgress multiply it by 100 and floor the
     * result, so 0.426 shows as 42 out of 100.
     */
    private float progress = 0;
    private boolean onlyAlertOnce = false;
    private long when = 0;
    private Uri sound = null;
    private int defaults = 0;
    private long[] pattern = null;
    /**
     * Set only by setProgress; while it is false, no progress bar is added whatever progress
     * holds.
     */
    private boolean withProgress = false;

    /**
     * Fetched from the system service on first use and reused after that.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * cancelAll removes every notification this app has posted, not only those posted from this
     * instance.
     */
    public void clearNotification() {
        getManager().cancelAll();
    }

    /**
     * Builds with the current options and flags but neither posts the result nor caches the
     * builder, so updateProgress cannot change it.
     */
    public Notification getNotification(String title, String message, int icon) {
        Notification result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getChannelNotification26(title, message, icon);
            result = builder.build();
        } else {
            NotificationCompat.Builder builder = getNotificationCompatLegacy(title, message, icon);
            result = builder.build();
        }
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                result.flags |= flags[i];
            }
        }
        return result;
    }

    /**
     * Does the same build as getNotification, but keeps the builder for updateProgress and posts
     * the result under notifyId; posting again with the same id replaces the earlier notification.
     */
    public Notification sendNotification(int notifyId,String title, String message, int icon) {
        Notification result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getChannelNotification26(title, message, icon);
            _cachedBuilder = builder;
            result = _cachedBuilder.build();
        } else {
            NotificationCompat.Builder builder = getNotificationCompatLegacy(title, message, icon);
            _cachedCompatBuilder = builder;
            result = _cachedCompatBuilder.build();
        }
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                result.flags |= flags[i];
            }
        }
        getManager().notify(notifyId, result);
        return result;
    }

    /**
     * Stores the value through setProgress, then changes the cached builder's text and bar and
     * re-posts it under notifyId. Pass the id used in sendNotification to update that notification
     * rather than add another; for example, 0.75 becomes floor(75.0) = 75 out of 100.
     */
    public void updateProgress(int notifyId,String message, float progress) {
        this.setProgress(progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(_cachedBuilder != null) {
                _cachedBuilder.setContentText(message);
                _cachedBuilder.setProgress(100, (int) Math.floor(this.progress * 100), false);
                getManager().notify(notifyId, _cachedBuilder.build());
            }
        } else {
            if(_cachedCompatBuilder != null) {
                _cachedCompatBuilder.setContentText(message);
                _cachedCompatBuilder.setProgress(100, (int) Math.floor(this.progress * 100), false);
                getManager().notify(notifyId, _cachedCompatBuilder.build());
            }
        }
    }

    /**
     * Applies each stored option to a NotificationCompat.Builder, skipping null, zero or empty
     * ones, and always turns on auto-cancel.
     */
    private NotificationCompat.Builder getNotificationCompatLegacy(String title, String message, int icon) {
        NotificationCompat.Builder builder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(icon);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setOngoing(this.ongoing);

        if (this.remoteViews != null) {
            builder.setContent(this.remoteViews);
        }

        if (this.intent != null) {
            builder.setContentIntent(this.intent);
        }

        if (this.ticker != null) {
            if (this.ticker.length() > 0)
                builder.setTicker(this.ticker);
        }

        if (this.withProgress) {
            // A negative progress leaves the bar out even after setProgress has been called.
            if (this.progress >= 0) {
                builder.setProgress(100, (int) Math.floor(this.progress * 100), false);
            }
        }

        if (this.when != 0) {
            builder.setWhen(this.when);
        }

        if (this.sound != null) {
            builder.setSound(this.sound);
        }

        if (this.defaults != 0) {
            builder.setDefaults(this.defaults);
        }

        if (this.pattern != null) {
            builder.setVibrate(this.pattern);
        }
        // 자동으로 삭제가능 모드(클릭하면 개별 푸시가 닫힘)
        builder.setAutoCancel(true);

        return builder;
    }

    /**
     * Builds on CHANNEL_ID, so the channel created in the constructor must already exist; the
     * sound and the vibration pattern are not set on the builder but on the channel object fetched
     * from the manager.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification26(String title, String message, int icon) {

        Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID); //Notification 사용시 채널추가

        Notification.Builder cur = builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setOngoing(this.ongoing)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(true);

        if (this.remoteViews != null) {
            cur.setCustomContentView(this.remoteViews);
        }

        if (this.intent != null) {
            cur.setContentIntent(this.intent);
        }

        if (this.ticker != null && this.ticker.length() > 0) {
            cur.setTicker(this.ticker);
        }

        if (this.withProgress) {
            if (this.progress >= 0) {
                cur.setProgress(100, (int) Math.floor(this.progress * 100), false);
            }
        }

        if (this.when != 0) {
            cur.setWhen(this.when);
        }

        if (this.sound != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes AUDIO_ATTRIBUTES_DEFAULT = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            getManager().getNotificationChannel(CHANNEL_ID).setSound(this.sound, AUDIO_ATTRIBUTES_DEFAULT);
        }
        if (this.defaults != 0) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            } else {

            }
        }

        if (this.pattern != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().getNotificationChannel(CHANNEL_ID).setVibrationPattern(this.pattern);
        }

        return cur;
    }

    /**
     * Setters return this so calls can chain, as in new
     * NotifyCreator(ctx).setTicker("x").setProgress(0f); each setter only stores a value that the
     * next build reads.
     */
    public NotifyCreator setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotifyCreator setContent(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
        return this;
    }

    public NotifyCreator setContentIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public NotifyCreator setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Once this is called, every later build on this instance includes a progress bar, since
     * nothing resets withProgress.
     */
    public NotifyCreator setProgress(float progress) {
        this.withProgress = true;
        this.progress = progress;
        return this;
    }

    public NotifyCreator setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    public NotifyCreator setWhen(long when) {
        this.when = when;
        return this;
    }

    public NotifyCreator setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public NotifyCreator setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public NotifyCreator setVibrate(long[] pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * Replaces any earlier flags. For example, setFlags(Notification.FLAG_NO_CLEAR,
     * Notification.FLAG_ONGOING_EVENT) ORs both into each built notification, while calling it
     * with no arguments stores an empty array that adds nothing.
     */
    public NotifyCreator setFlags(int... flags) {
        this.flags = flags;
        return this;
    }
}
