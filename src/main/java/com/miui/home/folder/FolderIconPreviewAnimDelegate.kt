/*
 * Hides and shows a folder icon's preview views with Folme. Hiding fades each view to alpha 0 and
 * scale 0.9; once the last view's animation completes or is cancelled, the preview container is
 * asked to load the folder's item icons. Showing animates every view back to full scale and alpha,
 * with separate eases for scale and alpha.
 */
package com.miui.home.folder

import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.model.api.IIconCache
import java.lang.ref.WeakReference
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

class FolderIconPreviewAnimDelegate : BaseRecycleAbleFolmeAnim() {
    private val mShowAnimAlphaConfig: AnimSpecialConfig = AnimSpecialConfig().setEase(-2, 0.9f, 0.3f) as AnimSpecialConfig
    private val mShowAnimScaleConfig: AnimSpecialConfig = AnimSpecialConfig().setEase(-2, 0.65f, 0.3f) as AnimSpecialConfig
    private val mHideAnimConfig: AnimConfig = AnimConfig().setEase(-2, 0.95f, 0.2f)
    private val mHideState: AnimState =
        AnimState("hide_preview_icon")
            .add(ViewProperty.ALPHA, 0f)
            .add(ViewProperty.SCALE_X, 0.9f)
            .add(ViewProperty.SCALE_Y, 0.9f)
    private val mShowState: AnimState =
        AnimState("show_preview_icon")
            .add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.ALPHA, 1f)

    /**
     * Holds all its inputs through weak references so a pending animation does not keep the
     * container, folder, cache or executor alive; if any of them has been collected by the time
     * the animation ends, no load is started.
     */
    private class LoadItemIconsTransitionListener(delegate:FolderIconPreviewAnimDelegate,pre:BaseFolderIconPreviewContainer2X2,
                                                  info:FolderInfo,iconCache: IIconCache,private val mUsePredict:Boolean, serialExecutor: AsyncTaskExecutorHelper.SerialExecutor, private val mWhitAnim:Boolean) : TransitionListener() {
        private val mDelegateRef = WeakReference(delegate)
        private val mPreContainerRef = WeakReference(pre)
        private val mFolderInfoRef = WeakReference(info)
        private val mIconCacheRef = WeakReference(iconCache)
        private val mSerialExecutor = WeakReference(serialExecutor)
        // Cancelling the hide still triggers the load, so icons are not left unloaded when the
        // animation is interrupted.
        override fun onCancel(toTag: Any?) {
            super.onCancel(toTag)
            runLoadAction()
        }

        override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
            super.onUpdate(toTag, updateList)
        }

        override fun onComplete(toTag: Any?) {
            super.onComplete(toTag)
            runLoadAction()
        }
        private fun runLoadAction(){
            // The listener hands itself back to the delegate before loading, whether or not the
            // load goes ahead.
            mDelegateRef.get()?.recycle(this)
            mPreContainerRef.get()?.let { container ->
                mFolderInfoRef.get()?.let { info ->
                    mIconCacheRef.get()?.let { cache ->
                        mSerialExecutor.get()?.let { executor ->
                            container.runLoadAction(info, cache, mUsePredict, executor, mWhitAnim)
                        }
                    }
                }
            }
        }
    }

    fun hidePreviewIcon(
        preContainer: BaseFolderIconPreviewContainer2X2,
        mPvChildList: MutableList<FolderPreviewIconView>,
        mInfo: FolderInfo,
        iconCache: IIconCache,
        usePredict: Boolean,
        serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
        whitAnim: Boolean
    ) {
        mPvChildList.forEachIndexed { index, view ->
            var animConfig = mHideAnimConfig
            val listener = LoadItemIconsTransitionListener(this,preContainer,mInfo,iconCache,usePredict,serialExecutor,whitAnim)
            stash(animConfig,listener)
            // Only the last view gets the listener, on a fresh config rather than the shared
            // mHideAnimConfig, so the load runs once and the config used by the other views
            // carries no listener; an empty list starts no animation and no load.
            if (index == mPvChildList.size - 1) {
                animConfig = AnimConfig().setEase(-2, 0.95f, 0.2f)
                    .addListeners(listener)
            }
            Folme.useAt(view).state().to(mHideState, animConfig)
        }
    }

    fun showPreviewIcon(mPvChildList: MutableList<FolderPreviewIconView>) {
        // Each view gets a new config that applies the scale ease to both scale axes and the alpha
        // ease to alpha.
        mPvChildList.forEachIndexed { index, view ->
            Folme.useAt(view).state()
                .to(
                    mShowState,
                    AnimConfig().setSpecial(ViewProperty.SCALE_X, mShowAnimScaleConfig)
                        .setSpecial(ViewProperty.SCALE_Y, mShowAnimScaleConfig)
                        .setSpecial(ViewProperty.ALPHA, mShowAnimAlphaConfig)
                )
        }
    }
}
