package com.miui.home.resourcebrowser;

import android.media.MediaPlayer;

/**
 * Plays an entry as soon as it is prepared.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
    final BatchMediaPlayer owner;

    PreparedListener(BatchMediaPlayer player) {
        owner = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.playCurrent();
    }
}
