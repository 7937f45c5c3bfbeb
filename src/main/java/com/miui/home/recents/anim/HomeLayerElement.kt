/*
 * Drives the alpha and scale of the home-screen layer through a SurfaceControl leash. setTo
 * applies target values at once, and animTo moves toward them with a spring. Every leash and
 * spring change is posted to the gesture executor, so binding, updates and release are serialised
 * on that one thread. The expected order is bindHomeLeash, then any number of setTo or animTo
 * calls, then releaseHomeLeash. Release resets the layer to alpha 1 and scale 1 and clears the
 * stored params. The element acts only when simple animation was enabled at construction, and the
 * release flag blocks stray writes until the next bind.
 */
package com.miui.home.recents.anim

import android.graphics.Matrix
import android.util.ArrayMap
import android.util.Log
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.TransitionAnimDurationHelper
import com.miui.home.recents.util.SpringAnimationUtils
import java.util.concurrent.Executor

class HomeLayerElement<T> private constructor() : Element<T> {
    /**
     * Read once in the constructor; because the class is a lazy singleton, this is evaluated once
     * per process.
     */
    private val enable: Boolean
    private val excutor: Executor
    @Volatile
    private var mHomeLeash: SurfaceControlCompat? = null
    private var mSpringAnimation: HyperSpringAnimation
    private val mAnimListener: HyperSpringAnimation.OnUpdateListener
    @Volatile
    private var mIsReleaseCalled = false
    /**
     * The last params applied or targeted. An idle animTo uses their end values as its start;
     * release clears them.
     */
    private var params: HomeLayerParams? = null

    /**
     * Lazy, so the home stack bound is captured at the first scale write and then reused. A null
     * bound puts the scale pivot at (0, 0).
     */
    private val homeStackRect by lazy {
        WindowAnimParamsProvider.getHomeStackBound()
    }

    init {
        this.enable = DeviceLevelUtils.isUseSimpleAnim()
        this.excutor = TouchInteractionService.GESTURE_EXECUTOR
        this.mAnimListener =
            object : HyperSpringAnimation.OnUpdateListener {
                override fun onAnimationUpdate(values: ArrayMap<String, Float>) {
                    // Spring frames that arrive after release are dropped, so a spring still
                    // settling cannot overwrite the reset leash.
                    if (!mIsReleaseCalled) {
                        updateValue(values.get("Alpha"), values.get("scaleX"))
                    }
                }
            }
        // Both springs share one stiffness. Their minimum visible changes differ: 0.05 for alpha
        // and 0.002 for scale.
        val stiffness = getStiffness()
        val springList = ArrayList<SpringBundle>()
        springList.add(
            SpringBundle.Builder().setType("Alpha")
                .setDampingRatio(DAMPING_RATIO)
                .setStiffness(stiffness)
                .setMinimumVisibleChange(0.05f)
                .build()
        )
        springList.add(
            SpringBundle.Builder().setType("scaleX")
                .setDampingRatio(DAMPING_RATIO)
                .setStiffness(stiffness)
                .setMinimumVisibleChange(0.002f)
                .build()
        )
        this.mSpringAnimation = HyperSpringAnimation(springList)
        this.mSpringAnimation.setUpdateListener(mAnimListener)
    }

    /**
     * The bind takes effect only when no leash is held and the element is enabled. A second bind
     * while a leash is held is ignored, so the earlier leash must be released first.
     */
    fun bindHomeLeash(homeLeash: SurfaceControlCompat?) {
        Log.d(TAG, "bindHomeLeash $homeLeash", Exception())
        excutor.execute(Runnable {
            if (mHomeLeash == null && enable) {
                mIsReleaseCalled = false
                mHomeLeash = homeLeash
            }
        })
    }

    fun releaseHomeLeash() {
        // Repeated calls after the first return here, so only one reset task is posted per
        // release.
        if (mIsReleaseCalled) return
        Log.d(TAG, "releaseHomeLeash $mHomeLeash", Exception())
        mIsReleaseCalled = true
        excutor.execute(Runnable {
            // 还原SurfaceControl
            if (mHomeLeash != null) {
                // The layer is restored to full alpha and scale before the leash reference is
                // dropped; after that, nothing could reach the surface.
                updateValue(1f, 1f)
            }
            params = null
            mHomeLeash = null

            // 清除动画数值
            if (mSpringAnimation.isRunning()) {
                mSpringAnimation.cancel()
            }
        })
    }

