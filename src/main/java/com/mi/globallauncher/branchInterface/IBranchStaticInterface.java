/*
 * Decides the new-feature tag and updates drawer mode from cloud config.
 */
package com.mi.globallauncher.branchInterface;

public interface IBranchStaticInterface {
    boolean showNewFeatureTag();

    void updateDrawerModeForCloudConfig();
}
