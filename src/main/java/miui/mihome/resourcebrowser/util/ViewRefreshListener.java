/*
 * Redraws every view that RingtoneViewUpdater tracks when preview playback starts or stops.
 */
package miui.mihome.resourcebrowser.util;

import android.view.View;

import java.util.List;

class ViewRefreshListener
    implements PreviewProgressListener
{

    final RingtoneViewUpdater owner;

    ViewRefreshListener(RingtoneViewUpdater updater)
    {
        super();
        owner = updater;
    }

    @Override
    public void onPlaybackStarted()
    {
        for(View view : (List<View>)owner.views)
            owner.refreshView(view);
    }

    @Override
    public void onPlaybackStopped()
    {
        for(View view : (List<View>)owner.views)
            owner.refreshView(view);
    }

    @Override
    public void onProgress(int position, int duration)
    {
    }
}
