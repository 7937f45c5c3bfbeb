package com.miui.home.data;

/**
 * A placeholder item shown while an app downloads or installs, with its progress.
 */
public interface IProgressShortcutInfo extends IShortcutInfo {
    int getProgressPercent();

    void setProgressPercent(int percent);

    void setProgressTitle(String title);

    /** The package of the store that reports the progress. */
    String getAppProgressServer();

    void waitingForProgressInfoListReady();
}
