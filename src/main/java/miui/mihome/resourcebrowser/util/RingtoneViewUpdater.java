package miui.mihome.resourcebrowser.util;

import android.view.View;
import android.widget.ImageView;

import com.miui.home.R;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Keeps the play icons of the ringtone list items in step with the previewer: the item playing
 * shows the pause icon, the others the ready icon.
 */
public class RingtoneViewUpdater {
    final List<View> views = new ArrayList<>();
    private final RingtonePreviewer mPreviewer;

    public RingtoneViewUpdater(RingtonePreviewer previewer) {
        mPreviewer = previewer;
        previewer.setProgressListener(new ViewRefreshListener(this));
    }

    /** Follows the list item that shows the resource. */
    public void bind(View view, Resource resource) {
        view.setTag(R.id.thumbnail, resource);
        if (!views.contains(view)) {
            views.add(view);
        }
        refreshView(view);
    }

    void refreshView(View view) {
        View icon = view.findViewById(R.id.thumbnail);
        if (!(icon instanceof ImageView)) {
            return;
        }
        Object resource = view.getTag(R.id.thumbnail);
        boolean playing = mPreviewer.isPlaying() && resource != null && resource == mPreviewer.currentResource;
        ((ImageView) icon).setImageResource(playing ? android.R.drawable.ic_media_pause : R.drawable.ringtone_ready);
    }
}
