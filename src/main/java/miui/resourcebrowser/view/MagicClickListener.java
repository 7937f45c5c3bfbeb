/*
 * Handles a tap on the extra button: it disables the button briefly, then starts the view's reload
 * of the resource details.
 */
package miui.resourcebrowser.view;

import android.view.View;

/**
 * The extra button: reloads the resource's details.
 */
class MagicClickListener implements View.OnClickListener {
    final ResourceOperationView owner;

    MagicClickListener(ResourceOperationView view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        owner.disableBriefly(view);
        owner.loadDetails();
    }
}
