/*
 * Lazily builds one shared search-widget replace handler from a factory registered earlier; both
 * operations take and return Bundles.
 */
package com.miui.home.model.api

import android.content.Context
import android.os.Bundle

interface ISearchWidgetReplaceHandler {
    fun canReplaceSearchWidget(bundle: Bundle): Bundle
    fun doReplaceSearchWidget(bundle: Bundle): Bundle

    companion object {
        private var factory: ((Context) -> ISearchWidgetReplaceHandler)? = null
        @Volatile
        private var instance: ISearchWidgetReplaceHandler? = null

        fun setFactory(factory: ((Context) -> ISearchWidgetReplaceHandler)?) {
            this.factory = factory
        }

        fun getInstance(context: Context): ISearchWidgetReplaceHandler? {
            // Double-checked locking: the volatile read skips the lock once set, and the inner
            // check stops two threads from both invoking the factory.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // With no factory set this stays null, so the next call tries again.
                        instance = factory?.invoke(context)
                    }
                }
            }
            return instance
        }
    }
}
