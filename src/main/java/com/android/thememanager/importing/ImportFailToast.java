/*
 * A Runnable that shows a short toast naming a file whose import failed; the handler posts it to a
 * main-looper Handler so the toast is created on the UI thread.
 */
package com.android.thememanager.importing;

import android.widget.Toast;

import com.miui.home.R;

class ImportFailToast implements Runnable {
    final String fileName;
    final ThemeImportHandler importHandler;

    ImportFailToast(ThemeImportHandler themeImportHandler, String fileName) {
        this.importHandler = themeImportHandler;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        Toast.makeText(this.importHandler.appContext, this.importHandler.appContext.getString(R.string.theme_import_fail, this.fileName), Toast.LENGTH_SHORT).show();
    }
}
