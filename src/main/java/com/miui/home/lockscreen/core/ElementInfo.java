package com.miui.home.lockscreen.core;

/**
 * An element that the applied lock screen's configuration names: its id and the name it shows.
 */
public class ElementInfo {
    public String id;
    public String name;
}
