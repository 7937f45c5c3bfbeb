/*
 * Feeds the base adapter from a single paged load task whose loadAll reads the import handler's
 * list of waiting resources in one go.
 */
package com.android.thememanager.activity;

import java.util.ArrayList;
import java.util.List;

import com.android.thememanager.importing.ThemeImportHandler;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.browse.ResourceAdapter;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.widget.PagedLoadTask;

/**
 * The list of the batch import screen: the theme files waiting to be imported.
 */
class ImportResourceAdapter extends ResourceAdapter {
    /** Reads the waiting files from the import handler. */
    private static class ImportList extends PagedLoadTask {
        ImportList(ImportResourceAdapter adapter) {
            super(adapter);
        }

        @Override
        protected Resource[] loadAll() {
            List resources = ThemeImportHandler.getInstance().getImportResources();
            // The list is raw, so it is copied into a typed array; an element that is not a
            // Resource would throw ArrayStoreException here.
            return (Resource[]) resources.toArray(new Resource[0]);
        }

        @Override
        protected int getMode() {
            return 0;
        }
    }

    ImportResourceAdapter(ThemeBatchImportActivity host, ResourceContext resourceContext) {
        super(host, resourceContext);
    }

    @Override
    protected List createAdapters() {
        List tasks = new ArrayList();
        ImportList task = new ImportList(this);
        // The base adapter's observer is attached before the task is returned to it.
        task.setObserver(getTaskObserver());
        tasks.add(task);
        return tasks;
    }
}
