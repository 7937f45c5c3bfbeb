package com.miui.home.main;

/**
 * A variable that the applied lock screen's configuration sets: its name, type ("string" or
 * "number") and value.
 */
public class ConfigEntry {
    public String name;
    public String type;
    public String value;
}
