/*
 * Holds one row of the app-state table: a package and class, a bit field of flags and a click
 * time. resolve turns it into ContentValues under the column names package_name, class_name,
 * click_time and flag, the same names the repository reads back when it builds these objects from
 * a cursor.
 */
package com.miui.home.model.core.russia;

import android.content.ContentValues;

/**
 * 俄罗斯预装数据库数据的实体
 */
public class RussiaPreInstallApp {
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


    /**
     * 是否是app 否则为GPlink
     */
    public boolean isApp() {
        // Tests bit 0x10 alone, so other bits in flags do not change the answer; e.g. flags 0x50
        // gives true, flags 0x40 gives false.
        return (flags & 0x10) == 0x10;
    }

    /**
     * 是否在俄罗斯预装文件夹(russiaPreInstallFolder)里面
     */
    public boolean isInRussia() {
        return (flags & 0x40) == 0x40;
    }

    /**
     * 添加flag标记 如果需要添加多个 则需要多次调用这个方法
     */
    public void addFlag(int flag) {
        this.flags = this.flags | flag;
    }

    /**
     * 移除flag标记 如果需要移除多个 则需要多次调用这个方法
     */
    public void removeFlag(int flag) {
        this.flags = this.flags & ~flag;
    }

    /**
     * The keys must match the table's column names, because the repository passes this result
     * straight to ContentResolver.insert.
     */
    public ContentValues resolve() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", packageName);
        contentValues.put("class_name", className);
        contentValues.put("click_time", clickTime);
        contentValues.put("flag", flags);
        return contentValues;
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
