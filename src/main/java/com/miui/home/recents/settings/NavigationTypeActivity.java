/*
 * Subclasses NavigationBarTypeActivity without adding anything, so it runs unchanged under this
 * name.
 */
package com.miui.home.recents.settings;

public class NavigationTypeActivity extends NavigationBarTypeActivity {}
