package com.xiaomi.vkmode;

/** Stand-in for the OS forced virtual-keyboard helper stub (not served): the base its implementation extends. */
public class MiuiForceVkHelperStub {
}
