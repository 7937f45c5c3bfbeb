/*
 * Immutable description of one gesture shortcut option: its entity type, trigger type, title and
 * selection state, plus optional target fields such as function, region, launch type, package,
 * class, action and method. The nested Builder lets callers set only the fields they need through
 * chained setters, then call build to copy the current values into a new ConfigItem. As a data
 * class, its equality and hashing cover all twelve fields.
 */
package com.miui.home.recents.gesture

data class ConfigItem(
    val entityType: String,
    val triggerType: Int,
    val title: String,
    val functionType: String?,
    val functionName: String?,
    val regionType: String?,
    val launchType: String?,
    val isSelected: Boolean,
    val packageName: String?,
    val clazzName: String?,
    val actionName: String?,
    val methodName: String?
) {

    /**
     * Unset fields fall back to empty strings for entityType and title, 0 for triggerType, false
     * for isSelected and null for the rest.
     */
    class Builder(
        private var entityType: String = "",
        private var triggerType: Int = 0,
        private var title: String = "",
        private var functionType: String? = null,
        private var functionName: String? = null,
        private var regionType: String? = null,
        private var launchType: String? = null,
        private var isSelected: Boolean = false,
        private var packageName: String? = null,
        private var clazzName: String? = null,
        private var actionName: String? = null,
        private var methodName: String? = null
    ) {
        /**
         * Each setter returns this same Builder through apply, so calls chain, e.g.
         * Builder().title("x").isSelected(true).build().
         */
        fun entityType(entityType: String) = apply { this.entityType = entityType }
        fun triggerType(triggerType: Int) = apply { this.triggerType = triggerType }
        fun title(title: String) = apply { this.title = title }
        fun functionType(functionType: String?) = apply { this.functionType = functionType }
        fun functionName(functionName: String?) = apply { this.functionName = functionName }
        fun regionType(regionType: String?) = apply { this.regionType = regionType }
        fun launchType(launchType: String?) = apply { this.launchType = launchType }
        fun isSelected(isSelected: Boolean) = apply { this.isSelected = isSelected }
        fun packageName(packageName: String?) = apply { this.packageName = packageName }
        fun clazzName(clazzName: String?) = apply { this.clazzName = clazzName }
        fun actionName(actionName: String?) = apply { this.actionName = actionName }
        fun methodName(methodName: String?) = apply { this.methodName = methodName }

        /**
         * Each call makes a new item from the current state. Later setter calls do not change
         * items that were already built.
         */
        fun build(): ConfigItem = ConfigItem(
            entityType = entityType,
            triggerType = triggerType,
            title = title,
            functionType = functionType,
            functionName = functionName,
            regionType = regionType,
            launchType = launchType,
            isSelected = isSelected,
            packageName = packageName,
            clazzName = clazzName,
            actionName = actionName,
            methodName = methodName
        )
    }
}
