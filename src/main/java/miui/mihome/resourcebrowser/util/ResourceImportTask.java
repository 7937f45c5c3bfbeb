/*
 * Base for an import job that copies and then installs its resources, reporting its state to
 * ResourceImportHandler under its task name. execute runs onStart, then the copy phase if enabled,
 * then the install phase if enabled, and finally reports state 0. The install phase holds the
 * handler's wake lock. Subclasses supply getTaskName and fill in doCopy and doInstall.
 */
package miui.mihome.resourcebrowser.util;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;

public abstract class ResourceImportTask
{

    final ResourceImportHandler handler;
    protected List resources;
    ResourceController controller;
    String taskName;

    public ResourceImportTask(ResourceImportHandler resourceimporthandler, ResourceController resourcecontroller)
    {
        handler = resourceimporthandler;
        resources = new ArrayList();
        controller = resourcecontroller;
        // getTaskName is called from the constructor, so a subclass override runs before that
        // subclass's own fields are set.
        taskName = getTaskName();
    }

    public void addResource(ResourceImportHandler.ResourceForImport resourceforimport)
    {
        // Duplicates, judged by equals, are skipped; the add itself runs under the list's lock.
        if(!isAdded(resourceforimport))
            synchronized(resources)
            {
                resources.add(resourceforimport);
            }
    }

    protected void beginInstall()
    {
        handler.mWakeLock.acquire();
        handler.setImportState(taskName, 2);
    }

    protected boolean isCopyEnabled()
    {
        return true;
    }

    protected boolean isInstallEnabled()
    {
        return true;
    }

    protected void doCopy()
    {
    }

    protected void doInstall()
    {
    }

    protected void endInstall()
    {
        // Checking isHeld avoids releasing a wake lock that is no longer held.
        if(handler.mWakeLock.isHeld())
            handler.mWakeLock.release();
    }

    /**
     * States are reported in order: 1 at copy start, 2 at install start, 0 at the end. A disabled
     * phase reports no state of its own.
     */
    public void execute()
    {
        onStart();
        if(isCopyEnabled())
        {
            reportCopyStart();
            doCopy();
            onCopyDone();
        }
        if(isInstallEnabled())
        {
            beginInstall();
            doInstall();
            endInstall();
        }
        reportIdle();
    }

    public boolean isAdded(Resource resource)
    {
        return containsResource(resource);
    }

    protected void onCopyDone()
    {
    }

    protected void onStart()
    {
    }

    protected void reportCopyStart()
    {
        handler.setImportState(taskName, 1);
    }

    protected void reportIdle()
    {
        handler.setImportState(taskName, 0);
    }

    protected abstract String getTaskName();

    public List getResources()
    {
        return resources;
    }

    public boolean containsResource(Resource resource)
    {
        return resources.contains(resource);
    }
}
