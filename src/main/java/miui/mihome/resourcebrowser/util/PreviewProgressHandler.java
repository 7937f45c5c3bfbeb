/*
 * Polls the previewer's player every 50 ms and reports position and duration to the progress
 * listener.
 */
package miui.mihome.resourcebrowser.util;

import android.os.Handler;
import android.os.Message;

class PreviewProgressHandler extends Handler
{

    final RingtonePreviewer owner;

    PreviewProgressHandler(RingtonePreviewer ringtonepreviewer)
    {
        super();
        owner = ringtonepreviewer;
    }

    @Override
    public void handleMessage(Message message)
    {
        // The loop ends on its own once the player stops or the player or listener is gone,
        // because no new message is sent.
        if(message.what == 0 && owner.player != null && owner.progressListener != null && owner.player.isPlaying())
        {
            owner.progressListener.onProgress(owner.player.getCurrentPosition(), owner.player.getDuration());
            owner.mHandler.sendEmptyMessageDelayed(0, 50L);
        }
    }
}
