/*
 * Handles a tap on the delete button: it disables the button briefly, tells the optional listener,
 * has the operation handler delete the resource and redraws the bar.
 */
package miui.resourcebrowser.view;

import android.view.View;

/**
 * The delete button: deletes the stored resource.
 */
class DeleteClickListener implements View.OnClickListener {
    final ResourceOperationView owner;

    DeleteClickListener(ResourceOperationView view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        owner.disableBriefly(view);
        if (owner.operationListener != null) {
            owner.operationListener.onDelete();
        }
        // The handler deletes even when no listener is set, and updateView comes last so the bar
        // shows the state after the delete.
        owner.operationHandler.onDelete();
        owner.updateView();
    }
}
