package miui.mihome.resourcebrowser.util;

import android.content.DialogInterface;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Deletes the selected resources once the user confirms, then leaves edit mode and reloads the
 * list.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BatchActionModeCallback owner;

    DeleteConfirmListener(BatchActionModeCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BatchOperationHandler handler = owner.handler;
        for (Object o : handler.selected.toArray()) {
            handler.controller.getLocalDataManager().deleteResource((Resource) o);
        }
        handler.exitEditMode();
        handler.adapter.refresh();
    }
}
