/*
 * Process-wide coordinator for theme imports, created lazily as a singleton from a theme resource
 * context built around an empty Intent. It gives the base handler a theme controller, an
 * ImportSettings record, a theme resource manager and an ordered task list that puts the
 * data-folder task and the sdcard task ahead of the inherited tasks. Single files come in through
 * importFile, which moves the file into the download folder, queues it on the sdcard task and
 * starts an ImportAsyncTask. Failures appear as toasts posted to the main thread.
 */
package com.android.thememanager.importing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.miui.home.R;

import java.io.File;
import java.util.List;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.util.ThemeContextHelper;
import miui.mihome.common.FileHelper;
import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ImportAsyncTask;
import miui.mihome.resourcebrowser.util.ImportRecord;
import miui.mihome.resourcebrowser.util.ImportResourceManager;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.mihome.resourcebrowser.util.ResourceImportHandler.ResourceForImport;

public class ThemeImportHandler extends ResourceImportHandler implements ThemeConstants {
    public static String batchImportTag = "BATCH_IMPORTING";
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile ThemeImportHandler instance;
    Context appContext = ResourceBrowserConfig.getInstance().getApplicationContext();
    /**
     * Bound to the main looper, so runnables posted here, such as the failure toasts, run on the
     * UI thread even when they are posted from a background thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    boolean running;
    /**
     * Assigned only in createImportTasks; queueImport dereferences it, so the tasks must be
     * created before anything is queued.
     */
    protected SdcardImportTask sdcardImportTask;

    protected ThemeImportHandler(ResourceContext resourceContext) {
        super(resourceContext);
    }

    public static ThemeImportHandler getInstance() {
        if (instance == null) {
            synchronized (ThemeImportHandler.class) {
                if (instance == null) {
                    Intent intent = new Intent();
                    ResourceContext resourceContext = ResourceHelper.fillResourceContext(
                            ThemeContextHelper.initResourceContext(new ResourceContext(), intent, ResourceBrowserConfig.getInstance().getApplicationContext()),
                            intent, ResourceBrowserConfig.getInstance().getApplicationContext());
                    instance = new ThemeImportHandler(resourceContext);
                }
            }
        }
        return instance;
    }

    public void reload(Context context) {
        ((ThemeImportManager) this.importResourceManager).refresh();
        startImport(true);
    }

    public void queueImport(String downloadPath) {
        ResourceForImport resourceForImport = new ResourceForImport();
        resourceForImport.setDownloadPath(downloadPath);
        this.sdcardImportTask.addResource(resourceForImport);
    }

    public List getImportResources() {
        return this.importResourceManager.getResources();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportHandler
    protected ResourceController createResourceController(ResourceContext resourceContext) {
        return new ThemeImportController(resourceContext);
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportHandler
    protected ImportRecord createImportRecord() {
        return new ImportSettings();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportHandler
    protected List createImportTasks() {
        List tasks = super.createImportTasks();
        this.sdcardImportTask = new SdcardImportTask(this, this.resourceController);
        // Both inserts go to index 0, so the final order is the data task, then the sdcard task,
        // then the inherited tasks.
        tasks.add(0, this.sdcardImportTask);
        tasks.add(0, new DataImportTask(this, this.resourceController));
        return tasks;
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportHandler
    protected ImportResourceManager createImportResourceManager() {
        return new ThemeImportManager(this, this.resourceController);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void finishBatchImport() {
        synchronized (this.importRecord) {
            // A record moves from state 2 to state 3 only if it is tagged as the batch task;
            // listeners are notified in every case, even when nothing changed.
            if (this.importRecord.taskTag == "import_batch_task_tag" && this.importRecord.importState == 2) {
                this.importRecord.importState = 3;
            }
        }
        notifyImportStateChanged();
    }

    public int getBatchCount() {
        // The cast relies on createImportRecord having supplied an ImportSettings.
        return ((ImportSettings) this.importRecord).batchCount;
    }

    public void importFile(Context context, String path) {
        Resource resource = new Resource();
        resource.setDownloadPath(path);
        // A path that is already importing, and a handler that cannot start a new import, both
        // lead to the same "another import running" toast.
        if (!isImporting(resource, null)) {
            if (canStartImport(false)) {
                String downloadFolder = this.resourceContext.getDownloadFolder();
                // The download folder is joined by plain concatenation, so its value must end with
                // a separator.
                String targetPath = downloadFolder + FileHelper.getFileName(path);
                // renameTo moves the file rather than copying it, and it can fail, for example
                // across file systems; on failure the source stays in place and only a toast is
                // shown.
                if (!new File(path).renameTo(new File(targetPath))) {
                    this.mHandler.post(new ImportFailToast(this, FileHelper.getFileName(path)));
                    return;
                }
                queueImport(targetPath);
                new ImportAsyncTask(this).execute();
                return;
            }
            Toast.makeText(context, context.getString(R.string.theme_another_import_running), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, context.getString(R.string.theme_another_import_running), Toast.LENGTH_SHORT).show();
    }

    @Override // miui.mihome.resourcebrowser.util.ResourceImportHandler
    protected void onImportFail(Resource resource) {
        String fileName = ResourceHelper.getFileName(resource.getDownloadPath());
        this.mHandler.post(new ImportFailToast(this, fileName));
        super.onImportFail(resource);
    }

    public void updateResource(Resource resource) {
        ((ThemeImportManager) this.importResourceManager).refreshResource(resource);
    }
}
