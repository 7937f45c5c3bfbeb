/*
 * Shows a long toast saying the locker cannot be used; openThemeTab posts it through runOnUiThread
 * because it can run on a background thread.
 */
package com.miui.home.main;

import android.widget.Toast;

import com.miui.home.R;

class CannotUseToastRunnable implements Runnable {
    final LockScreenMainActivity activity;

    CannotUseToastRunnable(final LockScreenMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, R.string.locker_cannot_used, Toast.LENGTH_LONG)
                .show();
    }
}
