/*
 * Reaches hidden animation methods on SurfaceControl.Transaction through reflection, looked up
 * once in the companion's initializer. The two support checks read the version number and method
 * handles that the initializer stores, so callers can ask them before using the wrappers. Each
 * wrapper first skips invalid surfaces. It then invokes its handle on the given transaction, and
 * logs and swallows any exception, so failures never reach the caller.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.os.Handler
import android.util.Log
import android.view.OnSFAnimationCallback
import android.view.SurfaceControl
import java.lang.reflect.Method

class SfAnimApiProxy {

    companion object {

        /**
         * Stays 0 when the version query fails, and then both support checks return false.
         */
        private var apiVersion: Int = 0

        /**
         * Each handle stays null if its own lookup, or any lookup before it, throws. Handles set
         * before the failure keep their values.
         */
        private var transactionClass: Class<*>? = null
        private var startSFAnimationMethod: Method? = null
        private var startSFAnimationFor0msMethod: Method? = null
        private var getSFAnimationParamsMethod: Method? = null
        private var stopSFAnimationMethod: Method? = null
        private var adjustSFAnimationMethod: Method? = null

        /**
         * SF animation APIs are not public; resolve them via reflection
         */
        init {
            try {

                // Invokes a static method with a null receiver. A missing method or a non-Int
                // result throws and skips every lookup below, since they all share one try.
                apiVersion = SurfaceControl::class.java.getMethod("getsfAnimVersion").invoke(null) as Int;

                transactionClass = Class.forName("android.view.SurfaceControl\$Transaction")

                // getMethod matches exact parameter types, and Int::class.java is the primitive
                // int class, so these signatures match only methods that take int, not Integer.
                startSFAnimationMethod = transactionClass?.getMethod(
                    "startSFAnimation",
                    SurfaceControl::class.java,
                    FloatArray::class.java,
                    Int::class.java,
                    OnSFAnimationCallback::class.java,
                    Handler::class.java,
                    IntArray::class.java,
                    Int::class.java
                )

                // This lookup expects two SurfaceControl parameters, which startSfAnimFor0ms
                // passes as its icon and app surfaces.
                startSFAnimationFor0msMethod = transactionClass?.getMethod(
                    "startSFAnimationFO",
                    SurfaceControl::class.java,
                    SurfaceControl::class.java,
                    Int::class.java,
                    OnSFAnimationCallback::class.java,
                    Handler::class.java,
                    IntArray::class.java,
                    Int::class.java
                )

                getSFAnimationParamsMethod = transactionClass?.getMethod(
                    "getSFAnimationParams",
                    SurfaceControl::class.java,
                    IntArray::class.java
                )

                stopSFAnimationMethod = transactionClass?.getMethod(
                    "stopSFAnimation",
                    SurfaceControl::class.java,
                    Int::class.java
                )

                adjustSFAnimationMethod = transactionClass?.getMethod(
                    "adjustSFAnimation",
                    SurfaceControl::class.java,
                    FloatArray::class.java,
                    Int::class.java,
                    Int::class.java
                )

            } catch (e: Exception) {
                // The failure is only logged, so the companion still initializes, and the support
                // checks report the missing API.
                Log.e("SfAnimApiProxy", "Load class/methods failed.", e)
            }
        }

        /**
         * Requires a version of at least 1 and all five handles. For example, version 1 with every
         * method found gives true.
         */
        fun isSystemSupported(): Boolean {
            return (apiVersion >= 1) && (transactionClass != null) &&
                    (startSFAnimationMethod != null) && (startSFAnimationFor0msMethod != null) &&
                    (getSFAnimationParamsMethod != null) && (stopSFAnimationMethod != null) && (adjustSFAnimationMethod != null)
        }

        /**
         * Adds version 2 or higher on top of full support. Version 1 with every method found gives
         * false here but true from isSystemSupported.
         */
        fun isSystemBigIconAnimationSupported(): Boolean {
            return (apiVersion >= 2) && (isSystemSupported())
        }


        fun startSfAnim(
            transaction: SurfaceControl.Transaction,
            sc: SurfaceControl,
            animParams: FloatArray,
            type: Int,
            callback: OnSFAnimationCallback?,
            handler: Handler?,
            process: IntArray,
            flags: Int
        ) {
            // An invalid surface returns before any reflection and is logged only at info level.
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "startSfAnim: sc is not valid")
                return
            }
            try {
                // The safe call turns this into a no-op when the handle is null, so skipping
                // isSystemSupported fails silently. Arguments are positional and must follow the
                // parameter order of the lookup in the initializer.
                startSFAnimationMethod?.invoke(
                    transaction,
                    sc,
                    animParams,
                    type,
                    callback,
                    handler,
                    process,
                    flags
                )
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "startSfAnim failed.", e)
            }
        }

        fun startSfAnimFor0ms(
            transaction: SurfaceControl.Transaction,
            iconSc: SurfaceControl,
            appSc: SurfaceControl,
            type: Int,
            callback: OnSFAnimationCallback?,
            handler: Handler?,
            process: IntArray,
            flags: Int
        ) {
            // Either surface being invalid skips the whole call.
            if (!iconSc.isValid || !appSc.isValid) {
                Log.i("SfAnimApiProxy", "startSfAnimFor0ms: sc is not valid")
                return
            }
            try {
                startSFAnimationFor0msMethod?.invoke(
                    transaction,
                    iconSc,
                    appSc,
                    type,
                    callback,
                    handler,
                    process,
                    flags
                )
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "startSfAnimFor0ms failed.", e)
            }
        }

        fun getSfAnimParams(
            transaction: SurfaceControl.Transaction,
            sc: SurfaceControl,
            properties: IntArray
        ) {
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "getSfAnimParams: sc is not valid")
                return
            }
            try {
                // Whatever the invoked method returns is discarded, and this function returns
                // nothing.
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
                stopSFAnimationMethod?.invoke(transaction, sc, type)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "stopSfAnim failed.", e)
            }
        }

        fun adjustSfAnim(
            transaction: SurfaceControl.Transaction,
            sc: SurfaceControl,
            adjustParams: FloatArray,
            type: Int,
            flags: Int
        ) {
            if (!sc.isValid) {
                Log.i("SfAnimApiProxy", "adjustSfAnim: sc is not valid")
                return
            }
            try {
                // adjustParams, type and flags must line up with the FloatArray, int, int order
                // used in the lookup.
                adjustSFAnimationMethod?.invoke(transaction, sc, adjustParams, type, flags)
            } catch (e: Exception) {
                Log.e("SfAnimApiProxy", "adjustSfAnim failed.", e)
            }

        }
    }
}