    /**
     * Builds one transaction that holds the scale matrix and the alpha; a null argument leaves
     * that property out. A missing or invalid leash only logs. The assistant is updated only when
     * both values are present and the device is not low-level or lite, so a reset to (1, 1)
     * updates it too.
     */
    private fun updateValue(alpha: Float?, scale: Float?) {
        if (mHomeLeash?.isValid() == true) {
            val transaction = TransactionCompat()
            if (scale != null) {
                // Scaling is about the home stack centre. With scale 0.95 and centre (540, 1200),
                // point (0, 0) maps to (540 - 0.95*540, 1200 - 0.95*1200) = (27, 60).
                val matrix = Matrix().apply {
                    setScale(
                        scale,
                        scale,
                        homeStackRect?.centerX()?.toFloat() ?: 0f,
                        homeStackRect?.centerY()?.toFloat() ?: 0f
                    )
                }
                transaction.setMatrix(mHomeLeash, matrix)
            }
            if (alpha != null) {
                transaction.setAlpha(mHomeLeash, alpha)
            }
            transaction.apply()
            Application.getLauncher()?.let {
                if (alpha != null && scale != null && !DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                    it.updateAssistant(alpha, scale)
                }
            }

        } else {
            Log.d(TAG, "updateValue: mHomeLeash = ${mHomeLeash} isValid = ${mHomeLeash?.isValid}")
        }
    }

    /**
     * Stiffness is re-read on every animTo, so a change in the duration ratio since construction
     * affects the next spring.
     */
    private fun updateDynamicParam() {
        val stiffness = getStiffness()
        mSpringAnimation.setStiffness("Alpha", stiffness)
        mSpringAnimation.setStiffness("scaleX", stiffness)
        mSpringAnimation.setStiffness("scaleY", stiffness)
    }

    private fun getStiffness(): Float {
        // The response is 0.35 times the duration ratio; for example, a ratio of 2 passes a
        // response of 0.7.
        return SpringAnimationUtils.calculateStiffFromResponse(RESPONSE * TransitionAnimDurationHelper.getInstance().getAnimDurationRatio())
    }

    /**
     * setTo always cancels a running spring first, even when the element is disabled, but it
     * writes nothing when disabled. In the forced home case it writes (1, 1) and does not store
     * the params.
     */
    override fun setTo(targetStatusParams: T) {
        val params = targetStatusParams as HomeLayerParams
        Log.d(
            TAG,
            "setTo, enable = $enable mIsReleaseCalled = $mIsReleaseCalled params=$params",
            Exception()
        )
        if (mIsReleaseCalled) return

        excutor.execute(Runnable {
            // 收到最新的SetTo命令，取消所有的动画
            if (mSpringAnimation.isRunning()) {
                Log.d("ShortcutMenuLayerElement", "setTo, anim cancel")
                mSpringAnimation.cancel()
            }
            if (!enable) {
                return@Runnable
            }

            if (isForceSetToHomeStateParams()) {
                updateValue(1.0f, 1.0f)
                return@Runnable
            }

            updateValue(params.endAlpha, params.endScale)
            this.params = params
        })
    }

    /**
     * animTo does not check the release flag. While that flag is set, its spring updates are
     * dropped by the listener.
     */
    override fun animTo(targetStatusParams: T) {
        val params = targetStatusParams as HomeLayerParams
        Log.d(TAG, "animTo, enable = $enable params=$params", Exception())
        if (!enable) return

        if (isForceSetToHomeStateParams()) {
            Log.d(
                TAG,
                "animTo, isForceSetToHomeStateParams: ${isForceSetToHomeStateParams()}"
            )
            // This reset runs on the executor and stops any running spring first.
            excutor.execute(Runnable {
                if (mSpringAnimation.isRunning()) {
                    mSpringAnimation.cancel()
                }
                updateValue(1.0f, 1.0f)
            })
            return
        }

        // The final positions change even on a running spring, which retargets it from where it
        // is. An idle spring starts from the stored params' end values, or from the new start
        // values if none are stored. For example, setTo(appStateParams) leaves alpha 0 and scale
        // 0.95, so a later animTo(homeStateParams) springs from there to (1, 1).
        excutor.execute(Runnable {
            updateDynamicParam()
            mSpringAnimation.setFinalPosition("Alpha", params.endAlpha)
            mSpringAnimation.setFinalPosition("scaleX", params.endScale)

            if (!mSpringAnimation.isRunning()) {
                if (this.params != null) {
                    this.params?.let {
                        mSpringAnimation.setStartValue("Alpha", it.endAlpha)
                        mSpringAnimation.setStartValue("scaleX", it.endScale)
                    }
                } else {
                    mSpringAnimation.setStartValue("Alpha", params.startAlpha)
                    mSpringAnimation.setStartValue("scaleX", params.startScale)
                }
                mSpringAnimation.start()
            }
            this.params = params
        })
    }

    /**
     * Returns true only when a launcher exists, it is in ALL_APPS, and simple open-close animation
     * is on; with no launcher it returns false.
     */
    fun isForceSetToHomeStateParams(): Boolean {
        return Application.getLauncher()?.let {
            it.isInState(LauncherState.ALL_APPS) && DeviceLevelUtils.isUseSimpleOpenCloseAnim()
        } ?: kotlin.run {
            false
        }
    }

    companion object {
        /**
         * The private constructor makes this lazily created, lock-guarded instance the only one.
         */
        val instance: HomeLayerElement<HomeLayerParams> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeLayerElement()
        }
        private const val TAG = "HomeLayerElement"
        private const val RESPONSE = 0.35f
        private const val DAMPING_RATIO: Float = 1.0f
    }
}
