/*
 * Immutable snapshot of battery status, level, plug type and health; note that the constructor
 * takes status first, then level.
 */
package com.miui.home.lockscreen;

class BatteryStatus {
    public final int level;
    public final int plugType;
    public final int status;
    public final int health;

    public BatteryStatus(int status, int level, int plugType, int health) {
        this.status = status;
        this.level = level;
        this.plugType = plugType;
        this.health = health;
    }
}
