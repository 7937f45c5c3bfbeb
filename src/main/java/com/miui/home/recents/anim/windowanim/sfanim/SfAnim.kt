/*
 * Runs one surface-level animation of app and icon layers through SfAnimApiWrapper and
 * SfAnimApiProxy and reports its start, end, cancel and per-frame parameters to the listeners.
 * Every start or adjust bumps a local session id and passes it to SurfaceFlinger, so an end
 * callback is honoured only if it carries the latest session. The state machine in changeState
 * decides which requests and callbacks take effect. A 5 s timeout on the creating thread's looper
 * ends the animation if no end callback arrives. Callers start with startAnimation, then may
 * inject, adjust, replace or cancel.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.view.OnSFAnimationHomeCallback
import android.view.SurfaceControl
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.miui.home.recents.util.Executors
import com.miui.home.isolate.sfanim.SfAnimApiProxy
import com.miui.home.launcher.Application
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_CANCELED
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_ENDED
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_INIT
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_REPLACE
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_STARTED
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_STARTING
import com.miui.home.recents.anim.windowanim.sfanim.AnimState.STATE_TIMEOUT
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.FloatingIconView2
import java.util.concurrent.atomic.AtomicReference

/**
 * Must be created on a thread that has a Looper, since the handler takes Looper.myLooper()!! and
 * throws otherwise; callbacks, transaction setup and the timeout all run through that handler.
 */
class SfAnim {
    /**
     * Set only by startAnimation and adjustSurfaceAnimation(param); a callback that reads it
     * before either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var currentAnimType: RectFSpringAnim.AnimType
    /**
     * Read and written through the state property; changeState does a separate get then set, so
     * only the reference itself is atomic.
     */
    private val internalState = AtomicReference(AnimState.STATE_INIT)
    /**
     * Incremented by updateSession on each start and on adjustSurfaceAnimation(param); an end
     * status with any other id is ignored.
     */
    private var localSessionId = 0
    private var appSfTrans: SurfaceControl.Transaction? = null
    private var iconSfTrans: SurfaceControl.Transaction? = null
    /**
     * Set by applyTransaction when the start transaction waits for the icon view's next draw;
     * injectAppAnimation reads it and clears it so only its first app surface waits the same way.
     */
    private var isStartIconByApplyOnDraw = false

    private var iconScs: Array<SurfaceControl> = emptyArray()

    private var appScs: Array<SurfaceControl> = emptyArray()

    /**
     * Icon layers kept so cancel and adjust can reach them; entries failing isLayerValid are
     * skipped there.
     */
    private var iconLayerParams: Array<SfAnimParam.LayerParam> = emptyArray()

    var windowAnimListener: WindowAnimListener<SfAnim>? = null
    var paramListener: SurfaceAnimationParamListener? = null
    private val handler: Handler = Handler(Looper.myLooper()!!)
    /**
     * Taken from param.isIconVisible on each startAnimation; while false, the icon callback drops
     * end status 0.
     */
    private var iconVisible = true

    var state: AnimState
        get() = internalState.get()
        private set(value) {
            internalState.set(value)
        }

    /**
     * Falls back to a new empty transaction when the field is null, so callers always get
     * something to fill and apply.
     */
    private fun getTrans(trans: SurfaceControl.Transaction?): SurfaceControl.Transaction {
        return trans ?: SurfaceControl.Transaction()
    }

