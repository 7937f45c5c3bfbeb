/*
 * Read and write access to the launcher's pull-down gesture action string.
 */
package com.mi.appfinder.launcher.globalsearch;

public interface IFinderGlobalSearch {
    void setLauncherPullDownGesture(String action);

    String getLauncherPullDownGesture(String defaultAction);
}
