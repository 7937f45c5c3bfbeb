/*
 * Interface nesting an Activity-holding implementation that declares no members.
 */
package com.miui.home.common.ui

import android.app.Activity

interface ViewFinder {
    class ActivityViewFinder(private val activity: Activity) : ViewFinder {

    }
}