    /**
     * Registered only on the first icon layer, so each session has one icon status stream and one
     * icon parameter stream.
     */
    private val sfIconCallback: OnSFAnimationHomeCallback = object : OnSFAnimationHomeCallback {
        override fun onSFAnimationStatusCallback(status: Int, sessionId: Int) {
            Log.d(
                "SfAnimController",
                "callback onSFAnimationStatusCallback($localSessionId:$sessionId) " +
                        "icon status:$status iconVisible:${iconVisible}"
            )
            // 只有在动画类型为CLOSE_TO_HOME时才接受结束回调
            if (status == 0 && currentAnimType != RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
                return
            }
            // Non-end statuses such as 1 still pass while the icon is hidden, so the start notice
            // is never lost.
            if (iconVisible || status != 0) { // skip the end status while the icon is invisible
                handleSfAnimationStatusCallback(status, sessionId)
            }
        }

        override fun onSFAnimationProgressCallback(status: Int, sessionId: Int) {
        }


        override fun onSFAnimationHomeParamsCallback(
            animProgress: FloatArray,
            sessionId: Int
        ) {
            handleParamsCallback(animProgress, sessionId, true)
        }
    }

    /**
     * App-side callback; its status goes straight to the shared handler without the type or
     * visibility filters the icon side applies.
     */
    private val sfAppCallback: OnSFAnimationHomeCallback = object : OnSFAnimationHomeCallback {
        override fun onSFAnimationStatusCallback(status: Int, sessionId: Int) {
            Log.d(
                "SfAnimController",
                "callback onSFAnimationStatusCallback($localSessionId:$sessionId) " +
                        "app status:$status iconVisible:${iconVisible}"
            )
            handleSfAnimationStatusCallback(status, sessionId)
        }

        override fun onSFAnimationProgressCallback(status: Int, sessionId: Int) {
        }

        override fun onSFAnimationHomeParamsCallback(
            animProgress: FloatArray,
            sessionId: Int
        ) {
            handleParamsCallback(animProgress, sessionId, false)
        }

    }

    /**
     * True only in STARTING or STARTED; parameter callbacks and injectAppAnimation use it as their
     * gate.
     */
    fun isRunning(): Boolean {
        val s = state
        return s == STATE_STARTING || s == STATE_STARTED
    }


    /**
     * Posted by postTimeoutRunnable and removed on a real end or on cancel.
     */
    private val timeoutRunnable = Runnable {
        timeout()
    }

    private fun handleParamsCallback(progress: FloatArray, sessionId: Int, isIcon: Boolean) {
        if (!isRunning()) {
            return
        }
        // 只有APP_TO_APP才需要处理app callback
        if (!isIcon && currentAnimType != RectFSpringAnim.AnimType.APP_TO_APP) {
            return
        }
        // Decodes the float array with AnimStatusParam and forwards it to paramListener; nothing
        // is stored, so a null listener simply drops the frame.
        val iconOrApp = if (isIcon) "icon" else "app"
        val tagPrefix = "SfAnimController#${iconOrApp}#onSFAnimationHomeParamsCallback#${state}"
        Trace.beginSection("${tagPrefix}#$localSessionId#$sessionId")
        val p = AnimStatusParam.getSfAnimCallbackParamFromFloatArray(progress)
        Log.v(
            "SfAnimController",
            "callback onSFAnimationHomeParamsCallback:${iconOrApp}($localSessionId:$sessionId):$p"
        )
        paramListener?.onAnimationParam(p)
        Trace.endSection()
    }

    private fun handleSfAnimationStatusCallback(status: Int, sessionId: Int) {
        Trace.beginSection("SfAnimController#onSFAnimationStatusCallback#$status#$localSessionId#$sessionId")
        when (status) {
            // 只处理当前session的结束回调
            0 -> if (localSessionId == sessionId) {
                // Example: after cancelAnimation(false, false) the state is CANCELED, so this
                // ENDED request is rejected quietly and onAnimationEnd is not sent a second time.
                changeState(STATE_ENDED) {
                    handler.removeCallbacks(timeoutRunnable)
                    windowAnimListener?.onAnimationEnd(this)
                }
            }
            // Status 1 is not checked against the session, but changeState accepts it only from
            // STARTING. Any other status code does nothing.
            1 -> changeState(STATE_STARTED) {
                windowAnimListener?.onAnimationStart(this)
            }
        }
        Trace.endSection()
    }

