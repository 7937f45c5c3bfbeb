/*
 * Holds the voice-assist wake-up config that XiaoAiStarter parses with Gson and validates before
 * building its intent.
 */
package com.miui.home.recents.cts

data class XiaoAiWakeUpBean(
    private val entityType: Int = 0,
    var triggerType: Int = 1,
    private val priority: Int = 99,
    val startFromKey: String?,
    private val startFromValue: String?,
    val pkgName: String?,
    val clazzName: String?
) {
    companion object
}
