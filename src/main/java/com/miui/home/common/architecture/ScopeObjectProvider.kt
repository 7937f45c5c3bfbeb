/*
 * Interface whose one method, injectMembers, does nothing by default, so implementers may skip it.
 */
package com.miui.home.common.architecture

interface ScopeObjectProvider {
    fun injectMembers() {}
}
