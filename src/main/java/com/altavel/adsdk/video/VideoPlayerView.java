/*
 * Plays one ad video on a SurfaceView through a MediaPlayer and reports each stage to the
 * registered listeners. playAd builds the player and prepares it asynchronously. Once prepared,
 * the player applies the stored volume, starts, notifies play and begins a one-second progress
 * tick on the handler, which completion, error and stopAd cancel. The prepared flag gates start,
 * pause, resume and volume changes, so calls made before preparation are ignored, or only stored
 * in the case of volume. Surface callbacks attach and detach the player's display as the view's
 * surface comes and goes.
 */
package com.altavel.adsdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.altavel.adsdk.utils.SDKLog;

import java.util.ArrayList;

/**
 * A view over MediaPlayer that plays an ad's video and tells its listeners.
 */
public class VideoPlayerView extends SurfaceView implements Player, SurfaceHolder.Callback {
    private final ArrayList<VideoPlayerListener> callbacks = new ArrayList<VideoPlayerListener>();
    /**
     * Bound to the looper of the thread that builds the view, so progress ticks and the deferred
     * error run on that thread.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Set only when preparation finishes and cleared by stopAd; it keeps start, pause and resume
     * from touching a player that is not ready.
     */
    private boolean prepared;
    /**
     * Kept here so a mute chosen before preparation is applied when playback starts.
     */
    private float volume = 1f;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Integer division truncates, so 61500 ms is reported as 61.
                int position = mediaPlayer.getCurrentPosition() / 1000;
                int duration = mediaPlayer.getDuration() / 1000;
                for (VideoPlayerListener l : callbacks) {
                    l.onVideoProgress(VideoPlayerView.this, position, duration);
                }
            }
            // Reposts itself even while paused, so ticks keep running, silently, until
            // removeCallbacks stops them.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void addCallback(VideoPlayerListener listener) {
        callbacks.add(listener);
    }

    /**
     * Plays a file path or url; an error reaches the listeners after they are added.
     */
    public void playAd(String pathOrUrl) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before start so that a listener calling pause from onVideoPlay is not
                // ignored.
                prepared = true;
                mp.setVolume(volume, volume);
                mp.start();
                for (VideoPlayerListener l : callbacks) {
                    l.onVideoPlay(VideoPlayerView.this);
                }
                // The first progress report comes one second after play begins.
                handler.postDelayed(progress, 1000);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                for (VideoPlayerListener l : callbacks) {
                    l.onVideoComplete(VideoPlayerView.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error();
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion after it.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(pathOrUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            SDKLog.e("VideoPlayerView", "playAd:" + e);
            // Posted rather than called, so it runs after playAd returns and reaches listeners
            // added after the call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    error();
                }
            });
        }
    }

    private void error() {
        handler.removeCallbacks(progress);
        for (VideoPlayerListener l : callbacks) {
            l.onVideoError(this);
        }
    }

    @Override
    public void start() {
        // Does nothing before preparation. When prepared it starts the player and queues a
        // progress tick.
        if (prepared) {
            mediaPlayer.start();
            handler.postDelayed(progress, 1000);
        }
    }

    @Override
    public void pause() {
        // Listeners hear onVideoPause only when playback actually stops, not when the video is
        // already paused.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            for (VideoPlayerListener l : callbacks) {
                l.onVideoPause(this);
            }
        }
    }

    @Override
    public void resume() {
        // Resuming a video that is already playing does not notify the listeners.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            for (VideoPlayerListener l : callbacks) {
                l.onVideoResume(this);
            }
        }
    }

    /**
     * Removes the ticks first. With no player, a second call only removes the callbacks again.
     */
    public void stopAd() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    /** Mutes the video. */
    public void setMute() {
        setVolume(0f);
    }

    /** Plays the video at the system's volume. */
    public void setSysMute() {
        setVolume(1f);
    }

    private void setVolume(float volume) {
        this.volume = volume;
        if (prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
        for (VideoPlayerListener l : callbacks) {
            // Listeners get 0 for mute and 100 for full volume, even before the video is prepared.
            l.onVideoVolumeChanged(this, (int) (volume * 100));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only if a player already exists when the surface appears.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the display so the player stops drawing into a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }
}
