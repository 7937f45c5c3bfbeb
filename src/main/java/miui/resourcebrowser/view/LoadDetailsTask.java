/*
 * Refreshes the button bar in the background: it queries the handler's product state off the main
 * thread, then on the main thread records whether the resource is bought and redraws.
 */
package miui.resourcebrowser.view;

import android.os.AsyncTask;

/**
 * Reloads the state of the shown resource in the background, then redraws the bar.
 */
class LoadDetailsTask extends AsyncTask<Void, Void, ResourceOperationHandler.ProductState> {
    final ResourceOperationView owner;

    LoadDetailsTask(ResourceOperationView view) {
        owner = view;
    }

    @Override
    protected ResourceOperationHandler.ProductState doInBackground(Void... params) {
        return owner.operationHandler.queryProductState();
    }

    @Override
    protected void onPostExecute(ResourceOperationHandler.ProductState state) {
        // Any state other than HAS_BOUGHT, null included, marks the resource as not bought.
        owner.operationHandler.resource.setProductBought(state == ResourceOperationHandler.ProductState.HAS_BOUGHT);
        owner.updateView();
    }
}
