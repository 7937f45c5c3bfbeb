/*
 * Data holder pairing an Intent with optional Bundle options, compared by value.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.os.Bundle

data class ApplicationStartActivityInfo(val intent: Intent, val options: Bundle?)
