/*
 * Plays a resource's media files as a preview and tracks which resource is playing. play builds
 * the BatchMediaPlayer on first use and gives it the resource's media paths. PreviewPlayerCallback
 * resets the state and icon when playback stops, and PreviewProgressHandler sends progress to the
 * listener.
 */
package miui.mihome.resourcebrowser.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.List;

import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

public class RingtonePreviewer
{

    Activity mActivity;
    Handler mHandler;
    BatchMediaPlayer player;
    protected ImageView playingView;
    PreviewProgressListener progressListener;
    private boolean enabled;
    boolean playing;
    Resource currentResource;

    public RingtonePreviewer(Activity activity, boolean enabled)
    {
        mHandler = new PreviewProgressHandler(this);
        mActivity = activity;
        this.enabled = enabled;
    }

    private void initPlayer()
    {
        player = new BatchMediaPlayer(mActivity);
        player.setCallback(new PreviewPlayerCallback(this));
    }

    public boolean canPreview(Resource resource)
    {
        // False for the resource already loaded and for any resource without a meta path.
        return resource != currentResource && !TextUtils.isEmpty((new ResourceDataModel(resource)).getMetaPath());
    }

    protected List getMediaList(Resource resource)
    {
        return ResourceHelper.getMediaPaths(mActivity, resource);
    }

    public boolean isPlaying()
    {
        return playing;
    }

    public boolean isPlayerActive()
    {
        // player stays null until the first play. playing is checked first, so the call returns
        // false before touching a player that does not exist.
        return isPlaying() && player.isPlaying();
    }

    public void play(Resource resource)
    {
        // Set before playback starts, so canPreview rejects this resource at once.
        currentResource = resource;
        if(player == null)
            initPlayer();
        player.setPlaylist(getMediaList(resource));
        player.start();
        playing = true;
    }

    public void setProgressListener(PreviewProgressListener previewprogresslistener)
    {
        progressListener = previewprogresslistener;
    }

    public void stopPlayback()
    {
        if(player != null)
            player.stop();
        // State is cleared here directly instead of waiting for the player callback.
        currentResource = null;
        playing = false;
    }
}