    /**
     * Moves to TIMEOUT only from STARTING or STARTED and notifies the end; it does not stop the
     * surface animations.
     */
    private fun timeout() {
        changeState(STATE_TIMEOUT) {
            windowAnimListener?.onAnimationEnd(this)
        }
    }

    /**
     * Checks the transition against the table. If it is valid, stores the new state first, then
     * runs action with the old state inside a trace section and returns true. Example: STARTED to
     * ENDED runs the action; ENDED to ENDED is logged at info and skipped; INIT to STARTED logs a
     * warning with a stack trace. INIT can never be re-entered.
     */
    private fun changeState(newState: AnimState, action: (AnimState) -> Unit): Boolean {
        val oldState = state
        val valid = when (newState) {
            STATE_INIT -> false
            STATE_STARTING -> oldState == STATE_INIT || oldState == STATE_CANCELED
                    || oldState == STATE_REPLACE || oldState == STATE_ENDED || oldState == STATE_TIMEOUT
            STATE_STARTED -> oldState == STATE_STARTING
            STATE_CANCELED -> oldState == STATE_STARTED || oldState == STATE_STARTING
            STATE_REPLACE -> oldState == STATE_STARTED || oldState == STATE_STARTING
            STATE_ENDED -> oldState == STATE_STARTED || oldState == STATE_STARTING
            STATE_TIMEOUT -> oldState == STATE_STARTING || oldState == STATE_STARTED
        }
        if (valid) {
            state = newState
            Log.i(
                "SfAnimController",
                "State changing from $oldState to $newState"
            )
            try {
                Trace.beginSection("SfAnimController#change_state_from_${oldState}_to_$newState")
                action(oldState)
            } finally {
                Trace.endSection()
            }
        } else if (!(oldState == STATE_STARTED && newState == STATE_STARTED
                    || oldState == STATE_CANCELED && newState == STATE_ENDED
                    || oldState == STATE_REPLACE && newState == STATE_ENDED
                    || oldState == STATE_ENDED && newState == STATE_ENDED)
        ) {
            // The quiet cases above are the expected races, such as a late end after cancel or
            // replace; every other rejection is logged with a stack trace.
            Log.w(
                "SfAnimController",
                "State changing from $oldState to $newState is illegal and ignored",
                Throwable()
            )
        } else {
            Log.i(
                "SfAnimController",
                "State changing from $oldState to $newState is ignored"
            )
        }
        return valid
    }

    /**
     * Icon-only start. Returns early, without a session bump, if the icon array is empty or any
     * surface is invalid; startAnimation has already set STARTING and armed the timeout.
     */
    internal fun startIconAnimation(
        param: SfAnimParam,
        transaction: SurfaceControl.Transaction?
    ) {
        val iconSc = param.icons.map { it.sc }.toTypedArray()
        if (!checkScIsValid(iconSc, "iconSc", "startIconAnimation")) {
            return
        }
        Log.i(
            "SfAnimController",
            "call sf startIconAnimation param:$param"
        )

        // Stored before the session bump so later cancel, adjust and inject calls act on these
        // surfaces.
        iconLayerParams = param.icons
        iconScs = iconSc
        val trans = getTrans(iconSfTrans)
        updateSession("startIconAnimation")
        Trace.beginSection("SfAnimController#startIconAnimation #sessionID:" + localSessionId)
        // 只有第一个icon注册回调
        param.icons.forEachIndexed { index, layerParam ->
            SfAnimApiWrapper.startIconAnimation(
                trans, layerParam,
                param, handler, if (index == 0) sfIconCallback else null,
                localSessionId
            )
        }
        // The caller's transaction, such as the stop transaction from replaceAnimation, is merged
        // after the start requests so both are applied together.
        transaction?.let {
            trans.merge(it)
        }
        applyTransaction(param.floatingMultiFlyIconView, trans)
        Trace.endSection()
    }

