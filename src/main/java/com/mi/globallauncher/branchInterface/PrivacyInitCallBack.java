/*
 * Reports drawer mode and receives the success or failure of a configuration step.
 */
package com.mi.globallauncher.branchInterface;

public interface PrivacyInitCallBack {
    boolean isDrawerMode();

    void onConfigSucceed();

    void onConfigFailed();
}
