package com.altavel.adsdk.video;

public interface VideoPlayerListener {
    void onVideoPlay(Player player);

    /** Position and duration in seconds, once a second while playing. */
    void onVideoProgress(Player player, int currentPosition, int duration);

    void onVideoPause(Player player);

    void onVideoResume(Player player);

    void onVideoVolumeChanged(Player player, int volume);

    void onVideoClick(Player player);

    void onVideoComplete(Player player);

    void onVideoError(Player player);
}
