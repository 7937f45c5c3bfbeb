package miui.mihome.resourcebrowser.util;

/**
 * Follows a ringtone preview: start, progress (position and length in ms) and stop.
 */
public interface PreviewProgressListener {
    void onPlaybackStarted();

    void onPlaybackStopped();

    void onProgress(int position, int duration);
}
