package miui.mihome.resourcebrowser.util;

import android.view.View;

/**
 * A tapped list item: selects it in edit mode, opens it otherwise.
 */
class BatchItemClickListener implements View.OnClickListener {
    final BatchOperationHandler owner;

    BatchItemClickListener(BatchOperationHandler handler) {
        owner = handler;
    }

    @Override
    public void onClick(View view) {
        owner.onItemClick(view);
    }
}
