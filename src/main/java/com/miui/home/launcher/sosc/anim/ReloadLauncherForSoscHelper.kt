/*
 * Makes sure only the latest SOSC layout change reloads the launcher, using a version counter.
 * Animators call updateVersion when they start and pass that number to reloadLauncherForSosc when
 * they finish. The request goes to a main-thread handler. Both the enqueue and the handler drop
 * any number older than the latest. Handling reloads the screen-size config and the launcher, then
 * sets the shortcut menu layer to the show state, whose completion listeners restore visibility
 * and clear isTaskRunning.
 */
package com.miui.home.launcher.sosc.anim

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.sosc.MockViewManager
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent
import java.util.concurrent.atomic.AtomicInteger
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

object ReloadLauncherForSoscHelper {
    val TAG = "ReloadLauncherForSoscHelper main1"
    /**
     * Last version handed out; reloadLauncherForSosc and the handler both compare against it, so a
     * request carrying a lower number is ignored.
     */
    private val versions = AtomicInteger(0)
    /**
     * Set when a reload is queued and cleared only by the show config's completion listener added
     * in init.
     */
    private var isTaskRunning = false
    /**
     * Shared by every show transition; this listener makes the shortcut menu layer visible 100 ms
     * after completion, and init attaches a second listener.
     */
    private val mSoscShowAnimConfig: AnimConfig = AnimConfig().setEase(-2, 1.0f, 0.85f).addListeners(object : TransitionListener() {
        override fun onComplete(tag: Any) {
            super.onComplete(tag)
            val launcher = Application.getLauncher()
            launcher?.getShortcutMenuLayer()?.let {
                it.postDelayed({ it.visibility = View.VISIBLE }, 100)
            }
        }
    })

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val old = msg.arg1
            Log.d(TAG, "handleMessage: old version : $old new version : ${versions.get()}")
            // Drop messages superseded by a newer version
            if (old != versions.get()) return
            val launcher = Application.getLauncher()
            val soscEvent = msg.obj as SoscEvent
            if (launcher != null) {
                Log.d(TAG, "soscEvent state: $soscEvent")
                // Config is refreshed before reloadWithSoscEvent; swapping the two would reload
                // the launcher before loadScreenSizeSosc has run.
                DeviceConfig.INSTANCE.get(launcher)
                        .loadScreenSizeSosc(launcher, launcher.resources)
                Log.d(TAG, "DeviceConfig info getCellCountX:${DeviceConfig.getCellCountX()} \ngetCellCountY:${DeviceConfig.getCellCountY()} \n")
                launcher.reloadWithSoscEvent(soscEvent)
                // Posted to the layer so the show state is applied after the current main-loop
                // message finishes, using the shared show config.
                launcher.getShortcutMenuLayer()!!.post { Folme.useValue(launcher.getShortcutMenuLayer()!!).setTo(getSoscShowState(soscEvent), mSoscShowAnimConfig) }

            }
        }
    }

    /**
     * Builds the resting show state: full scale, no translation and alpha 1, or alpha 0 when the
     * launcher is in overview.
     */
    private fun getSoscShowState(event: SoscEvent): AnimState {
        val tempState = AnimState("sosc_show_state")
        val isOverview = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) ?: false
        var translationX = 0
        // Hidden while the launcher is in overview
        val alpha = if (isOverview) 0.0f else 1.0f
        tempState.add(ViewProperty.AUTO_ALPHA, alpha)
                .add(ViewProperty.SCALE_X, 1.0f)
                .add(ViewProperty.SCALE_Y, 1.0f)
                .add(ViewProperty.TRANSLATION_X, translationX)

        val state = event.state
        // For states -3 and -1 only the translation is logged; the returned state is the same.
        if (state == -3 || state == -1) {
            Log.d(TAG, "setX: $translationX")
        }
        return tempState
    }

    fun reloadLauncherForSosc(old: Int, soscEvent: SoscEvent?) {
        // A stale number returns early and leaves isTaskRunning unchanged; e.g. old 3 with
        // versions at 4 is ignored, while old 4 proceeds.
        if (old < versions.get()) return
        isTaskRunning = true
        mHandler.obtainMessage().apply {
            what = 1
            arg1 = old
            obj = soscEvent
            mHandler.sendMessage(this)
        }
    }

    fun updateVersion(): Int {
        val version = versions.incrementAndGet()
        Log.d(TAG, "updateVersion: $version")
        return version
    }

    fun isTaskRunningState(): Boolean {
        return isTaskRunning
    }

    /**
     * Runs after the property initializers above, so mSoscShowAnimConfig already exists; this
     * listener ends the task by resetting caption touch, removing the mock view, clearing
     * isTaskRunning and posting SoscChangedMessage(false).
     */
    init {
        mSoscShowAnimConfig.addListeners(object : TransitionListener() {
            override fun onComplete(tag: Any) {
                super.onComplete(tag)
                if (LauncherSoscController.SOSC_LOG_ENABLE)
                    Log.w("LauncherSoscController", "Complete show animation")
                LauncherSoscController.getInstance().reSetCaptionTouchDown()
                Log.d(TAG, "reSetCaptionTouchDown")
                MockViewManager.instance.removeMockViewFromLauncher()
                isTaskRunning = false
                AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false));
                LauncherSoscController.getInstance().resetSoscAnimChanged()
            }
        })
    }
}
