/*
 * Marker interface that links this package's elderly-mode shortcut types to IElderlyManShortcut
 * without adding members.
 */
package com.miui.home.launcher.oldman;

import com.miui.home.data.IElderlyManShortcut;

public interface ElderlyManShortcut extends IElderlyManShortcut {
}
