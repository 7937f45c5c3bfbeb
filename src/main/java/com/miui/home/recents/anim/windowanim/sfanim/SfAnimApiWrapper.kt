/*
 * Starts, adjusts and queries SF animations on app and icon surfaces by encoding SfAnimParam into
 * a native float array and forwarding it to SfAnimApiProxy. The array layout comes from the
 * compatibility implementation chosen on each call, so the same param can encode differently on V2
 * and V3 systems. App surfaces are started with type 2 and icon surfaces with type 1, all with the
 * same progress array. The class also estimates how many display frames the home side lags behind
 * an SF timestamp.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.OnSFAnimationHomeCallback
import android.view.SurfaceControl
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.utils.DisplayUtils
import com.miui.home.isolate.sfanim.SfAnimApiProxy

class SfAnimApiWrapper {

    companion object {

        /**
         * 为有效的应用图层和图标图层启动SF动画，仅第一个图标图层携带图标回调
         */
        fun startAnimation(appTrans: SurfaceControl.Transaction,
                           iconTrans: SurfaceControl.Transaction,
                           param: SfAnimParam,
                           handler: Handler,
                           iconCallback: OnSFAnimationHomeCallback,
                           appCallback: OnSFAnimationHomeCallback,
                           flag: Int) {
            // A single array without layer data serves every app surface, while each icon gets its
            // own array in the loop below.
            val nativeParams = makeAnimNativeParams(param, null, false)
            val process = intArrayOf(1, 10, 100)

            // Invalid surfaces are skipped; if none are valid, nothing starts and appCallback is
            // never attached.
            param.appScs.filter { it.isValid }.forEach  { sc ->
                appTrans.setVisibility(sc, true)
                SfAnimApiProxy.startSfAnim(appTrans, sc, nativeParams, 2, appCallback, handler, process, flag)
            }

            // The index counts only valid icons, so the callback goes to the first valid one even
            // when earlier entries were invalid. Merging iconTrans into appTrans after each start
            // lets one apply of appTrans carry the icon changes too.
            param.icons.filter { it.isLayerValid() }.forEachIndexed { index, v ->
                iconTrans.setVisibility(v.sc, true)
                SfAnimApiProxy.startSfAnim(iconTrans, v.sc, makeAnimNativeParams(param, v, false), 1, if (index == 0) iconCallback else null, handler, process, flag)
                appTrans.merge(iconTrans)
            }
        }

        fun startIconAnimation(iconTrans: SurfaceControl.Transaction,
                           layerParam: SfAnimParam.LayerParam,
                           param: SfAnimParam,
                           handler: Handler,
                           callback: OnSFAnimationHomeCallback?,
                           flag: Int) {
            // Unlike startAnimation, this passes isLayer as true, so the layer data is encoded in
            // layer form.
            val animParams = makeAnimNativeParams(param, layerParam, true)
            val process = intArrayOf(1, 10, 100)
            // Corner radius, crop and visibility are queued on the same transaction ahead of the
            // start call, so they take effect together with it.
            TransactionCompat(iconTrans).setCornerRadius(SurfaceControlCompat(layerParam.sc), param.radius.start)
            iconTrans.setCrop(layerParam.sc, param.getStartRect())
            iconTrans.setVisibility(layerParam.sc, true)
            SfAnimApiProxy.startSfAnim(iconTrans, layerParam.sc, animParams, 1, callback, handler, process, flag)
        }

        private fun makeAnimNativeParams(param: SfAnimParam, layerParam: SfAnimParam.LayerParam?, isLayer: Boolean) : FloatArray {
            return SfAnimCompatibilityManager.getSfAnimCompatibility().makeAnimNativeParams(param, layerParam, isLayer)
        }

        /**
         * 以最后一个图标图层为参照，为应用图层启动0ms的SF动画
         */
        fun injectAppAnimation(appTrans: SurfaceControl.Transaction,
                               iconSc: Array<SurfaceControl>,
                               appSc: SurfaceControl,
                               handler: Handler,
                               callback: OnSFAnimationHomeCallback,
                               flag: Int) {
            val process = intArrayOf(1, 10, 100)
            // iconSc.last() throws on an empty array, so callers must pass at least one icon
            // surface.
            SfAnimApiProxy.startSfAnimFor0ms(appTrans, iconSc.last(), appSc, 2, callback, handler, process, flag)
        }

        /**
         * Asks for the current animation params of the app and icon surfaces. Null or invalid
         * surfaces are skipped, but iconTrans is applied in every case.
         */
        fun startAnimationHomeParamsCallback(iconTrans: SurfaceControl.Transaction,
                                             appSc: SurfaceControl?,
                                             iconSc: SurfaceControl?,) {
            val properties = intArrayOf(-1, -1, 0, 2)

            if (appSc != null && appSc.isValid) {
                // The app request is built in its own transaction and merged into iconTrans, so
                // both requests go out in one apply.
                val transaction = SurfaceControl.Transaction()
                SfAnimApiProxy.getSfAnimParams(transaction, appSc, properties)
                iconTrans.merge(transaction)
            }

            if (iconSc != null && iconSc.isValid) {
                SfAnimApiProxy.getSfAnimParams(iconTrans, iconSc, properties)
            }
            iconTrans.apply()
        }

        fun adjustSfAnim(transaction: SurfaceControl.Transaction, sc: SurfaceControl, param: SfAnimParam, type: Int, state: Int) {
            // The full param is re-encoded without layer data before the running animation is
            // adjusted.
            val animParams = makeAnimNativeParams(param, null, false)
            SfAnimApiProxy.adjustSfAnim(transaction, sc, animParams, type, state)
        }

        /**
         * Overload for callers that already hold an encoded array; it is forwarded unchanged.
         */
        fun adjustSfAnim(transaction: SurfaceControl.Transaction, sc: SurfaceControl, param: FloatArray, type: Int, state: Int) {
            SfAnimApiProxy.adjustSfAnim(transaction, sc, param, type, state)
        }

        /**
         * Returns the lag in nanoseconds as frame count times frame duration. With no timestamp
         * (0) the count defaults to 0 for a layer and 1 for a window; for example, at 16,000,000
         * ns per frame a window with no timestamp gives 16,000,000 ns.
         */
        fun calcHomeBehindSfTimeNs(sfTimeNs: Long, isLayer: Boolean): Long {
            val timePerFrame = DisplayUtils.timeNsPerFrame
            // layer 默认落后0帧，window 默认1帧
            val layerInitialFrameOffset: Int = if (isLayer) 0 else 1
            val frameOffset = if (sfTimeNs != 0L) calcHomeBehindSfFrameNum(sfTimeNs, timePerFrame,isLayer, layerInitialFrameOffset) else layerInitialFrameOffset
            return timePerFrame * frameOffset
        }
        private fun calcHomeBehindSfFrameNum(sfTimeNs: Long, timePerFrame: Long, isLayer: Boolean, layerInitialFrameOffset: Int): Int {
            // The count is floor(elapsed / frame), plus 1 for windows, minus 1 overall. Example:
            // 50 ms elapsed at 16 ms per frame gives 3 frames, so a window returns 3 and a layer
            // returns 2.
            var diffTime = SystemClock.uptimeNanos() - sfTimeNs
            // 计算落后 Frame 计算逻辑
            var calcFrameNum = (diffTime / timePerFrame.toDouble()).toInt()
            if (!isLayer) calcFrameNum += 1
            calcFrameNum -= 1
            // Only counts from the default offset up to 10 are accepted (0..10 for a layer, 1..10
            // for a window). A timestamp in the future gives a negative count, which falls back to
            // the default.
            return if (calcFrameNum <= 10 && calcFrameNum >= layerInitialFrameOffset) {
                // Elapsed time is read again only for the log; the returned count still uses the
                // first reading.
                diffTime = SystemClock.uptimeNanos() - sfTimeNs
                Log.d("SfAnimApiWrapper", "calcClientServerDiffTime. num[$calcFrameNum] = diffTime[${diffTime / 1000000}ms] / timePerFrame[${timePerFrame / 1000000}ms] isLayer:$isLayer")
                calcFrameNum
            } else {
                // 偏差异常，使用默认帧数
                Log.e("SfAnimApiWrapper", "calcClientServerDiffTime. num is illegal number. nowNs:${SystemClock.uptimeNanos()} sfTimeNs:$sfTimeNs timeNsPerFrame:$timePerFrame isLayer:$isLayer")
                layerInitialFrameOffset
            }
        }

    }

}
