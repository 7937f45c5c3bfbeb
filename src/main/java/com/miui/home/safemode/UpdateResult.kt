/*
 * Holds an update check's status code and its optional response.
 */
package com.miui.home.safemode

import com.xiaomi.market.sdk.UpdateResponse

data class UpdateResult(
    val updateStatus: Int,
    val updateInfo: UpdateResponse?,
)
