package com.miui.home.resourcebrowser;

/**
 * Moves the player on to its next entry.
 */
class PlayNextRunnable implements Runnable {
    final BatchMediaPlayer owner;

    PlayNextRunnable(BatchMediaPlayer player) {
        owner = player;
    }

    @Override
    public void run() {
        owner.playNext();
    }
}
