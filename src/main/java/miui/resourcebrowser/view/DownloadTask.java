/*
 * AsyncTask started by ResourceOperationHandler. onPreExecute may show a loading tip,
 * doInBackground asks the DRM service for the resource's rights off the main thread, and
 * onPostExecute clears the tip and reports any result that did not succeed.
 */
package miui.resourcebrowser.view;

import android.os.AsyncTask;

import com.miui.home.R;

import miui.resourcebrowser.controller.online.AuthorizeResult;
import miui.resourcebrowser.controller.online.DrmService;

/**
 * Gets the rights of a bought resource before its download, showing a tip meanwhile when asked
 * to; a refusal is shown as an error.
 */
class DownloadTask extends AsyncTask<Void, Void, AuthorizeResult> {
    final ResourceOperationHandler owner;
    private final boolean mShowTip;

    DownloadTask(ResourceOperationHandler handler, boolean showTip) {
        owner = handler;
        mShowTip = showTip;
    }

    @Override
    protected void onPreExecute() {
        if (mShowTip) {
            // A duration of 0 keeps the tip up until onPostExecute clears it with -1.
            owner.setTip(0, owner.mContext.getString(R.string.resource_download));
        }
    }

    @Override
    protected AuthorizeResult doInBackground(Void... params) {
        // A resource without a product id asks for no rights, and the null result makes
        // onPostExecute show no error.
        if (owner.resource.getProductId() == null) {
            return null;
        }
        return owner.drmService.acquireRights(owner.resource);
    }

    @Override
    protected void onPostExecute(AuthorizeResult result) {
        if (mShowTip) {
            owner.setTip(-1, null);
        }
        // Only a non-null result whose code is not SUCCEED shows the error, together with the
        // response reason the result carries.
        if (result != null && result.code != DrmService.GettingAuthorizeCode.SUCCEED) {
            owner.showError(R.string.download_failed, result.responseReason);
        }
    }
}
