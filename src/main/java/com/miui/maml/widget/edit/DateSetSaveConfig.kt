/*
 * Data record with a mutable date and a mutable repeatValue that defaults to 0.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

@Keep
data class DateSetSaveConfig(
    val name: String,
    var date: Long,
    val repeatName: String?,
    var repeatValue: Int = 0
)
