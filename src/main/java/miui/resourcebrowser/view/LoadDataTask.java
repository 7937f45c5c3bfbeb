package miui.resourcebrowser.view;

import android.os.AsyncTask;

/**
 * Asks the store whether the resource is bought, then redraws the bar. A store that cannot be
 * reached leaves the resource not bought.
 */
class LoadDataTask extends AsyncTask<Void, Void, ResourceOperationHandler.ProductState> {
    final ResourceOperationHandler owner;

    LoadDataTask(ResourceOperationHandler handler) {
        owner = handler;
    }

    @Override
    protected ResourceOperationHandler.ProductState doInBackground(Void... params) {
        return owner.queryProductState();
    }

    @Override
    protected void onPostExecute(ResourceOperationHandler.ProductState state) {
        owner.resource.setProductBought(state == ResourceOperationHandler.ProductState.HAS_BOUGHT);
        owner.operationView.updateView();
    }
}