    /**
     * Starts app and icon layers in one wrapper call with both callbacks; appScs is not validated
     * here, because startAnimation checks it before calling.
     */
    internal fun startAppAndIconAnimation(param: SfAnimParam, transaction: SurfaceControl.Transaction?) {
        val appSfTrans = getTrans(appSfTrans)
        val iconSfTrans = getTrans(iconSfTrans)
        appScs = param.appScs
        iconLayerParams = param.icons
        iconScs = param.icons.map { it.sc }.toTypedArray()
        updateSession("startAnimation")
        Trace.beginSection("SfAnimController#startAppAnimation #sessionID:$localSessionId")
        SfAnimApiWrapper.startAnimation(
            appSfTrans, iconSfTrans, param,
            handler, sfIconCallback, sfAppCallback, localSessionId
        )
        // Only the app transaction is merged with the caller's transaction and applied here.
        transaction?.let {
            appSfTrans.merge(it)
        }
        applyTransaction(param.floatingMultiFlyIconView, appSfTrans)
        Trace.endSection()
    }

    private fun updateSession(caller: String) {
        ++localSessionId
        Log.i("SfAnimController", "updated localSessionId to $localSessionId by $caller")
    }

    /**
     * If the floating icon must move below the blur view, the view is moved and the transaction
     * waits for that view's next draw, so the surface change lines up with the view change;
     * otherwise it is applied at once.
     */
    private fun applyTransaction(icon: FloatingIconView2?, trans: SurfaceControl.Transaction) {
        isStartIconByApplyOnDraw =
            icon != null && icon.shouldChangeToBelowBlurView(Application.getLauncher())
        Log.i(
            "SfAnimController",
            "applyTransaction isStartIconByApplyOnDraw:$isStartIconByApplyOnDraw"
        )
        if (isStartIconByApplyOnDraw) {
            icon?.changeToBelowBlurView(Application.getLauncher())
            SyncRtSurfaceTransactionApplierCompat.applyTransactionOnDraw(icon, trans)
        } else {
            trans.apply()
        }
    }

    /**
     * Adds app surfaces to a running icon animation. It needs the stored icon surfaces to be valid
     * and non-empty, and it keeps the current session, so end callbacks from the injected app
     * still match.
     */
    fun injectAppAnimation(param: SfAnimParam) {
        if (!checkScIsValid(iconScs, "iconSc", "injectAppAnimation")){
            return
        }
        if (param.appScs.isEmpty() || !isRunning()) {
            Log.w("SfAnimController", "injectAppAnimation failed. state:$state appSc:${param.appScs}")
            return
        }
        Log.i(
            "SfAnimController",
            "call sf injectAppAnimation iconSC:$iconScs param:$param"
        )

        // Replaces the stored app surfaces, so later cancel and adjust calls reach the injected
        // ones.
        appScs = param.appScs
        val trans = getTrans(appSfTrans)
        Trace.beginSection("SfAnimController#injectAppAnimation #sessionID:$localSessionId")
        appScs.filter { it.isValid }.forEach {
            SfAnimApiWrapper.injectAppAnimation(
                trans, iconScs, it, handler,
                sfAppCallback, localSessionId
            )
            // When the icon start was deferred to draw, the first injection waits until the
            // launcher root view's transaction commits, so the app animation cannot start before
            // the icon one.
            if (isStartIconByApplyOnDraw) {
                isStartIconByApplyOnDraw = false
                SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(
                    Application.getLauncher()?.rootView,
                    TimeOutTask(Executors.MAIN_EXECUTOR) {
                        // The state is read again when the task runs, because a cancel or end may
                        // have come in while it waited.
                        if (state != STATE_ENDED && state != STATE_CANCELED) {
                            trans.apply()
                        }
                    }
                )
            } else {
                trans.apply()
            }
        }
        Trace.endSection()
    }

