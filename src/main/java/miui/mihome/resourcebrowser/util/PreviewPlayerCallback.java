/*
 * Player callback for RingtonePreviewer. It starts progress polling when playback begins and
 * resets the previewer when playback stops.
 */
package miui.mihome.resourcebrowser.util;

import android.widget.Toast;

import com.miui.home.R;

class PreviewPlayerCallback
    implements PlayerCallback
{

    final RingtonePreviewer owner;

    PreviewPlayerCallback(RingtonePreviewer ringtonepreviewer)
    {
        super();
        owner = ringtonepreviewer;
    }

    @Override
    public void onPlaybackStopped(boolean failed)
    {
        // Resets the previewer, turns the playing icon back to its ready image and tells the
        // listener. failed true adds a no-network toast.
        owner.playing = false;
        // Clearing currentResource lets canPreview accept that resource again.
        owner.currentResource = null;
        if(owner.playingView != null)
            owner.playingView.setImageResource(R.drawable.ringtone_ready);
        owner.playingView = null;
        if(owner.progressListener != null)
            owner.progressListener.onPlaybackStopped();
        if(failed)
            Toast.makeText(owner.mActivity, R.string.online_no_network, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void play(String path, int index, int count)
    {
        if(owner.progressListener != null)
        {
            owner.progressListener.onPlaybackStarted();
            // Polling starts only when a listener exists. PreviewProgressHandler then reschedules
            // itself every 50 ms while the player plays.
            owner.mHandler.sendEmptyMessageDelayed(0, 50L);
        }
    }
}
