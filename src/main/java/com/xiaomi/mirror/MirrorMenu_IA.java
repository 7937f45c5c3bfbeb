/*
 * Declares an empty final class with no fields or methods.
 */
package com.xiaomi.mirror;

public final class MirrorMenu_IA {}
