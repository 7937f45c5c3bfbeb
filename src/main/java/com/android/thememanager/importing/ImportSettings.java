/*
 * An import record that also keeps a batch count, read through ThemeImportHandler.getBatchCount.
 */
package com.android.thememanager.importing;

import miui.mihome.resourcebrowser.util.ImportRecord;

public class ImportSettings extends ImportRecord {
    public int batchCount;
}
