package miui.mihome.resourcebrowser.browse;

import android.view.View;
import android.widget.ImageView;

/**
 * A tapped full-screen preview shrinks away and the normal detail view comes back.
 */
class FullscreenClickListener implements View.OnClickListener {
    final ResourceDetailActivity owner;

    FullscreenClickListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {
            owner.coverView.setImageDrawable(((ImageView) view).getDrawable());
        }
        owner.playHideAnimation();
    }
}
