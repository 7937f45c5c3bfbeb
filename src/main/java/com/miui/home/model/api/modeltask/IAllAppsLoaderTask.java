/*
 * Marks a model task that loads all apps and can be stopped, plus the callback that receives the
 * loaded list.
 */
package com.miui.home.model.api.modeltask;

import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.IModelUpdateTask;

import java.util.ArrayList;

public interface IAllAppsLoaderTask extends IModelUpdateTask {
    void stopLocked();

    public interface LoaderCallback {
        void bindAllApplications(ArrayList<IAppInfo> apps);
    }
}
