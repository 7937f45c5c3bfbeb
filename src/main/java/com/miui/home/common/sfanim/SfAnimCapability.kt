/*
 * Decides once, when the companion initializes, whether sf animations are used, and derives two
 * dependent flags from that answer. isSceneSupport checks in order: a persist system property
 * override, then the SDK level and a general device exclusion list, then a list that applies only
 * to high-level devices, then v3 system support on high-level phones. When none of these settle
 * the answer, it falls back to isMiddleLevelSfAnim.
 */
package com.miui.home.common.sfanim

import android.os.Build
import android.util.ArraySet
import android.util.Log
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.isolate.sfanim.SfAnimApiProxy
import com.miui.launcher.utils.SdkVersion
import com.miui.launcher.utils.SystemProperties

class SfAnimCapability {
    companion object {
        /**
         * Names compared with Build.DEVICE; a match turns sf animation off unless the system
         * property override has already decided.
         */
        private val NOT_USE_SF_DEVICES = ArraySet<String>()

        /**
         * Names compared with Build.DEVICE that turn sf animation off only when the device counts
         * as high level.
         */
        private val NOT_USE_SF_DEVICES_HIGH_LEVEL = ArraySet<String>()

        /**
         * Must stay above shouldUseSfAnim, because companion initializers run in source order; if
         * it moved below, isSceneSupport would see empty sets.
         */
        init {
            NOT_USE_SF_DEVICES.add("mondrian")
            NOT_USE_SF_DEVICES.add("marble")
            NOT_USE_SF_DEVICES.add("emerald")
            NOT_USE_SF_DEVICES.add("pearl")
            NOT_USE_SF_DEVICES.add("sea")
            NOT_USE_SF_DEVICES.add("obsidian")
            NOT_USE_SF_DEVICES.add("charoite")

            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("nezha")
            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("popsicle")
            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("pudding")
            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("pandora")
            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("annibale")
            NOT_USE_SF_DEVICES_HIGH_LEVEL.add("myron")
        }

        /**
         * Computed once per process, so later changes to the system property or device state are
         * not seen by this value.
         */
        val shouldUseSfAnim = isSceneSupport()

        /**
         * Multiple layers are used only when sf animation is on and the device does not use simple
         * animations.
         */
        val useMultiLayersForSfAnim: Boolean = shouldUseSfAnim && (!DeviceLevelUtils.isUseSimpleAnim())

        /**
         * Big-icon sf animation also needs the system's separate big-icon support check.
         */
        val shouldUseSfBigIconAnim: Boolean = shouldUseSfAnim && SfAnimApiProxy.isSystemBigIconAnimationSupported()

        private fun isSceneSupport(): Boolean {
            // "0" or "false" disables, and "1" or "true" defers only to system support, all
            // compared case-insensitively. Null or any other value falls through to the device
            // checks below.
            val prop = SystemProperties.get("persist.miui.home_sf_anim")
            when (prop?.lowercase()) {
                "0", "false" -> return false
                "1", "true" -> return SfAnimApiProxy.isSystemSupported()
            }

            // Requires SdkVersion.ATLEAST_V and a device name outside NOT_USE_SF_DEVICES; failing
            // either logs and returns false.
            if (!SdkVersion.ATLEAST_V || NOT_USE_SF_DEVICES.contains(Build.DEVICE)) {
                Log.i("SfAnimCapability", "sf anim is not supported")
                return false
            }

            // High level means full (not simple) animations on a phone; only such devices consult
            // the high-level exclusion list.
            val isHighLevel = !DeviceLevelUtils.isUseSimpleAnim() && DeviceTypeUtils.isPhone()
            if (isHighLevel && NOT_USE_SF_DEVICES_HIGH_LEVEL.contains(Build.DEVICE)) {
                return false
            }

            // Supported on a high-level phone (not on the high-level exclusion list) when the
            // system supports v3; otherwise the method ends in isMiddleLevelSfAnim.
            val isSomeHighLevel = SfAnimApiProxy.isSystemSupportedV3() && isHighLevel
            if (!isSomeHighLevel) {
                return isMiddleLevelSfAnim()
            }

            return true
        }

        /**
         * Needs system support plus either isQ17 or a downgrade case. A downgrade case is a
         * middle-level device per Folme, on a build that is not MIUI lite or middle, and not
         * listed in FORCE_USE_COMPLETE_ANIM_DEVICES.
         */
        fun isMiddleLevelSfAnim(): Boolean {
            val isNeedDowngrade = DeviceLevelUtils.isMiddleLevelDeviceFromFolme() && !DeviceConfigs.isMiuiLiteOrMiddleVersion() &&
                    !DeviceLevelUtils.FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE)
            return (isNeedDowngrade || DeviceConfigs.isQ17) && SfAnimApiProxy.isSystemSupported()
        }
    }
}
