/*
 * Data record of an id, integer mamlVersion, state and progressPercent, plus an optional errorMsg.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

@Keep
data class MamlDownloadStatus(
    val id: String,
    val mamlVersion: Int,
    val state: Int,
    val progressPercent: Int,
    val errorMsg: String?
)
