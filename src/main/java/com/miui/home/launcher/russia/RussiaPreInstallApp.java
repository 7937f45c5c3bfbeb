/*
 * Holds one preinstalled-app record with a bitmask of flags and converts it to ContentValues for
 * storage.
 */
package com.miui.home.launcher.russia;

import android.content.ContentValues;

public class RussiaPreInstallApp {
    /**
     * Bit values 16 and 64; isApp and isInRussia test whether each bit is set.
     */
    public static final int IS_APP = 0b10000;
    public static final int IS_RUSSIA = 0b1000000;
    public String packageName;
    public String className;
    public long clickTime;
    public int flags;

    public RussiaPreInstallApp(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public RussiaPreInstallApp(String packageName, String className, int flags, long clickTime) {
        this(packageName, className);
        this.flags = flags;
        this.clickTime = clickTime;
    }

    public boolean isApp() {
        return (flags & IS_APP) == IS_APP;
    }

    public boolean isInRussia() {
        return (flags & IS_RUSSIA) == IS_RUSSIA;
    }

    public void addFlag(int flag) {
        // Sets the given bits and leaves the others unchanged.
        flags =flags | flag;
    }

    public void removeFlag(int flag) {
        // Clears only the bits in flag; for example, flags 80 with IS_RUSSIA removed gives 16.
        flags = (~flag) & flags ;
    }

    /**
     * Keys are storage column names, with the flags field written under flag.
     */
    public ContentValues resolve() {
        ContentValues value = new ContentValues();
        value.put("package_name", packageName);
        value.put("class_name", className);
        value.put("click_time", clickTime);
        value.put("flag", flags);
        return value;
    }

    @Override
    public String toString() {
        return "RussiaPreInstallApp{" +
                "packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", clickTime=" + clickTime +
                ", flags=" + flags +
                '}';
    }
}
