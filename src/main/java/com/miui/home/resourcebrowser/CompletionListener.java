package com.miui.home.resourcebrowser;

import android.media.MediaPlayer;

/**
 * When an entry ends, the next one is started from the player's handler.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final BatchMediaPlayer owner;

    CompletionListener(BatchMediaPlayer player) {
        owner = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.handler.post(owner.playNextRunnable);
    }
}
