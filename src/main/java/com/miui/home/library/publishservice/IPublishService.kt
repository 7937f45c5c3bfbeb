package com.miui.home.library.publishservice

/**
 * Marker interface for services that are looked up through [PublishServiceManager].
 */
interface IPublishService
