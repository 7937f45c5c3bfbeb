package com.android.thememanager.importing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ImportResourceManager;
import miui.mihome.resourcebrowser.util.ResourceImportHandler.ResourceForImport;

/**
 * The batch of theme files (.mtz) found in the theme download folder, oldest first, each queued
 * for import; its size is the batch count of the import handler's record.
 */
public class ThemeImportManager extends ImportResourceManager {
    private final ThemeImportHandler mThemeHandler;
    private final List<ResourceForImport> mBatch = new ArrayList<>();

    public ThemeImportManager(ThemeImportHandler handler, ResourceController controller) {
        super(handler, controller);
        mThemeHandler = handler;
    }

    /** Looks for theme files again and queues the ones found. */
    public synchronized void refresh() {
        mBatch.clear();
        String folder = mController.getResourceContext().getDownloadFolder();
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mtz")) {
                    ResourceForImport resource = new ResourceForImport();
                    resource.setDownloadPath(file.getAbsolutePath());
                    mBatch.add(resource);
                }
            }
        }
        Collections.sort(mBatch, new ImportTimeComparator(this));
        for (ResourceForImport resource : mBatch) {
            mThemeHandler.queueImport(resource.getDownloadPath());
        }
        ((ImportSettings) mThemeHandler.getImportRecord()).batchCount = mBatch.size();
    }

    /** Takes the new fields of a resource of the batch. */
    public synchronized void refreshResource(Resource resource) {
        for (ResourceForImport each : mBatch) {
            if (each.getDownloadPath() != null && each.getDownloadPath().equals(resource.getDownloadPath())) {
                each.updateFrom(resource);
            }
        }
    }

    @Override
    public synchronized List getResources() {
        return new ArrayList<>(mBatch);
    }
}
