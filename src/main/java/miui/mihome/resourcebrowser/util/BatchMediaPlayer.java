package miui.mihome.resourcebrowser.util;

import android.app.Activity;

import com.miui.home.resourcebrowser.PlaybackCallback;

/**
 * The batch media player with the previewer's callback: each started entry is reported through
 * play, each stop through onPlaybackStopped (flagged when it ended on an error).
 */
public class BatchMediaPlayer extends com.miui.home.resourcebrowser.BatchMediaPlayer {
    public BatchMediaPlayer(Activity activity) {
        super(activity);
    }

    public void setCallback(final PlayerCallback callback) {
        setCallback(new PlaybackCallback() {
            @Override
            public void onPlay(String path, int index, int count) {
                callback.play(path, index, count);
            }

            @Override
            public void onStop(boolean stopManually) {
                callback.onPlaybackStopped(hasFailed());
            }
        });
    }
}
