/*
 * Receives update-check results and routes them by who started the check. For checks not started
 * by the user, the result goes to a weakly held listener. For user-started checks, an available
 * update calls the agent's arrange step, and any other status shows a toast. Callers set the
 * trigger flag and the callback beforehand, and both stay set until changed.
 */
package com.miui.home.safemode

import android.util.Log
import android.widget.Toast
import com.xiaomi.market.sdk.UpdateResponse
import com.xiaomi.market.sdk.XiaomiUpdateAgent
import com.xiaomi.market.sdk.XiaomiUpdateListener
import java.lang.ref.WeakReference

object AppVersionUpdateListener : XiaomiUpdateListener {
    /**
     * Held weakly so this singleton does not keep the listener alive; once it is collected,
     * non-user results are silently dropped.
     */
    private var callbackRef: WeakReference<XiaomiUpdateListener>? = null
    private var triggerByUser = false
    fun setTriggerByUser(triggerByUser: Boolean) {
        this.triggerByUser = triggerByUser
    }

    fun setCallbackRef(callbackRef: WeakReference<XiaomiUpdateListener>?) {
        this.callbackRef = callbackRef
    }

    override fun onUpdateReturned(updateStatus: Int, updateInfo: UpdateResponse?) {
        val updateContent = updateInfo?.updateLog
        val os = updateInfo?.versionCode
        Log.d(
            "UpdateListener",
            "onUpdateReturned: updateStatus: $updateStatus updateInfo: $updateContent $os  triggerByUser $triggerByUser"
        )
        if (!triggerByUser) {
            callbackRef?.get()?.onUpdateReturned(updateStatus, updateInfo)
        } else {
            // Status 0 means an update is available
            if (updateStatus == 0) {
                XiaomiUpdateAgent.arrange()
            } else {
                // No toast appears when SafeModeManager has no context.
                SafeModeManager.context?.let {
                    Toast.makeText(
                        it,
                        it.getString(R.string.safe_launcher_launcher_no_check_update_prompt),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }
}
