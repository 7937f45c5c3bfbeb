/*
 * Extends the batch handler so each bound list item also gets its play state from a
 * RingtoneViewUpdater sharing one RingtonePreviewer. A tap outside edit mode toggles playback and
 * records the selection before the list redraws. Edit-mode taps, and taps on items with no
 * resource, fall back to the base handling, and pausing stops any playback.
 */
package miui.mihome.resourcebrowser.util;

import android.util.Pair;
import android.view.View;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.browse.ResourceAdapter;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Batch handler of ringtone lists: outside edit mode a tap plays the ringtone (or stops it when it
 * is playing) and makes it the picker's choice; each item's icon shows whether it plays.
 */
public class ListBatchOperationHandler extends BatchOperationHandler {
    private final RingtonePreviewer mPreviewer;
    private final RingtoneViewUpdater mViewUpdater;

    public ListBatchOperationHandler(BaseResourceFragment fragment, ResourceAdapter adapter, ResourceContext context) {
        super(fragment, adapter, context);
        mPreviewer = new RingtonePreviewer(mActivity, true);
        mViewUpdater = new RingtoneViewUpdater(mPreviewer);
    }

    @Override
    public void bindItem(View view, Pair pair) {
        super.bindItem(view, pair);
        Resource resource = getResource(pair);
        if (resource != null) {
            mViewUpdater.bind(view, resource);
        }
    }

    @Override
    protected void onItemClick(View view) {
        Pair pair = (Pair) view.getTag();
        Resource resource = getResource(pair);
        if (isInEditMode() || resource == null) {
            super.onItemClick(view);
            return;
        }
        // Read before stopping, so a tap on the ringtone already playing just stops it, while a
        // tap on another one stops the current one and starts the new one when it can be
        // previewed.
        boolean wasPlaying = mPreviewer.isPlaying() && resource == mPreviewer.currentResource;
        mPreviewer.stopPlayback();
        if (!wasPlaying && mPreviewer.canPreview(resource)) {
            mPreviewer.play(resource);
        }
        RingtoneSelector.setSelectedRingtone(resource);
        // Rebinds every item so each icon follows the new playback state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreviewer.stopPlayback();
    }
}
