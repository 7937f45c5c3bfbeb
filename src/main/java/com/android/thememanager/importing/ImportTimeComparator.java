/*
 * Orders import entries by the last-modified time of their downloaded files, oldest first.
 */
package com.android.thememanager.importing;

import java.io.File;
import java.util.Comparator;

import miui.mihome.resourcebrowser.util.ResourceImportHandler.ResourceForImport;

class ImportTimeComparator implements Comparator {
    final ThemeImportManager importManager;

    ImportTimeComparator(ThemeImportManager importManager) {
        this.importManager = importManager;
    }

    public int compareModified(ResourceForImport first, ResourceForImport second) {
        // Example: times of 2000 and 1000 give signum(1000) = 1, so the first entry sorts after
        // the second; File.lastModified returns 0 for a missing file, which places that file
        // first.
        return Long.signum(new File(first.getDownloadPath()).lastModified() - new File(second.getDownloadPath()).lastModified());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareModified((ResourceForImport) first, (ResourceForImport) second);
    }
}
