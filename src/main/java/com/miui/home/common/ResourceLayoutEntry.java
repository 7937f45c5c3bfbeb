/*
 * Shared static int fields that stay zero until some caller assigns them.
 */
package com.miui.home.common;

public class ResourceLayoutEntry {
    public static int sSingleRecommendIcon;
    public static int sApplicationProgressLayout;
    public static int sSingleCloudApplication;
    public static int sFolderIcon_1x1Dock;
    public static int sFolderSheet;
}
