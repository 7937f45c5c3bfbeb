/*
 * Exposes hidden surface-animation methods of SurfaceControl.Transaction through reflection, so
 * callers can start, adjust, stop and query animations where the platform provides them. The
 * companion's init runs once, on first use. It reads the API version, falling back to an older
 * getter, and looks up all five methods. Any failure is only logged, leaving the version at 0 or
 * some methods null. Callers are expected to gate on the isSystem…Supported checks. Every wrapper
 * ignores invalid surfaces and logs exceptions instead of throwing, so a failed call has no
 * visible effect for the caller.
 */
package com.miui.home.isolate.sfanim

import android.os.Handler
import android.util.Log
import android.view.OnSFAnimationCallback
import android.view.SurfaceControl
import java.lang.reflect.Method

class SfAnimApiProxy {
    companion object {
        /**
         * This stays 0 when neither version getter succeeds, which makes every support check
         * false.
         */
        private var apiVersion = 0

        private var transactionClass: Class<*>? = null
        private var startSFAnimationMethod: Method? = null
        private var startSFAnimationFor0msMethod: Method? = null
        private var getSFAnimationParamsMethod: Method? = null
        private var stopSFAnimationMethod: Method? = null
        private var adjustSFAnimationMethod: Method? = null

        init {
            try {
                // Both getters are static, hence the null receiver; the older getsfAnimVersion is
                // tried only if this one throws.
                val methodGetsfAnimVersion2 = SurfaceControl::class.java.getMethod("getsfAnimVersion2")
                apiVersion = methodGetsfAnimVersion2.invoke(null) as Int
            } catch (e: Exception) {
                Log.w("SfAnimApiProxy", "getsfAnimVersion2 failed.", e)
                try {
                    val methodGetsfAnimVersion = SurfaceControl::class.java.getMethod("getsfAnimVersion")
                    apiVersion = methodGetsfAnimVersion.invoke(null) as Int
                } catch (e1: Exception) {
                    Log.w("SfAnimApiProxy", "getsfAnimVersion failed.", e1)
                }
            }
            // The first lookup that throws skips all remaining ones, leaving them null, and that
            // alone makes isClassValid false.
            try {
                // The escaped dollar sign produces the binary name of the nested Transaction
                // class.
                transactionClass = Class.forName("android.view.SurfaceControl\$Transaction")
                startSFAnimationMethod = transactionClass!!.getMethod("startSFAnimation", SurfaceControl::class.java, FloatArray::class.java, Int::class.javaPrimitiveType, OnSFAnimationCallback::class.java, Handler::class.java, IntArray::class.java, Int::class.javaPrimitiveType)
                // This variant takes a second surface where startSFAnimation takes float
                // parameters.
                startSFAnimationFor0msMethod = transactionClass!!.getMethod("startSFAnimationFO", SurfaceControl::class.java, SurfaceControl::class.java, Int::class.javaPrimitiveType, OnSFAnimationCallback::class.java, Handler::class.java, IntArray::class.java, Int::class.javaPrimitiveType)
                getSFAnimationParamsMethod = transactionClass!!.getMethod("getSFAnimationParams", SurfaceControl::class.java, IntArray::class.java)
                stopSFAnimationMethod = transactionClass!!.getMethod("stopSFAnimation", SurfaceControl::class.java, Int::class.javaPrimitiveType)
                adjustSFAnimationMethod = transactionClass!!.getMethod("adjustSFAnimation", SurfaceControl::class.java, FloatArray::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } catch (e: Exception) {
                Log.w("SfAnimApiProxy", "Load class/methods failed.", e)
            }
        }

        private fun isClassValid(): Boolean {
            // All-or-nothing: a single missing method disables every support check.
            return transactionClass != null && startSFAnimationMethod != null && startSFAnimationFor0msMethod != null && getSFAnimationParamsMethod != null && stopSFAnimationMethod != null && adjustSFAnimationMethod != null
        }

        fun isSystemSupported(): Boolean {
            return isClassValid() && apiVersion >= 1
        }

        fun isSystemSupportedV3(): Boolean {
            return isClassValid() && apiVersion >= 3
        }

        /**
         * Because isSystemSupportedV3 implies isSystemSupported, this reduces to all methods found
         * and a version of at least 2. Example: version 2 with all methods gives true, but version
         * 2 with one method missing gives false.
         */
        fun isSystemBigIconAnimationSupported(): Boolean {
            return apiVersion >= 2 && (isSystemSupportedV3() || isSystemSupported())
        }

        fun startSfAnim(transaction: SurfaceControl.Transaction, sc: SurfaceControl, animParams: FloatArray, type: Int, callback: OnSFAnimationCallback?, handler: Handler?, process: IntArray, layer: Int) {
            // A released or invalid surface is skipped with an info log rather than handed to the
            // platform.
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "startSfAnim: sc is not valid")
                return
            }
            try {
                // If the method was never found, the safe call does nothing and nothing is logged.
                startSFAnimationMethod?.invoke(transaction, sc, animParams, type, callback, handler, process, layer)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "startSfAnim failed.", e)
            }
        }

        fun startSfAnimFor0ms(transaction: SurfaceControl.Transaction, iconSc: SurfaceControl, appSc: SurfaceControl, type: Int, callback: OnSFAnimationCallback?, handler: Handler?, process: IntArray, layer: Int) {
            // Both the icon surface and the app surface must be valid before the call is made.
            if (!iconSc.isValid || !appSc.isValid) {
                Log.i("SfAnimApiProxy", "startSfAnimFor0ms: sc is not valid")
                return
            }
            try {
                startSFAnimationFor0msMethod?.invoke(transaction, iconSc, appSc, type, callback, handler, process, layer)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "startSfAnimFor0ms failed.", e)
            }
        }

        /**
         * The reflected call's return value is discarded, so the properties array is the only
         * thing that reaches the platform and can carry anything back to the caller.
         */
        fun getSfAnimParams(transaction: SurfaceControl.Transaction, sc: SurfaceControl, properties: IntArray) {
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "getSfAnimParams: sc is not valid")
                return
            }
            try {
                getSFAnimationParamsMethod?.invoke(transaction, sc, properties)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "getSfAnimParams failed.", e)
            }
        }

        fun stopSfAnim(transaction: SurfaceControl.Transaction, sc: SurfaceControl, type: Int) {
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "stopSfAnim: sc is not valid")
                return
            }
            try {
                // Stopping is keyed by type on this surface, matching the type passed when
                // starting.
                stopSFAnimationMethod?.invoke(transaction, sc, type)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "stopSfAnim failed.", e)
            }
        }

        /**
         * The layer is passed through together with the new parameters, just as when starting.
         */
        fun adjustSfAnim(transaction: SurfaceControl.Transaction, sc: SurfaceControl, adjustParams: FloatArray, type: Int, layer: Int) {
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "adjustSfAnim: sc is not valid")
                return
            }
            try {
                adjustSFAnimationMethod?.invoke(transaction, sc, adjustParams, type, layer)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "adjustSfAnim failed.", e)
            }
        }
    }
}
