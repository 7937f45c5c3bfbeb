/*
 * When the dialog button it is attached to is clicked, asks the settings activity to broadcast the
 * one-key locker shortcut, ignoring which button.
 */
package com.miui.home.main;

import android.content.DialogInterface;

class ActivateLockerListener implements DialogInterface.OnClickListener {
    final LockerSettingPreferenceActivity activity;

    ActivateLockerListener(final LockerSettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.createOneKeyLockerShortcut();
    }
}
