/*
 * Clamps values into min..max; when min exceeds max, min is returned.
 */
package com.miui.home.common.utils;

public class ValueUtils {

  public static int boundToRange(int value, int min, int max) {
    return Math.max(min, Math.min(value, max));
  }

  public static float boundToRange(float value, float min, float max) {
    return Math.max(min, Math.min(value, max));
  }
}
