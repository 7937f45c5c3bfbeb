package com.miui.home.launcher.dock

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Forwards each call made on an exposing proxy to the method of the same name and parameter types
 * on [targetClass] or one of its superclasses, hidden ones included, invoked on [host]. The
 * methods of Object answer for the proxy itself.
 */
class ExposeInvocationHandler(
    private val targetClass: Class<*>,
    private val host: Any?,
) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass == Any::class.java) {
            return when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                else -> "Expose(${targetClass.name})@${Integer.toHexString(System.identityHashCode(proxy))}"
            }
        }
        val target = findMethod(method.name, method.parameterTypes)
            ?: throw NoSuchMethodException("${targetClass.name}.${method.name}")
        return try {
            target.invoke(host, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun findMethod(name: String, parameterTypes: Array<Class<*>>): Method? {
        var clazz: Class<*>? = targetClass
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(name, *parameterTypes).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                clazz = clazz.superclass
            }
        }
        return null
    }
}
