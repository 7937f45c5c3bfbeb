package com.miui.home.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the app info of the current default home app, where the user can clear it as default.
 */
class ClearHomeClickListener implements View.OnClickListener {
    private final LockHomeKeyActivity mActivity;

    ClearHomeClickListener(LockHomeKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        HomeEntry preferred = mActivity.preferredHomeEntry;
        if (preferred == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", preferred.componentName.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
