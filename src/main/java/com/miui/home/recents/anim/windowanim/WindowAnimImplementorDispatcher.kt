/*
 * Routes window animation requests for one window element to either an sf backend or a local
 * backend, with a single backend marked active at a time. The sf backend exists only when
 * SfAnimCapability.shouldUseSfAnim is true, and it is always tried before the local one. setTo and
 * animTo pick the first backend whose accept returns true, deactivate the old active backend and
 * activate the new one, then forward the call. Most other calls go straight to the active backend.
 * A fast-launch local backend can later be replaced by a plain local one through
 * changeToLocalWindowAnimImplementor.
 */
package com.miui.home.recents.anim.windowanim

import android.os.Trace
import android.util.Log

import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.recents.anim.FastLaunchWindowElement
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.WindowElement
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.anim.windowanim.sfanim.SfWindowAnimImplementor
import com.miui.home.recents.util.RectFSpringAnim

class WindowAnimImplementorDispatcher<T>(
    private val windowElement: WindowElement<T>,
    private val windowAnimContext: WindowAnimContext
) {

    /**
     * Holds a FastLaunchLocalWindowAnimImplementor when the element is a FastLaunchWindowElement,
     * otherwise a plain local one; it is a var so that changeToLocalWindowAnimImplementor can swap
     * it.
     */
    private var defaultWindowAnimImplementor: LocalWindowAnimImplementor<T> = createLocalWindowAnimImplementor()

    /**
     * Must be initialized before windowAnimImplementors, whose initializer reads this property,
     * because property initializers run in declaration order.
     */
    private val sfWindowAnimImplementor: SfWindowAnimImplementor<T>? = createSfWindowAnimImplementorOrNull()

    private var windowAnimImplementors: List<WindowAnimImplementor<T>> = createWindowAnimImplementors(defaultWindowAnimImplementor)

    /**
     * Starts as the local backend and is activated once at construction, so every later switch
     * pairs an onDeactivate on it with an onActivate on the replacement.
     */
    private var activeWindowAnimImplementor: WindowAnimImplementor<T> = defaultWindowAnimImplementor.also { it.onActivate() }

    private fun createWindowAnimImplementors(localAnim: WindowAnimImplementor<T>?): List<WindowAnimImplementor<T>> {
        // The order sets priority: sf first, then local. filterNotNull drops sf when it is
        // disabled, which leaves a one-element list.
        return arrayOf(sfWindowAnimImplementor, localAnim).filterNotNull()
    }

    fun isRunning(): Boolean {
        return activeWindowAnimImplementor.isRunning
    }

    fun getAnimSymbol(): Any? {
        return activeWindowAnimImplementor.animSymbol
    }

    fun isUsingSfAnim(): Boolean {
        // Returns false whenever sf is disabled, since the active backend is never null.
        return activeWindowAnimImplementor == sfWindowAnimImplementor
    }

    private fun createSfWindowAnimImplementorOrNull(): SfWindowAnimImplementor<T>? {
        logD("SfAnim is enabled: ${SfAnimCapability.shouldUseSfAnim}")
        return if (SfAnimCapability.shouldUseSfAnim) {
            SfWindowAnimImplementor(windowElement, windowAnimContext)
        } else null
    }

    private fun createLocalWindowAnimImplementor(): LocalWindowAnimImplementor<T> {
        return if (windowElement is FastLaunchWindowElement) {
            FastLaunchLocalWindowAnimImplementor(windowElement, windowAnimContext)
        } else {
            LocalWindowAnimImplementor(windowElement, windowAnimContext)
        }
    }

    fun changeToLocalWindowAnimImplementor() {
        // Acts only while both the default and the active backend are the fast-launch kind; if sf
        // is active, or the swap has already happened, nothing changes.
        if (defaultWindowAnimImplementor is FastLaunchLocalWindowAnimImplementor
            && activeWindowAnimImplementor is FastLaunchLocalWindowAnimImplementor) {
            activeWindowAnimImplementor.onDeactivate()
            val localAnim = LocalWindowAnimImplementor(windowElement, windowAnimContext).apply {
                onActivate()
            }
            activeWindowAnimImplementor = localAnim
            defaultWindowAnimImplementor = localAnim
            // Rebuilding the list keeps setTo and animTo from selecting the discarded fast-launch
            // backend again.
            windowAnimImplementors = createWindowAnimImplementors(localAnim)
        }
    }

    fun isAnimAlmostEnded(): Boolean {
        // The && short-circuits, so sfWindowAnimImplementor is non-null whenever the !! is
        // reached.
        return activeWindowAnimImplementor == sfWindowAnimImplementor
                && sfWindowAnimImplementor!!.isAnimAlmostEnded()
    }

    fun setTo(t: T, context: WindowAnimContext) {
        // T must be a RectFParams; any other type throws ClassCastException here.
        val params = t as RectFParams
        var implementor: WindowAnimImplementor<T>
        for (windowAnimImplementor in windowAnimImplementors) {
            implementor = windowAnimImplementor
            // accept receives the dispatcher's own context, while setTo below receives the
            // caller's. For example, with sf enabled and sf rejecting the request, local is tried
            // next; if no backend accepts, nothing is forwarded and the active backend stays as it
            // was.
            if (!implementor.accept(params, true, this.windowAnimContext)) continue
            // Switching deactivates the old backend before activating the new one, and only then
            // forwards the call.
            if (activeWindowAnimImplementor != implementor) {
                Trace.beginSection("WindowAnimImplementorDispatcher#setTo_switch_to#${implementor.javaClass.simpleName}")
                activeWindowAnimImplementor.onDeactivate()
                logD("setTo switch from $activeWindowAnimImplementor to $implementor")
                implementor.onActivate()
                activeWindowAnimImplementor = implementor
                Trace.endSection()
            } else{
                Trace.beginSection("WindowAnimImplementorDispatcher#animTo#${activeWindowAnimImplementor.javaClass.simpleName}")
                logD("setTo by $activeWindowAnimImplementor")
                Trace.endSection()
            }
            implementor.setTo(t, context)
            break
        }
    }

    fun animTo(t: T, context: WindowAnimContext) {
        val params = t as RectFParams
        var implementor: WindowAnimImplementor<T>
        for (windowAnimImplementor in windowAnimImplementors) {
            implementor = windowAnimImplementor
            // Uses the same selection as setTo but with isSetTo false, so a backend can accept one
            // kind of request and reject the other.
            if (!implementor.accept(params, false, this.windowAnimContext)) continue
            if (activeWindowAnimImplementor != implementor) {
                Trace.beginSection("WindowAnimImplementorDispatcher#animTo_switch_to#${implementor.javaClass.simpleName}")
                activeWindowAnimImplementor.onDeactivate()
                // Ends the async trace section of the animation type that was running before the switch
                Trace.endAsyncSection("MHWAnimation# ${windowAnimContext.currentRectFParamsInThread?.animType?.name}", 0)
                logD(
                    "animTo ${params.animType} switch from $activeWindowAnimImplementor to $implementor"
                )
                implementor.onActivate()
                activeWindowAnimImplementor = implementor
                Trace.endSection()
            } else {
                Trace.beginSection("WindowAnimImplementorDispatcher#animTo#${activeWindowAnimImplementor.javaClass.simpleName}")
                logD("animTo ${params.animType} by $activeWindowAnimImplementor")
                Trace.endSection()
            }
            implementor.animTo(t, context)
            break
        }
    }

    fun getAnimLastStatus(): AnimStatusParam? {
        // Always reads the local status, even while the sf backend is active.
        return windowAnimContext.localAnimLastStatus
    }

    fun cancelAnim(
        reason: String,
        withoutEndAndEndListener: Boolean = false,
        withEndListener: Boolean = false,
        toHome: Boolean? = null,
        callback: ShellTransitionCallback? = null,
        alsoCancelDefault: Boolean = false
    ) {
        Trace.beginSection("WindowAnimImplementorDispatcher#cancelAnim#${activeWindowAnimImplementor.javaClass.simpleName}#${withoutEndAndEndListener}_${toHome}")
        logD("cancelAnim by $activeWindowAnimImplementor withoutEndAndEndListener:${withoutEndAndEndListener} toHome:${toHome}")
        // Cancels the default backend first; if it is also the active backend, it receives both
        // calls.
        if (alsoCancelDefault) {
            defaultWindowAnimImplementor.cancelAnim(reason, withoutEndAndEndListener, withEndListener, toHome, callback)
        }
        activeWindowAnimImplementor.cancelAnim(reason, withoutEndAndEndListener, withEndListener, toHome, callback)
        Trace.endSection()
    }

    fun onAnimationEnd() {
        Trace.beginSection("WindowAnimImplementorDispatcher#onAnimationEnd#${activeWindowAnimImplementor.javaClass.simpleName}")
        logD("onAnimationEnd by $activeWindowAnimImplementor")
        activeWindowAnimImplementor.onAnimationEnd()
        Trace.endSection()
    }

    fun appSurfaceAppeared(isFromRecentTransition: Boolean) {
        Trace.beginSection("WindowAnimImplementorDispatcher#appSurfaceAppeared#${activeWindowAnimImplementor.javaClass.simpleName}#${isFromRecentTransition}")
        logD("appSurfaceAppeared by $activeWindowAnimImplementor isFromRecentTransition:${isFromRecentTransition}")
        activeWindowAnimImplementor.appSurfaceAppeared(isFromRecentTransition)
        Trace.endSection()
    }

    fun getLastAnimType(): RectFSpringAnim.AnimType? {
        return activeWindowAnimImplementor.lastAnimType
    }

    fun setLastAnimType(lastAnimType: RectFSpringAnim.AnimType?) {
        // Written to every backend but read only from the active one, so the value survives a
        // later switch.
        windowAnimImplementors.forEach { it.lastAnimType = lastAnimType}
    }

    private fun logD(message: String) {
        // The hash code prefix separates log lines that come from dispatchers of different
        // elements.
        Log.d("WindowAnimImplementorDispatcher", "${windowElement.hashCode()} $message")
    }

    /**
     * This method and the ones after it forward to the active backend only, with no selection,
     * logging or tracing.
     */
    fun isOpenAnimBelowBackBreakThreshold(): Boolean {
        return activeWindowAnimImplementor.isOpenAnimBelowBackBreakThreshold()
    }

    fun resetWindowElement() {
        activeWindowAnimImplementor.resetWindowElement()
    }

    fun animEnd(ensureEnd: Boolean) {
        activeWindowAnimImplementor.animEnd(ensureEnd)
    }

    fun setTargetAlpha(targetAlpha: Float) {
        activeWindowAnimImplementor.setTargetAlpha(targetAlpha)
    }

    fun removeSpringBundle(keySurfaceExtAlpha: String) {
        activeWindowAnimImplementor.removeSpringBundle(keySurfaceExtAlpha)
    }
}
