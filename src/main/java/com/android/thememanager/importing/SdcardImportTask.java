/*
 * Holds import entries queued from outside through ThemeImportHandler.queueImport and installs
 * them in order through the handler's resource importer. It reports copying as disabled, and
 * reports installing as enabled whenever the list is non-empty. containsResource lets callers ask
 * whether a given download path is already queued.
 */
package com.android.thememanager.importing;

import java.io.File;
import java.util.Iterator;
import java.util.ListIterator;

import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ResourceImportHandler.ResourceForImport;
import miui.mihome.resourcebrowser.util.ResourceImportTask;

public class SdcardImportTask extends ResourceImportTask {
    final ThemeImportHandler importHandler;

    public SdcardImportTask(ThemeImportHandler importHandler, ResourceController resourceController) {
        super(importHandler, resourceController);
        this.importHandler = importHandler;
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    public void addResource(ResourceForImport resourceForImport) {
        super.addResource(resourceForImport);
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected String getTaskName() {
        return "import_sdcard_task_tag";
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected boolean isCopyEnabled() {
        return false;
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected boolean isInstallEnabled() {
        return !this.resources.isEmpty();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected void doInstall() {
        ListIterator listIterator = this.resources.listIterator();
        while (listIterator.hasNext()) {
            ResourceForImport resourceForImport = (ResourceForImport) listIterator.next();
            // A queued file that no longer exists gets no start, success or failure callback, yet
            // it is still removed below.
            if (new File(resourceForImport.getDownloadPath()).exists()) {
                this.importHandler.onImportStart(resourceForImport);
                if (this.importHandler.resourceController.getResourceImporter().importResource(resourceForImport)) {
                    this.importHandler.onImportSuccess(resourceForImport);
                } else {
                    this.importHandler.onImportFail(resourceForImport);
                }
            }
            // Removing after every entry drains the list, so isInstallEnabled becomes false once
            // the run completes.
            listIterator.remove();
        }
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected void onStart() {
        super.onStart();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    public boolean containsResource(Resource resource) {
        boolean found;
        // Holds the list's monitor for the whole scan; matching uses the exact download path
        // string, so two different strings for the same file do not match.
        synchronized (this.resources) {
            Iterator iterator = this.resources.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                } else if (((ResourceForImport) iterator.next()).getDownloadPath().equals(resource.getDownloadPath())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
