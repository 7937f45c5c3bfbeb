/*
 * Singleton statechart Reason, so all uses compare equal by identity.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Reason

object ReasonShareApp : Reason()
