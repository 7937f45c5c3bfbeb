package com.miui.home.launcher.dock

/**
 * Private marker interface with no members.
 */
private interface ExposeTarget<T>
