/*
 * Builds a dynamic proxy that implements both the requested returnClass and ExposeTarget, and
 * sends every call through an ExposeInvocationHandler made from targetClass and host.
 */
package com.miui.home.launcher.dock

import java.lang.reflect.Proxy

object ReflectionExpose {

    fun <T> wrap(
        targetClass: Class<*>,
        host: Any?,
        returnClass: Class<T>
    ): T {
        val invocationHandler = ExposeInvocationHandler(targetClass, host)

        // Proxy requires returnClass to be an interface, and its class loader must also see
        // ExposeTarget.
        return Proxy.newProxyInstance(
            /* loader = */ returnClass.classLoader,
            /* interfaces = */ arrayOf(returnClass, ExposeTarget::class.java),
            /* h = */ invocationHandler,
        ) as T
    }

}
