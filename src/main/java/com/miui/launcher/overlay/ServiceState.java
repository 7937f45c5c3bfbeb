/*
 * Two integer state constants: NULL is 0 and ATTACHED is 1.
 */
package com.miui.launcher.overlay;

public class ServiceState {
   public static final int NULL = 0x00000000;
   public static final int ATTACHED = 0x00000001;
}
