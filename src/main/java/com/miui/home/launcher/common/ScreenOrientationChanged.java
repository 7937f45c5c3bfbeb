/*
 * Empty class with no fields or methods; only its type can carry meaning.
 */
package com.miui.home.launcher.common;

public class ScreenOrientationChanged {
}
