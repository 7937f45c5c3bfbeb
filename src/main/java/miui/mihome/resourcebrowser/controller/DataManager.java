/*
 * Base for resource sources that keeps change listeners and tells each of them about updated
 * resources. Subclasses call notifyUpdated after changing resources, and listeners come and go
 * through addListener and removeListener, which share one lock with the copy taken there.
 */
package miui.mihome.resourcebrowser.controller;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Source of resources for one context, with listeners told of changes.
 */
public abstract class DataManager {
    protected final ResourceContext mContext;
    private final List<DataChangeListener> mListeners = new ArrayList<>();

    protected DataManager(ResourceContext context) {
        mContext = context;
    }

    public synchronized void addListener(DataChangeListener listener) {
        // A listener equal to one already registered is ignored, so it is told once per update.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(DataChangeListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyUpdated(Resource... resources) {
        List<DataChangeListener> listeners;
        synchronized (this) {
            // Callbacks run on a copy taken under the lock but are made outside it, so a listener
            // may add or remove listeners while being told.
            listeners = new ArrayList<>(mListeners);
        }
        for (DataChangeListener l : listeners) {
            l.onResourcesUpdated(resources);
        }
    }
}
