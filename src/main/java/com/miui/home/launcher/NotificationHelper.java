/*
 * Does nothing: the constructor ignores the launcher, and each register, unregister and recreate
 * method has an empty body.
 */
package com.miui.home.launcher;

public class NotificationHelper {

    public NotificationHelper(BaseLauncher launcher) {}

    public void registerNotificationChangeListener() {}

    public void unRegisterNotificationChangeListener() {}

    public void registerListener() {}

    public void unRegisterListener() {}

    public void recreateNotificationChangeListener() {}
}