    /**
     * Uses only the first app and first icon surface; either is null when its array is empty.
     */
    fun startAnimationHomeParamsCallback() {
        Trace.beginSection("SfAnimController#startAnimationHomeParamsCallback")
        Log.i(
            "SfAnimController",
            "call sf startAnimationHomeParamsCallback"
        )
        SfAnimApiWrapper.startAnimationHomeParamsCallback(
            getTrans(iconSfTrans),
            appScs.firstOrNull(), iconScs.firstOrNull()
        )
        Trace.endSection()
    }

    /**
     * 取消动画
     * @param shouldCallCancelCallback 是否需要调用动画取消回调
     * @param shouldCallEndCallback 是否需要调用动画结束回调
     */
    fun cancelAnimation(shouldCallCancelCallback: Boolean, shouldCallEndCallback: Boolean) {
        // Both flags may be true: the state becomes ENDED and onAnimationCancel is called before
        // onAnimationEnd. The call does nothing unless the state is STARTING or STARTED.
        val newState = if (shouldCallEndCallback) STATE_ENDED else STATE_CANCELED
        changeState(newState) {
            cancelAnimationWithTransaction().apply()
            handler.removeCallbacks(timeoutRunnable)
            if (shouldCallCancelCallback) {
                windowAnimListener?.onAnimationCancel(this@SfAnim)
            }
            if (shouldCallEndCallback) {
                windowAnimListener?.onAnimationEnd(this@SfAnim)
            }
        }
    }

    /**
     * 取消动画，并且返回trans。
     */
    fun cancelAnimationWithTransaction(): SurfaceControl.Transaction {
        // Changes no state and applies nothing; it builds stop requests for the current session
        // and returns one transaction that the caller must apply.
        val iconTrans = getTrans(iconSfTrans)
        iconLayerParams.filter { it.isLayerValid() }.forEach {
            val sc = it.sc
            SfAnimApiProxy.stopSfAnim(iconTrans, sc, localSessionId)
        }
        val appTrans = getTrans(appSfTrans)
        appScs.filter { it.isValid }.forEach {
            Log.d("SfAnimController", "call sf stopSfAnim appSc:$it")
            SfAnimApiProxy.stopSfAnim(appTrans, it, localSessionId)
            // Merging moves the app stops into the icon transaction, so the returned object holds
            // both.
            iconTrans.merge(appTrans)
        }
        return iconTrans
    }

    /**
     * Goes through REPLACE so startAnimation, which accepts REPLACE, can restart while the stop
     * and the new start share one transaction; if nothing is running, only the log line happens.
     */
    fun replaceAnimation(param: SfAnimParam) {
        Log.i("SfAnimController", "call sf replaceAnimation, param: $param")
        changeState(STATE_REPLACE) {
            val trans = cancelAnimationWithTransaction()
            startAnimation(param, trans)
            startAnimationHomeParamsCallback()
        }
    }

    fun adjustSurfaceAnimation(param: SfAnimParam) {
        Log.i(
            "SfAnimController",
            "call sf adjustSurfaceAnimation appSc:$appScs iconSc:$iconScs params:$param"
        )
        // The new session makes end callbacks from the earlier session stale. Mode 1 passes the
        // whole param, and icon and app changes are applied in one transaction.
        currentAnimType = param.animType
        updateSession("adjustSfAnim")
        Trace.beginSection("SfAnimController#adjustSurfaceAnimation #sessionID:$localSessionId")
        val trans = getTrans(appSfTrans)
        currentAnimType = param.animType
        param.appScs.filter { it.isValid }.forEach {
            SfAnimApiWrapper.adjustSfAnim(trans, it, param, 1, localSessionId)
        }
        val iconTrans = getTrans(iconSfTrans)
        if (iconLayerParams.isNotEmpty()) {
            iconLayerParams.filter { it.isLayerValid() }.forEach {
                SfAnimApiWrapper.adjustSfAnim(iconTrans, it.sc, param, 1, localSessionId)
            }
        }
        iconTrans.merge(trans)
        iconTrans.apply()
        Trace.endSection()
        // Re-arming here gives the adjusted animation a fresh 5 s before timeout.
        postTimeoutRunnable()
    }

