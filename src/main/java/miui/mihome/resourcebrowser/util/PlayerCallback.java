package miui.mihome.resourcebrowser.util;

/**
 * Preview player events. In PreviewPlayerCallback, onPlaybackStopped's flag adds a no-network
 * toast.
 */
public interface PlayerCallback
{

    public abstract void onPlaybackStopped(boolean flag);

    public abstract void play(String s, int i, int j);
}
