/*
 * Power-of-two flags that combine by bitwise OR, e.g. ANIM | FADE is 5.
 */
package com.miui.launcher.overlay;

public class Flags {

    public static final int NULL = 0;

    public static final int ANIM = 1;

    public static final int DRAG = 2;

    public static final int FADE = 4;
}
