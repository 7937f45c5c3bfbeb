/*
 * A generic marker interface with no members.
 */
package com.miui.home.launcher.dock

interface ExposeOf<Target>
