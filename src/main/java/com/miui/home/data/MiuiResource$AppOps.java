/*
 * Holds OP_INSTALL_SHORTCUT in a mutable static field. The static block overwrites its initial 60,
 * so reads see 10017.
 */
package com.miui.home.data;

public class MiuiResource$AppOps {
    public static int OP_INSTALL_SHORTCUT = 60;

    static {
        OP_INSTALL_SHORTCUT = 10017;
    }
}
