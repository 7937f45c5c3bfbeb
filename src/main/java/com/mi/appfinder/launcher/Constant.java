/*
 * Holds the shared string keys, package names and device-type codes used by the launcher-side
 * Finder code; FinderController checks the device type and the three package names.
 */
package com.mi.appfinder.launcher;

public class Constant {

  public static final String RO_KEY_MIUI_REGION = "ro.miui.region";

  public static final String RO_KEY_RSA_FEATURE = "ro.com.miui.rsa.feature";

  public static final String RO_V_RSA_LABEL_PEP = "tier3";

  public static final String KEY_LAUNCHER_PULLDOWN_GESTURE = "launcher_pulldown_gesture";
  public static final String KEY_NOTIFICATION_BAR = "notification_bar";

  public static final String KEY_PULL_DOWN_GLOBAL_SEARCH = "pull_down_global_search";

  /**
   * The AppFinder package is preferred when it is installed; the two minus-screen packages are
   * fallbacks, tried in the order declared here.
   */
  public static final String PACKAGE_APPFINDER = "com.mi.appfinder";
  public static final String PACKAGE_MINUSCREEN = "com.mi.globalminusscreen";
  public static final String PACKAGE_MINUSCREEN_OLD = "com.mi.android.globalminusscreen";

  // device types
  public static final int DEVICE_TYPE_PHONE = 1;
  /**
   * These codes are the only values allowed by FinderController.DeviceType; PAD makes isTablet()
   * true, which marks the device invalid for Finder.
   */
  public static final int DEVICE_TYPE_PAD = 2;
  public static final int DEVICE_TYPE_FOLD = 3;

}
