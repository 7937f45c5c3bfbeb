package miui.mihome.resourcebrowser.browse;

import android.view.View;
import android.widget.ImageView;

/**
 * A tapped preview opens the previews full screen, growing the tapped image into place.
 */
class PreviewClickListener implements View.OnClickListener {
    final ResourceDetailActivity owner;

    PreviewClickListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {
            owner.coverView.setImageDrawable(((ImageView) view).getDrawable());
        }
        owner.enterFullscreen();
        owner.playShowAnimation();
    }
}
