/*
 * Names one multi-image setting and holds its selected values.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

/**
 * Generated equals compares selectImages by array reference.
 */
@Keep
data class MultiImageConfig(
    val name: String,
    val selectImages: DoubleArray
)
