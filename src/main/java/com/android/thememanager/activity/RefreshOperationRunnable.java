package com.android.thememanager.activity;

/**
 * Brings the batch import menu item up to date with the import state.
 */
class RefreshOperationRunnable implements Runnable {
    final ThemeBatchImportActivity owner;

    RefreshOperationRunnable(ThemeBatchImportActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.refreshOperationItem();
    }
}
