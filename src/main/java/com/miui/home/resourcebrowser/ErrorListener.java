package com.miui.home.resourcebrowser;

import android.media.MediaPlayer;

/**
 * A player error ends the playback, marked as failed.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
    final BatchMediaPlayer owner;

    ErrorListener(BatchMediaPlayer player) {
        owner = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        owner.failed = true;
        owner.stop(false);
        return true;
    }
}
