package com.miui.home.main;

/**
 * Tries once more to open the preferred home app, and closes the screen when that works.
 */
class DeferredStartRunnable implements Runnable {
    private final LockHomeKeyActivity mActivity;

    DeferredStartRunnable(LockHomeKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (LockHomeKeyActivity.launchPreferredHome(mActivity)) {
            mActivity.finish();
        }
    }
}
