package miui.mihome.resourcebrowser.util;

/**
 * Preview player events. In PreviewPlayerCallback, onPlaybackStopped's failed flag adds a
 * no-network toast.
 */
public interface PlayerCallback
{

    public abstract void onPlaybackStopped(boolean failed);

    public abstract void play(String path, int index, int count);
}
