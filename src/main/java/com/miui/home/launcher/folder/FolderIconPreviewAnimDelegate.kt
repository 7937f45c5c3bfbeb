/*
 * Runs the Folme hide and show animations for the preview icons of a 2x2 folder container and
 * chains icon loading onto the end of the hide animation. hidePreviewIcon moves each icon toward
 * alpha 0 and scale 0.9. The last icon's animation carries a listener that, on completion or
 * cancellation, hands itself to the delegate's recycle and asks the container to run its load
 * action. showPreviewIcon returns the icons to full size and opacity, using separate easing
 * configs for scale and alpha. The listener holds its collaborators weakly, so a pending animation
 * does not keep them reachable.
 */
package com.miui.home.launcher.folder

import com.miui.home.folder.FolderInfo
import com.miui.home.launcher.IconCache
import com.miui.home.library.utils.AsyncTaskExecutorHelper

import java.lang.ref.WeakReference

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

class FolderIconPreviewAnimDelegate : BaseRecycleAbleFolmeAnim() {
    /**
     * These configs are shared by every showPreviewIcon call; alpha and scale use different ease
     * parameters.
     */
    private val mShowAnimAlphaConfig = AnimSpecialConfig().setEase(-2, 0.9f, 0.3f) as AnimSpecialConfig
    private val mShowAnimScaleConfig = AnimSpecialConfig().setEase(-2, 0.65f, 0.3f) as AnimSpecialConfig
    private val mHideAnimConfig = AnimConfig().setEase(-2, 0.95f, 0.2f)
    private val mHideState = AnimState("hide_preview_icon").add(ViewProperty.ALPHA, 0f).add(ViewProperty.SCALE_X, 0.9f).add(ViewProperty.SCALE_Y, 0.9f)
    private val mShowState = AnimState("show_preview_icon").add(ViewProperty.SCALE_X, 1f).add(ViewProperty.SCALE_Y, 1f).add(ViewProperty.ALPHA, 1f)

    fun hidePreviewIcon(preview: BaseFolderIconPreviewContainer2X2,
                        mPvChildList: MutableList<FolderPreviewIconView>,
                        info: FolderInfo,
                        iconCache: IconCache,
                        mUsePredict: Boolean,
                        serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
                        mWhitAnim: Boolean
    ) {
        // An empty list starts no animation and so never triggers the load.
        for ((index, view) in mPvChildList.withIndex()) {
            var config = mHideAnimConfig
            // A listener is built and passed to stash for every icon, but only the one for the
            // last index is attached to an animation.
            val updateListener = LoadItemIconsTransitionListener(
                this,
                preview,
                info,
                iconCache,
                mUsePredict,
                serialExecutor,
                mWhitAnim)
            stash(config, updateListener)
            // Only the last icon's animation carries the listener that triggers the load.
            if (index == mPvChildList.size - 1) {
                // This builds a separate config with the same ease as mHideAnimConfig, so the
                // listener rides only on this icon's animation while the shared config stays
                // without it for the other icons and later calls.
                config = AnimConfig().setEase(-2, 0.95f, 0.2f).addListeners(updateListener)
            }
            // When the folder is open no hide animation starts, so this path triggers no load for
            // it.
            if (!info.isOpened) {
                Folme.useAt(view).state().to(mHideState, config)
            }
            
        }
    }

    fun showPreviewIcon(mPvChildList: MutableList<FolderPreviewIconView>) {
        for (view in mPvChildList) {
            Folme.useAt(view).state().to(mShowState, AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, mShowAnimScaleConfig)
                .setSpecial(ViewProperty.SCALE_Y, mShowAnimScaleConfig)
                .setSpecial(ViewProperty.ALPHA, mShowAnimAlphaConfig))
            
        }
    }

    private class LoadItemIconsTransitionListener(
        delegate: FolderIconPreviewAnimDelegate,
        pre: BaseFolderIconPreviewContainer2X2,
        info: FolderInfo,
        iconCache: IconCache,
        mUsePredict: Boolean,
        serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
        mWhitAnim: Boolean
    ) : TransitionListener() {
        /**
         * Weak references let the container, folder info, cache and executor be collected while an
         * animation is pending; in that case runLoadAction skips the load.
         */
        private val mDelegateRef = WeakReference(delegate)
        private val mPreContainerRef = WeakReference(pre)
        private val mFolderInfoRef = WeakReference(info)
        private val mIconCacheRef = WeakReference(iconCache)
        /**
         * The two flags are plain values, so they are kept directly.
         */
        private val mUsePredict = mUsePredict
        private val mSerialExecutor = WeakReference(serialExecutor)
        private val mWhitAnim = mWhitAnim

        override fun onCancel(target: Any?) {
            super.onCancel(target)
            // A cancelled hide still loads, so interrupting the animation does not leave the icons
            // unloaded.
            runLoadAction()
        }

        override fun onUpdate(target: Any?, updateList: MutableCollection<UpdateInfo>?) {
            super.onUpdate(target, updateList)
        }

        override fun onComplete(target: Any?) {
            super.onComplete(target)
            runLoadAction()
        }

        private fun runLoadAction() {
            // Recycling happens first, even when a referent is gone and the load is skipped.
            mDelegateRef.get()?.recycle(this)
            val containerRef = mPreContainerRef.get()
            if (containerRef != null) {
                val folderInfoRef = mFolderInfoRef.get()
                if (folderInfoRef != null) {
                    val iconCacheRef = mIconCacheRef.get()
                    if (iconCacheRef != null) {
                        val serialExecutorRef = mSerialExecutor.get()
                        if (serialExecutorRef != null) {
                            // Runs only when all four weak references still resolve.
                            containerRef.runLoadAction(
                                folderInfoRef,
                                iconCacheRef,
                                mUsePredict,
                                serialExecutorRef,
                                mWhitAnim)
                        }
                    }
                }
            }
        }
    }

}
