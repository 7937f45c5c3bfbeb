package miui.resourcebrowser.view;

import android.view.View;

/**
 * The download button: buys a resource not bought yet, downloads (or updates) it otherwise.
 */
class DownloadClickListener implements View.OnClickListener {
    final ResourceOperationView owner;

    DownloadClickListener(ResourceOperationView view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        owner.disableBriefly(view);
        if (view.getTag() == ResourceOperationView.State.BUY) {
            owner.buy();
        } else {
            owner.download();
        }
    }
}
