/*
 * Builds a fresh view of the source's own class by reflection and is the base the other cloners
 * extend. Subclasses override cloneView and onInterceptClone, and several of them fall back to
 * BitmapCloner. The source view and context are held privately, and each cloneView call makes a
 * new instance.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.miui.home.model.api.ItemInfo

open class DefaultCloner(
    private val view: View,
    private val context: Context,
    group: ViewGroup?,
) : ViewCloner {

    /**
     * 默认逻辑：通过反射调用view的构造函数创建一个同类型的view，
     * 第一个参数传入新的context，其余参数使用默认值，并复制layoutParams和tag
     */
    override fun cloneView(): View {
        return if (!TimeIt.isDebug) {
            // Constructors are tried in the order reflection returns them, and the first that
            // succeeds wins. A constructor is skipped when newInstance fails on it: when its first
            // parameter can't take a Context, or when it has no parameters, since the argument
            // list still holds the context.
            val constructors = view::class.java.declaredConstructors
            for (ctor in constructors) {
                try {
                    val paramTypes = ctor.parameterTypes
                    val params = mutableListOf<Any?>(context)
                    // Example: View(Context, AttributeSet, int) is called with (context, null, 0).
                    paramTypes.drop(1).mapTo(params) { getDefaultValue(it) }
                    val newViewInstance = ctor.newInstance(*params.toTypedArray()) as View
                    // The source's LayoutParams object is assigned, not copied. An ItemInfo tag is
                    // cloned so the copy doesn't share it, and any other tag is shared.
                    newViewInstance.layoutParams = view.layoutParams
                    newViewInstance.tag = if (view.tag is ItemInfo) {
                        (view.tag as ItemInfo).clone()
                    } else {
                        view.tag
                    }
                    return newViewInstance
                } catch (e: Exception) {
                    // Only Exception is caught, so a constructor that throws an Error ends the
                    // whole call.
                    continue // 尝试下一个构造函数
                }
            }
            // Reached only when every declared constructor has failed.
            throw IllegalArgumentException("No suitable constructor found for ${view::class.java.simpleName}")
        } else {

            val startTime = System.currentTimeMillis()
            val constructors = view::class.java.declaredConstructors
            for (ctor in constructors) {
                try {
                    val paramTypes = ctor.parameterTypes
                    val params = mutableListOf<Any?>(context)
                    paramTypes.drop(1).mapTo(params) { getDefaultValue(it) }
                    val newViewInstance = ctor.newInstance(*params.toTypedArray()) as View
                    newViewInstance.layoutParams = view.layoutParams
                    newViewInstance.tag = if (view.tag is ItemInfo) {
                        (view.tag as ItemInfo).clone()
                    } else {
                        view.tag
                    }
                    return newViewInstance
                } catch (e: Exception) {
                    continue // 尝试下一个构造函数
                }
            }
            throw IllegalArgumentException("No suitable constructor found for ${view::class.java.simpleName}")
        }
    }

    override fun onInterceptClone(): Boolean {
        return false
    }

    /**
     * Primitive int, float, double, long and boolean get their zero value, and every other type
     * gets null.
     */
    private fun getDefaultValue(type: Class<*>): Any? {
        return when (type) {
            Int::class.javaPrimitiveType -> 0
            Float::class.javaPrimitiveType -> 0f
            Double::class.javaPrimitiveType -> 0.0
            Long::class.javaPrimitiveType -> 0L
            Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    }

}
