/*
 * Drives the blur behind an opened folder by animating one shared Folme value,
 * "folder_cling_blur", from 0 to 1 on open and back to 0 on close. The constructor checks for
 * three-layer blur support. When it is supported, it zeroes that value, builds the base BlurStyle
 * and sets the view up as a blur container; otherwise it clears all blur from the view. Each
 * animation frame derives a style from the progress, applies its radius and colours to the view,
 * and passes the progress with bounds 1.0 and 0.9 to the launcher's screen-content alpha.
 * mIsFolderClingScaled carries the last open or close state recorded outside normal editing mode,
 * so a close that happens in a different editing state from its open can treat the blur scale
 * differently.
 */
package com.miui.home.folder.blur;

import android.view.View;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.blur.BlurStyle;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.common.utils.InterpolationUtils;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.temp_business_api.ILauncher;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class FolderClingBlurController {
    /**
     * True after an open was recorded outside normal editing mode, false after a close there.
     * While closing into editing mode it instead follows whether the frame's blur scale is still
     * non-zero.
     */
    private boolean mIsFolderClingScaled;
    private View mFolderClingBlurView;
    private BlurStyle mFolderClingBlurStyle;

    public FolderClingBlurController(View view) {
        // Can be null; startFolderClingBlurAnim then does nothing beyond cancelling the shared
        // animation.
        mFolderClingBlurView = view;
        prepareFolderClingBlur();
    }

    private void prepareFolderClingBlur() {
        if (BlurUtilities.isThreeLayerBlurSupported()) {
            initFolderClingBlurParams();
            setFolderClingBlurContainer();
        } else {
            BlurUtilities.clearAllBlur(mFolderClingBlurView);
        }
    }

    private void initFolderClingBlurParams() {
        // Starts the shared value at 0 so the first open animates up from the closed state.
        Folme.useValue("folderClingAnim")
                .setTo("folder_cling_blur", 0f);
        // Base style that getStyleWithProgress derives each frame's radius, colours and scale
        // from; only the radius argument is converted from dp.
        mFolderClingBlurStyle = new BlurStyle(DimenUtils.dp2px(60),
                0.07f,
                -8224126,
                100,
                -15021056,
                106);
    }

    private void setFolderClingBlurContainer() {
        // Needs ContextProvider to hold an activity at construction time, because the radius is
        // read from its resources.
        BlurUtilities.setContainerBlur(mFolderClingBlurView, 1, true,
                ContextProvider.INSTANCE.getActivity().getResources().
                        getDimensionPixelSize(R.dimen.shortcut_menu_blur_radius));
        BlurUtilities.setViewBlur(mFolderClingBlurView, 1);
    }

    /**
     * Animates the cling blur and the screen content alpha towards the open or closed state.
     */
    public void startFolderClingBlurAnim(final boolean isOpen) {
        // Cancels any transition still running on the shared value before the null check, so even
        // a view-less call stops the old animation.
        Folme.useValue("folderClingAnim").cancel();
        if (mFolderClingBlurView == null) {
            return;
        }

        // Posted to the view's queue, so the flag reset runs after the current work on that thread
        // rather than inline.
        mFolderClingBlurView.post(() -> {
            // reset the background blur enhance flag
            BlurUtilities.setMiBackgroundBlurEnhanceFlag(mFolderClingBlurView, false);
        });

        AnimConfig config = new AnimConfig().setEase(-2, 0.9f, 0.4f)
                .addListeners(new TransitionListener(){
            @Override
            public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                super.onUpdate(target, updateList);
                // Frames that do not carry the named value, or that arrive when no launcher
                // instance exists, are skipped entirely, so neither alpha nor blur changes on
                // them.
                UpdateInfo info = UpdateInfo.findByName(updateList, "folder_cling_blur");
                ILauncher launcher = ILauncher.Companion.getInstance();
                if (info == null || launcher == null) {
                    return;
                }
                float progress = info.getFloatValue();
                launcher.setScreenContentAlpha(InterpolationUtils.valFromPer(progress, 1.0f, 0.9f));
                setFolderClingBlur(isOpen, progress);
            }

            @Override
            public void onComplete(Object target) {
                super.onComplete(target);
                // Completion and cancellation both record the requested state, so an interrupted
                // open still counts as open. The record is ignored while in normal editing mode.
                setIsFolderClingScaled(isOpen);
            }

            @Override
            public void onCancel(Object target) {
                super.onCancel(target);
                setIsFolderClingScaled(isOpen);
            }
        });

        // The target is 1 for open and 0 for close. Progress therefore runs 0→1 when opening and
        // 1→0 when closing.
        Folme.useValue("folderClingAnim").to("folder_cling_blur",
                isOpen ? 1.0f : 0.0f, config);
    }

    /**
     * Colour is reset before radius and colours are reapplied on every frame. Example: opened
     * outside edit mode (flag true) and closed in normal editing mode, the first branch shrinks
     * the scale with progress and keeps the flag true until the scale reaches 0. Opened in edit
     * mode (flag false) and closed outside it, the method returns and leaves the scale as it is.
     * Any other case sets the scale only when not in normal editing mode.
     */
    private void setFolderClingBlur(boolean isOpen, float progress) {
        BlurStyle blurStyle = mFolderClingBlurStyle.getStyleWithProgress(progress);
        BlurUtilities.resetBlurColor(mFolderClingBlurView);
        BlurUtilities.setBlurRadius(mFolderClingBlurView, blurStyle.getBlurRadius());
        BlurUtilities.setBlurColor(mFolderClingBlurView, blurStyle.getBlendColors());

        if (!isOpen && isOpenInNormalAndCloseInEdit()) {
            BlurUtilities.setBlurScaleRatio(mFolderClingBlurView, blurStyle.getBlurScale());
            mIsFolderClingScaled = blurStyle.getBlurScale() != 0f;
        } else if (!isOpen && isOpenInEditAndCloseInInNormal()) {
            return;
        } else if (!IStateCenter.Companion.getInstance().isWorkspaceInNormalEditingMode()) {
            BlurUtilities.setBlurScaleRatio(mFolderClingBlurView, blurStyle.getBlurScale());
        }
    }

    private boolean isOpenInNormalAndCloseInEdit() {
        return mIsFolderClingScaled && IStateCenter.Companion.getInstance().isWorkspaceInNormalEditingMode();
    }

    private boolean isOpenInEditAndCloseInInNormal() {
        return !mIsFolderClingScaled && !IStateCenter.Companion.getInstance().isWorkspaceInNormalEditingMode();
    }

    /**
     * Updates are dropped in normal editing mode, which keeps the flag at its last non-editing
     * value.
     */
    private void setIsFolderClingScaled(boolean isFolderClingScaled) {
        if (!IStateCenter.Companion.getInstance().isWorkspaceInNormalEditingMode()) {
            mIsFolderClingScaled = isFolderClingScaled;
        }
    }
}
