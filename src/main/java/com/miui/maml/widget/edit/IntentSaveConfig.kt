/*
 * Data record that keeps string return values and Double return values in two separate maps.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

@Keep
data class IntentSaveConfig(
    val name: String,
    val returnValueString: Map<String, String>,
    val returnValueNumber: Map<String, Double>
)
