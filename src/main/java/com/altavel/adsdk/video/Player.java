package com.altavel.adsdk.video;

/**
 * The player that a VideoPlayerListener hears from.
 */
public interface Player {
    void start();

    void pause();

    void resume();
}
