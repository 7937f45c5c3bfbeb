package com.miui.home.resourcebrowser;

/**
 * Told when a BatchMediaPlayer starts an entry and when it stops.
 */
public interface PlaybackCallback {
    void onPlay(String path, int index, int count);

    void onStop(boolean stopManually);
}
