package com.xiaomi.miuix;

/** Stand-in for the OS ASTC texture mode helper stub (not served): the base its implementation extends. */
public class MiuiAstcModeHelperStub {
}
