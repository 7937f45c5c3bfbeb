package com.miui.home.data

/**
 * An app hidden from the home screen: its package, activity and the serial number of its user.
 * Equal beans name the same hidden app; the list is stored as JSON.
 */
data class HideAppBean(
    val packageName: String,
    val activityName: String,
    val serialNumber: String
)
