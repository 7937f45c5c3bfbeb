/*
 * Passes remote-device callbacks from the synergy SDK into logging. Only onUpdate is forwarded to
 * the supplied WorldCirculateListener; found and lost events are logged and go no further.
 */
package com.miui.home.recents

import android.util.Log

import com.xiaomi.mirror.synergy.MiuiSynergySdk

class MiuiSynergyListener(private val mWorldCirculateListener: WorldCirculateListener) : MiuiSynergySdk.IRemoteDeviceListener() {
    private val tag = "MiuiSynergyListener"

    override fun onFound(deviceId: String) {
        Log.d(tag, "onFound=$deviceId")
    }

    override fun onUpdate(deviceId: String) {
        Log.d(tag, "onUpdate=$deviceId")
            mWorldCirculateListener.onUpdate()
    }

    override fun onLost(deviceId: String) {
        Log.d(tag, "onLost=$deviceId")
    }

    interface WorldCirculateListener {
        fun onUpdate()
    }
}
