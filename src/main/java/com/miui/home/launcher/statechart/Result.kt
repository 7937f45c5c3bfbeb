/*
 * An allowed outcome carrying a parameter and reason, or a disallowed one.
 */
package com.miui.home.launcher.statechart

sealed class Result<out T> {
    class Allow<Param>(val param: Param, val reason: Reason = Reason()) : Result<Param>()
    class Disallow<T> : Result<T>()
}
