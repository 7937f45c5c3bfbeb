/*
 * Data holder pairing a Context with an Intent, compared by value.
 */
package com.miui.home.recents.event

import android.content.Context
import android.content.Intent

data class CommonStartActivityInfo(val context: Context, val intent: Intent)
