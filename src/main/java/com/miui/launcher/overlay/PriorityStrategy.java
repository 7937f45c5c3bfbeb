/*
 * Integer constants named DEFAULT, WAIVER_PRIORITY and MIDDLE_PRIORITY, with values 0, 1 and 2.
 */
package com.miui.launcher.overlay;

public final class PriorityStrategy {
   public static final int DEFAULT = 0x00000000;
   public static final int WAIVER_PRIORITY = 0x00000001;
   public static final int MIDDLE_PRIORITY = 0x00000002;
}
