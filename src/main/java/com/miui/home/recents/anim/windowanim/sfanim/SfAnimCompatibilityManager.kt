/*
 * Picks the V3 encoding when the system reports V3 support and V2 otherwise, creating a new
 * instance on every call.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import com.miui.home.isolate.sfanim.SfAnimApiProxy

class SfAnimCompatibilityManager {

    companion object {
        fun getSfAnimCompatibility(): SfAnimCompatibility {
            if (SfAnimApiProxy.isSystemSupportedV3()) {
                return SfAnimCompatibilityV3()
            }
            return SfAnimCompatibilityV2()
        }
    }

}
