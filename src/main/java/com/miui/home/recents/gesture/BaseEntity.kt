/*
 * Base for Gson-mapped gesture entities. Fields bind to JSON keys, and keys missing from the JSON
 * keep the defaults 0, 1 and 99.
 */
package com.miui.home.recents.gesture

import com.google.gson.annotations.SerializedName

open class BaseEntity {

    @SerializedName("entityType")
    private var entityType = 0

    @SerializedName("triggerType")
    var triggerType: Int = 1
        /**
         * Code outside this class can read the value but not set it.
         */
        private set

    @SerializedName("priority")
    private val priority = 99

    override fun toString(): String {
        return "BaseEntity(entityType=$entityType, triggerType=$triggerType, priority=$priority)"
    }

    companion object

}
