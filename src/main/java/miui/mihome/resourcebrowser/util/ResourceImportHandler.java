package miui.mihome.resourcebrowser.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ImportCallback;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.ApplicationContextProvider;

/**
 * Runs the import tasks of one resource context (resources copied in and installed into the local
 * store) on a worker thread, one run at a time, and tells its listeners how each resource fares.
 */
public class ResourceImportHandler {
    /** A resource handed to an import task: its file is in downloadPath. */
    public static class ResourceForImport extends Resource {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ResourceForImport)) {
                return false;
            }
            String path = getDownloadPath();
            return path != null && path.equals(((ResourceForImport) o).getDownloadPath());
        }

        @Override
        public int hashCode() {
            String path = getDownloadPath();
            return path == null ? 0 : path.hashCode();
        }
    }

    private static final Map<String, ResourceImportHandler> sInstances = new HashMap<>();

    protected final ResourceContext resourceContext;
    public final ResourceController resourceController;
    protected final ImportRecord importRecord;
    protected final ImportResourceManager importResourceManager;
    PowerManager.WakeLock mWakeLock;
    private final List mImportTasks;
    private final List<ResourceImportListener> mListeners = new ArrayList<>();
    private final List<ImportCallback> mCallbacks = new ArrayList<>();
    private final Map<String, Integer> mTaskStates = new HashMap<>();
    private int mOpenCount;
    private int mRegisterCount;
    private int mRunningTaskCount;

    protected ResourceImportHandler(ResourceContext context) {
        resourceContext = context;
        resourceController = createResourceController(context);
        importRecord = createImportRecord();
        mImportTasks = createImportTasks();
        importResourceManager = createImportResourceManager();
        Context app = ApplicationContextProvider.getContext();
        if (app != null) {
            PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "resourcebrowser:import");
            mWakeLock.setReferenceCounted(false);
        }
    }

    /** One handler per resource code. */
    public static synchronized ResourceImportHandler getInstance(ResourceContext context) {
        String key = context.getResourceCode();
        ResourceImportHandler handler = sInstances.get(key);
        if (handler == null) {
            handler = new ResourceImportHandler(context);
            sInstances.put(key, handler);
        }
        return handler;
    }

    protected ResourceController createResourceController(ResourceContext context) {
        return new ResourceController(context);
    }

    protected ImportRecord createImportRecord() {
        return new ImportRecord();
    }

    /** The tasks run in list order on each import. */
    protected List createImportTasks() {
        return new ArrayList();
    }

    protected ImportResourceManager createImportResourceManager() {
        return new ImportResourceManager(this, resourceController);
    }

    List getImportTasks() {
        return mImportTasks;
    }

    public synchronized void open() {
        mOpenCount++;
    }

    public synchronized void close() {
        if (mOpenCount > 0) {
            mOpenCount--;
        }
    }

    public synchronized void register() {
        mRegisterCount++;
    }

    public synchronized void unregister() {
        if (mRegisterCount > 0) {
            mRegisterCount--;
        }
    }

    public synchronized void addListener(ResourceImportListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(ResourceImportListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void addListener(ImportCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void removeListener(ImportCallback callback) {
        mCallbacks.remove(callback);
    }

    public synchronized int getRunningTaskCount() {
        return mRunningTaskCount;
    }

    /** True when a task holds resources not imported yet. */
    public boolean hasUnimportedResources() {
        for (Object task : mImportTasks) {
            if (!((ResourceImportTask) task).getResources().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** True when any task holds this resource, or the given task when one is named. */
    public boolean isImporting(Resource resource, ResourceImportTask task) {
        if (task != null) {
            return task.containsResource(resource);
        }
        for (Object each : mImportTasks) {
            if (((ResourceImportTask) each).containsResource(resource)) {
                return true;
            }
        }
        return false;
    }

    /** A new run may start when none is running; a forced start also waits for none. */
    public synchronized boolean canStartImport(boolean force) {
        return mRunningTaskCount == 0;
    }

    /**
     * Runs every task once on a worker thread. Does nothing while a run is going on.
     */
    public void startImport(boolean force) {
        if (canStartImport(force)) {
            new Thread(() -> runImport(force), "ResourceImport").start();
        }
    }

    /**
     * Runs every task once, in order, on the calling thread; false when another run is going on.
     * The listeners hear that the handler is idle at the end.
     */
    public boolean runImport(boolean force) {
        synchronized (this) {
            if (!canStartImport(force)) {
                return false;
            }
            mRunningTaskCount = mImportTasks.size();
        }
        try {
            for (Object task : new ArrayList(mImportTasks)) {
                try {
                    ((ResourceImportTask) task).execute();
                } finally {
                    synchronized (this) {
                        if (mRunningTaskCount > 0) {
                            mRunningTaskCount--;
                        }
                    }
                }
            }
        } finally {
            synchronized (this) {
                mRunningTaskCount = 0;
            }
        }
        for (ResourceImportListener l : listeners()) {
            l.onImportIdle();
        }
        return true;
    }

    /** The record of the current import: task, state and what the subclass keeps in it. */
    public ImportRecord getImportRecord() {
        return importRecord;
    }

    public String getTag() {
        synchronized (importRecord) {
            return importRecord.taskTag;
        }
    }

    public int getState() {
        synchronized (importRecord) {
            return importRecord.importState;
        }
    }

    /** Records the state of the named task (0 idle, 1 copying, 2 installing) and says so. */
    public void setImportState(String taskName, int state) {
        synchronized (importRecord) {
            mTaskStates.put(taskName, state);
            importRecord.taskTag = taskName;
            importRecord.importState = state;
        }
        notifyImportStateChanged();
    }

    protected void notifyImportStateChanged() {
        for (ImportCallback cb : callbacks()) {
            cb.onImportChanged();
        }
    }

    public void onImportStart(Resource resource) {
        for (ResourceImportListener l : listeners()) {
            l.onImportStarted(importRecord, resource);
        }
        for (ImportCallback cb : callbacks()) {
            if (cb instanceof ImportListener) {
                ((ImportListener) cb).onImportStart(importRecord, resource);
            }
        }
    }

    public void onImportSuccess(Resource resource) {
        for (ResourceImportListener l : listeners()) {
            l.onImportCompleted(importRecord, resource);
        }
        for (ImportCallback cb : callbacks()) {
            if (cb instanceof ImportListener) {
                ((ImportListener) cb).onImportSuccess(importRecord, resource);
            }
        }
    }

    protected void onImportFail(Resource resource) {
        for (ResourceImportListener l : listeners()) {
            l.onImportFailed(importRecord, resource);
        }
        for (ImportCallback cb : callbacks()) {
            if (cb instanceof ImportListener) {
                ((ImportListener) cb).onImportFailed(importRecord, resource);
            }
        }
    }

    private synchronized List<ResourceImportListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    private synchronized List<ImportCallback> callbacks() {
        return new ArrayList<>(mCallbacks);
    }
}
