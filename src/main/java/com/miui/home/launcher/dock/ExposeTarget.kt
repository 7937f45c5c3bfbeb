/*
 * An internal generic marker interface with no members.
 */
package com.miui.home.launcher.dock

internal interface ExposeTarget<T>
