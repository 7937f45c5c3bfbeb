/*
 * Fixes the name to customEditLocalId and holds a link and a mutable current string that starts
 * empty.
 */
package com.miui.maml.widget.edit

class CustomEditLinkConfig(val link: String, var current: String = "") :
    BaseConfig("customEditLocalId", null)
