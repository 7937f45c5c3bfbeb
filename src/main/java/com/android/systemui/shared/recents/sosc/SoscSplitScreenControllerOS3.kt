/*
 * Extends the base split-screen controller by registering a listener with the multitasking state
 * manager after the base initialization. The listener logs each pre-change and state-change
 * callback, tracks drags, and copies states into the controller's inherited fields. It passes the
 * reported bounds to checkShouldUpdatePreloadBounds, then relays each event to the split-screen
 * listeners under their collection's lock.
 */
package com.android.systemui.shared.recents.sosc

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.RemoteException
import android.util.Log

import com.android.wm.shell.miuimultiwinswitch.IMultiwinSwitch
import com.android.wm.shell.multitasking.common.IMultiTaskingStateManager
import com.android.wm.shell.sosc.ISoScSplitScreen

/**
 * SplitScreenController that follows multi-window state through the multitasking state manager.
 *
 * @see com.android.wm.shell.sosc.ISoScSplitScreen
 * @see com.android.wm.shell.multitasking.common.IMultiTaskingStateChangeListener
 *
 */
class SoscSplitScreenControllerOS3 : SoscSplitScreenController() {

    companion object {
        const val TAG: String = "SoscSplitScreenControllerOS3"
    }

    private val mIMultiTaskingStateChangeListener: SoscMultiWindowStateListener =
        object : SoscMultiWindowStateListener() {
            // True between a DRAG_START and the next DRAG_END pre-event; while set, state-changed
            // pre-events leave mPreState and mPredictState untouched.
            var resizing = false

            // Entries with a null value are left out
            fun toBundleString(info: Bundle): String {
                if (info.isEmpty) {
                    return "Bundle[]"
                }
                // Joins key=value for each non-null entry: RootBounds set and Minimized null give
                // Bundle[RootBounds=Rect(...)]; an empty or all-null Bundle gives Bundle[].
                return (info.keySet()
                    .mapNotNull { key -> info.get(key)?.let { "$key=$it" } }).let { map ->
                    "Bundle[${map.joinToString(", ")}]"
                }
            }

            override fun onPreMultiWindowChanged(preEvent: Int, info: Bundle?) {
                Log.d(
                    TAG,
                    "onPreMultiWindowChanged event:${
                        SoscConstants.convertEventToString(
                            preEvent
                        )
                    } info:${info?.let { toBundleString(it) }}"
                )
                // Down, bounds-change and any other events are only logged and forwarded.
                when (preEvent) {
                    SoscConstants.PRE_CHANGED_EVENT_STATE_CHANGED -> {
                        // During a drag, the previous and predicted state keep their pre-drag
                        // values, while mPreStateOS2 below is updated regardless.
                        if (!resizing) {
                            mPreState = preState
                            mPredictState = preState
                        }
                        mPreStateOS2 = preState
                    }
                    SoscConstants.PRE_CHANGED_EVENT_DRAG_START -> {
                        resizing = true
                    }
                    SoscConstants.PRE_CHANGED_EVENT_DRAG_END -> {
                        resizing = false
                    }
                }
                // The collection's lock is held for the whole loop, so every listener runs under
                // it; a RuntimeException from one listener is logged and the remaining listeners
                // are still called.
                synchronized(mSoscSplitScreenListener) {
                    mSoscSplitScreenListener.forEach {
                        try {
                            it.onPreMultiWindowChanged(preEvent, info)
                        } catch (e: RuntimeException) {
                            Log.e(
                                TAG,
                                "listener(${it.javaClass.simpleName}).onPreMultiWindowChanged error: ${e.message}"
                            )
                        }
                    }
                }
            }

            override fun onMultiWindowStateChanged(state: Int, info: Bundle?) {
                Log.d(
                    TAG,
                    "onMultiWindowStateChanged state:${
                        SoscConstants.convertStateToString(
                            state
                        )
                    } info:${info?.let { toBundleString(it) }}"
                )
                // Both fields take the new state before forwarding, so anything a listener reads
                // back from the controller is already current.
                mPreStateOS2 = state
                mState = state
                // A null Bundle or a missing key gives an empty Rect, so
                // checkShouldUpdatePreloadBounds always receives three non-null rectangles.
                val rootBounds = info?.getParcelable<Rect>(SoscConstants.SOSC_INFO_KEY_ROOT_BOUNDS) ?: Rect()
                val lotBounds =
                    info?.getParcelable<Rect>(SoscConstants.SOSC_INFO_KEY_LOT_BOUNDS) ?: Rect()
                val robBounds = info?.getParcelable<Rect>(SoscConstants.SOSC_INFO_KEY_ROB_BOUNDS) ?: Rect()
                checkShouldUpdatePreloadBounds(rootBounds, lotBounds, robBounds)
                // Forwards the original info, which may still be null, with the same per-listener
                // RuntimeException handling as above.
                synchronized(mSoscSplitScreenListener) {
                    mSoscSplitScreenListener.forEach {
                        try {
                            it.onMultiWindowStateChanged(state, info)
                        } catch (e: RuntimeException) {
                            Log.e(
                                TAG,
                                "listener(${it.javaClass.simpleName}).onMultiWindowStateChanged error: ${e.message}"
                            )
                        }
                    }
                }
            }
        }

    override fun initSoscSplitScreen(
        splitScreen: ISoScSplitScreen?,
        context: Context?,
        supportsSplit: Boolean,
        supportsMinimize: Boolean,
        supportsFreeform: Boolean,
        multiwinSwitch: IMultiwinSwitch?,
        multiTaskingStateManager: IMultiTaskingStateManager?
    ) {
        // The base setup runs first and registration follows; a null manager skips registration
        // without any log.
        super.initSoscSplitScreen(
            splitScreen,
            context,
            supportsSplit,
            supportsMinimize,
            supportsFreeform,
            multiwinSwitch,
            multiTaskingStateManager
        )
        // A RemoteException is logged as a warning and swallowed, so initialization completes but
        // this listener receives no callbacks.
        try {
            multiTaskingStateManager?.registerMultiTaskingStateListener(
                mIMultiTaskingStateChangeListener
            )
        } catch (e: RemoteException) {
            Log.w(TAG, "initSoscSplitScreen: Remote call failed when registering listener", e)
        }
    }
}
