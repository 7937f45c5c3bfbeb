/*
 * Plain mutable record of one activity launch: the package and activity started, the package it
 * came from, integer delays, type and display refresh, and a long launchScen value.
 */
package com.android.internal.app;

public class LaunchTimeRecord {

    public String packageName = null;

    public String activity = null;

    /**
     * Set from the constructor's sourcePackageName argument.
     */
    public String launchFromPackage = null;

    public int transitionDelay;

    public int launchDelay;

    public int launchType;

    public int displayRefresh;

    public long launchScen;

    /**
     * Leaves strings null and numbers zero, for callers that fill the public fields directly.
     */
    public LaunchTimeRecord() {
    }

    public LaunchTimeRecord(String packageName, String activity, String sourcePackageName,
        int transitionDelay, int launchDelay, int launchType, int displayRefresh, long launchScen) {
        this.packageName = packageName;
        this.activity = activity;
        this.launchFromPackage = sourcePackageName;
        this.transitionDelay = transitionDelay;
        this.launchDelay = launchDelay;
        this.launchType = launchType;
        this.displayRefresh = displayRefresh;
        this.launchScen = launchScen;
    }
}
