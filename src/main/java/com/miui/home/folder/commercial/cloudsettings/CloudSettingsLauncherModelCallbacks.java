/*
 * Starts a cloud settings fetch each time the launcher model finishes loading, whatever parts
 * completed.
 */
package com.miui.home.folder.commercial.cloudsettings;

import com.miui.home.model.api.Callbacks;

public class CloudSettingsLauncherModelCallbacks implements Callbacks {

    @Override
    public void finishLoading(boolean workspaceLoadComplete, boolean allAppsLoadComplete) {
        CloudSettingsController.getInstance().requestCloudSettingsInfo();
    }
}
