/*
 * Imports theme packages left in /data/media/theme. The copy phase collects every .mtz file there
 * into the shared resources list, and the install phase passes them one at a time to the handler's
 * resource importer. Copying runs only while the app has data access, the folder exists and no
 * .import entry is present. Both the empty-copy path and endInstall reset the folder's
 * permissions.
 */
package com.android.thememanager.importing;

import com.miui.home.resourcebrowser.util.FileUtils;

import java.io.File;
import java.util.ListIterator;

import miui.mihome.common.SystemHelper;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.util.ResourceImportHandler.ResourceForImport;
import miui.mihome.resourcebrowser.util.ResourceImportTask;

public class DataImportTask extends ResourceImportTask {
    final ThemeImportHandler importHandler;

    public DataImportTask(ThemeImportHandler themeImportHandler, ResourceController resourceController) {
        super(themeImportHandler, resourceController);
        this.importHandler = themeImportHandler;
    }

    private void setImportDirPermission() {
        // getParentFile of the .import path is /data/media/theme itself, so the mode is applied to
        // that folder, not to the marker entry.
        FileUtils.setPermissions(new File("/data/media/theme/.import").getParentFile(), 508, -1, -1);
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected String getTaskName() {
        return "import_data_task_tag";
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected boolean isCopyEnabled() {
        return SystemHelper.hasDataAccess() && new File("/data/media/theme/").exists() && !new File("/data/media/theme/.import").exists();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected void doCopy() {
        for (File file : new File("/data/media/theme/").listFiles()) {
            if (!file.isDirectory() && file.getName().endsWith(".mtz")) {
                ResourceForImport resourceForImport = new ResourceForImport();
                resourceForImport.setDownloadPath(file.getAbsolutePath());
                // A file the handler already reports as importing is left out, so a package is not
                // queued twice.
                if (!this.importHandler.isImporting(resourceForImport, null)) {
                    this.resources.add(resourceForImport);
                }
            }
        }
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected void onCopyDone() {
        // With nothing collected, isInstallEnabled returns false, so the permission reset is done
        // here as well.
        if (this.resources.isEmpty()) {
            setImportDirPermission();
        }
        super.onCopyDone();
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
            this.importHandler.onImportStart(resourceForImport);
            if (this.importHandler.resourceController.getResourceImporter().importResource(resourceForImport)) {
                this.importHandler.onImportSuccess(resourceForImport);
            } else {
                this.importHandler.onImportFail(resourceForImport);
            }
            // Each entry is removed after its attempt, whether it succeeded or failed, so the list
            // is empty once the loop ends.
            listIterator.remove();
        }
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportTask
    protected void endInstall() {
        setImportDirPermission();
        super.endInstall();
    }
}
