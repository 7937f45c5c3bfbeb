/*
 * Immutable value that pairs an integer color type and a name with a resource id.
 */
package com.miui.home.launcher

data class AllAppsColorBean(val colorType: Int, val colorName:String, val colorResId:Int) {

}
