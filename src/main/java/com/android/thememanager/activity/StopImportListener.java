/*
 * Runs from the confirmation dialog's button.
 */
package com.android.thememanager.activity;

import android.content.DialogInterface;

import com.android.thememanager.importing.ThemeImportHandler;

/**
 * Stops the batch import once the user confirms.
 */
class StopImportListener implements DialogInterface.OnClickListener {
    final ThemeBatchImportActivity owner;

    StopImportListener(ThemeBatchImportActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The batch is finished first, so the menu item refreshed next sees the stopped import.
        ThemeImportHandler.getInstance().finishBatchImport();
        owner.refreshOperationItem();
    }
}
