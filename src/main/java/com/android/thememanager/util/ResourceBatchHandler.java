package com.android.thememanager.util;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.browse.ResourceAdapter;
import miui.mihome.resourcebrowser.util.ListBatchOperationHandler;

/**
 * Batch handler of the theme sound lists (ringtones, notification and alarm sounds): a tap plays
 * the sound (see ListBatchOperationHandler).
 */
public class ResourceBatchHandler extends ListBatchOperationHandler {
    private final long mResourceType;

    public ResourceBatchHandler(BaseResourceFragment fragment, ResourceAdapter adapter, ResourceContext context,
            long resourceType) {
        super(fragment, adapter, context);
        mResourceType = resourceType;
    }

    /** The sound type the list shows. */
    public long getResourceType() {
        return mResourceType;
    }
}
