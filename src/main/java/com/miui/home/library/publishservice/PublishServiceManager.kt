package com.miui.home.library.publishservice

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds published services, keyed by their interface class.
 */
class PublishServiceManager private constructor(){

    private val serviceMap = ConcurrentHashMap<Class<out IPublishService>, IPublishService>()

    companion object {

        // Created once on first access; the synchronized lazy guarantees every thread sees the
        // same instance.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PublishServiceManager()
        }
    }

    /** Publishes service under clazz, replacing any service stored there before. */
    fun <T : IPublishService> register(clazz: Class<T>, service: T) {
        serviceMap[clazz] = service
    }

    /**
     * Returns null when clazz is null, when nothing is stored under that exact class, or when the
     * stored value is not a T.
     */
    fun <T : IPublishService> getService(clazz: Class<T>?): T? {
        return clazz?.let { serviceMap[it] } as? T
    }
}
