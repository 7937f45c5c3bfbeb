package miui.mihome.resourcebrowser.controller;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Told when a data manager has changed resources.
 */
public interface DataChangeListener {
    void onResourcesUpdated(Resource... resources);
}