    /**
     * Mode 2 moves only the centre and keeps the session id.
     */
    fun adjustSurfaceAnimation(centerX: Float, centerY: Float) {
        adjustSurfaceAnimationWithoutApply(centerX, centerY).apply()
    }

    fun adjustSurfaceAnimationWithoutApply(
        centerX: Float,
        centerY: Float
    ): SurfaceControl.Transaction {
        Log.d(
            "SfAnimController",
            "call sf adjustSurfaceAnimation $centerX-$centerY"
        )
        // Example: centerX 540 and centerY 1200 give [-1, 540, -1, 1200], sent unchanged to each
        // app and icon layer.
        val pos = floatArrayOf(-1f, centerX, -1f, centerY)
        val trans = SurfaceControl.Transaction()
        appScs.filter { it.isValid }.forEach {

            SfAnimApiWrapper.adjustSfAnim(trans, it, pos, 2, localSessionId)
        }

        val iconTrans = SurfaceControl.Transaction()
        if (iconLayerParams.isNotEmpty()) {
            iconLayerParams.filter { it.isLayerValid() }.forEach {
                val sc = it.sc
                SfAnimApiWrapper.adjustSfAnim(iconTrans, sc, pos, 2, localSessionId)
                // Each icon update is merged into the app transaction, which is returned
                // unapplied.
                trans.merge(iconTrans)
            }
        }
        return trans
    }

    /**
     * False, with a warning, for a null or released surface.
     */
    private fun checkScIsValid(sc: SurfaceControl?, scName: String, caller: String): Boolean {
        return when {
            sc == null -> {
                Log.w("SfAnimController", "$caller. $scName is null!")
                false
            }
            !sc.isValid -> {
                Log.w("SfAnimController", "$caller. $scName is invalid! $sc")
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * False for a null array, for any invalid element (it stops at the first) or for an empty
     * array; for example, [] and [valid, invalid] both give false.
     */
    private fun checkScIsValid(sc: Array<SurfaceControl>?, scName: String, caller: String): Boolean {
        val results = sc ?: return false
        results.forEach {
            if (!checkScIsValid(it, scName, caller)) {
                return false
            }
        }
        return results.isNotEmpty()
    }

    /**
     * @param param 动画参数
     * @param trans 可为空的trans对象，会合并到此次动画的trans中执行。
     */
    fun startAnimation(
        param: SfAnimParam,
        trans: SurfaceControl.Transaction? = null
    ) {
        Log.d(
            "SfAnimController",
            "call sf startAnimation iconSC:${param.icons?.joinToString()} appSC:${param.appScs.joinToString()} param:${param}"
        )
        // Type and icon visibility are updated before the state check, so they change even if the
        // start is rejected.
        currentAnimType = param.animType
        iconVisible = param.isIconVisible
        // Accepted only from a resting state; a start while STARTING or STARTED is rejected with a
        // warning.
        changeState(STATE_STARTING) {
            // If icons and app surfaces are both empty, this goes to the app branch, whose check
            // fails on the empty array.
            if ((param.icons.isNotEmpty()) && param.appScs.isEmpty()) {
                startIconAnimation(param, trans)
            } else {
                if (checkScIsValid(param.appScs, "appSc", "startAnimation")) {
                    startAppAndIconAnimation(param, trans)
                } else {
                    Log.w(
                        "SfAnimController",
                        "call sf startAnimation failed. iconSc:${param.icons?.joinToString()} appSc:${param.appScs.joinToString()}",
                        Exception()
                    )
                }
            }
            // Posted even when both starts fail validation, so a failed start still leaves
            // STARTING after 5 s through timeout and onAnimationEnd.
            postTimeoutRunnable()
        }
    }

    /**
     * Removing first keeps at most one pending timeout, so each call restarts the 5000 ms
     * countdown.
     */
    internal fun postTimeoutRunnable() {
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, 5000)
    }
}
