/*
 * Forwards a long press to the owning handler's onItemLongClick, whose result tells Android
 * whether the press was consumed.
 */
package miui.mihome.resourcebrowser.util;

import android.view.View;

/**
 * A long-pressed list item starts edit mode.
 */
class BatchItemLongClickListener implements View.OnLongClickListener {
    final BatchOperationHandler owner;

    BatchItemLongClickListener(BatchOperationHandler handler) {
        owner = handler;
    }

    @Override
    public boolean onLongClick(View view) {
        return owner.onItemLongClick(view);
    }
}
