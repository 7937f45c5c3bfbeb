/*
 * Runs a blur, dim and scale effect on one given view while a folder opens or closes. The
 * constructor sets up the container blur if three-layer blur is supported; otherwise it clears all
 * blur from the view. startFolderClingBlurAnim animates the Folme value "folder_cling_blur" toward
 * 1 or 0. On every frame it dims the launcher content and applies the blur style for the current
 * progress. mIsFolderClingScaled records whether the last open applied the scale outside edit
 * mode, so that the matching close can scale back, or skip scaling, in step with it.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.R;
import com.miui.home.common.blur.BlurStyle;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.common.Utilities;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class FolderClingBlurController {
    private BlurStyle mFolderClingBlurStyle;
    private Launcher mLauncher;
    private View mFolderClingBlurView;
    /**
     * Set to the animation's isOpen when it completes or is cancelled, but only outside normal
     * editing mode. It is cleared early when a scaled close reaches scale 0.
     */
    private boolean mIsFolderClingScaled;

    public FolderClingBlurController(Launcher launcher, View folderClingBlurView) {
        mLauncher = launcher;
        mFolderClingBlurView = folderClingBlurView;
        prepareFolderClingBlur();
    }

    /**
     * 准备文件夹粘附动画的高斯模糊可能需要的参数和数据
     */
    private void prepareFolderClingBlur() {
        if (BlurUtilities.isThreeLayerBlurSupported()) {
            initFolderClingBlurParams();
            setFolderClingBlurContainer();
        } else {
            BlurUtilities.clearAllBlur(mFolderClingBlurView);
        }
    }

    /**
     * 初始化文件夹粘附的blur动画通用参数
     */
    private void initFolderClingBlurParams() {
        // Starts the shared value at 0, so the first open animates up from the closed state.
        Folme.useValue("folderClingAnim").setTo("folder_cling_blur", 0.0f);

        // The base style from which getStyleWithProgress derives each frame's radius, colors and
        // scale.
        mFolderClingBlurStyle = new BlurStyle((int) Utilities.dp2px(60f), 0.07f,
                -8224126, 100,
                -15021056, 106);
    }

    /**
     * 设置文件夹粘附的blur容器基本参数
     */
    private void setFolderClingBlurContainer() {
        BlurUtilities.setContainerBlur(mFolderClingBlurView,
                1,
                true,
                mLauncher.getResources().getDimensionPixelSize(R.dimen.shortcut_menu_blur_radius));
        BlurUtilities.setViewBlur(mFolderClingBlurView, 1);
        BlurUtilities.setMiBackgroundBlurEnhanceFlag(mFolderClingBlurView, false);
    }

    public void startFolderClingBlurAnim(final boolean isOpen) {
        // Stops any running open or close on the same value so the new target starts from the
        // current progress. The earlier listener's onCancel then records its own isOpen.
        Folme.useValue("folderClingAnim").cancel();

        AnimConfig blurAnimConfig = new AnimConfig()
                .setEase(-2, 0.9f, 0.4f)
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
                        super.onUpdate(toTag, updateList);
                        UpdateInfo progressInfo = UpdateInfo.findByName(updateList, "folder_cling_blur");
                        if (progressInfo == null) {
                            return;
                        }

                        float progress = progressInfo.getFloatValue();
                        // Maps progress onto the range from 1 to 0.6, so the launcher content is
                        // fully opaque when closed and dimmed when the folder is open.
                        float launcherAlpha = Utilities.valFromPer(progress, 1f, 0.6f);
                        mLauncher.setScreenContentAlpha(launcherAlpha);
                        setFolderClingBlur(isOpen, progress);
                    }

                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        // Both completion and cancellation record the final direction, so the next
                        // close can tell whether this open was scaled.
                        setIsFolderClingScaled(isOpen);
                    }

                    @Override
                    public void onCancel(Object toTag) {
                        super.onCancel(toTag);
                        setIsFolderClingScaled(isOpen);
                    }
                });
        Folme.useValue("folderClingAnim").to("folder_cling_blur", isOpen ? 1f : 0f, blurAnimConfig);
    }

    /**
     * 根据当前的进度，设置高斯模糊参数
     *
     * @param isOpen   是否在打开文件夹
     * @param progress 当前进度
     */
    private void setFolderClingBlur(boolean isOpen, float progress) {
        BlurStyle blurStyle = mFolderClingBlurStyle.getStyleWithProgress(progress);
        // Resets the blur colors before this frame's blend colors are applied.
        BlurUtilities.resetBlurColor(mFolderClingBlurView);
        BlurUtilities.setBlurRadius(mFolderClingBlurView, blurStyle.getBlurRadius());
        BlurUtilities.setBlurColor(mFolderClingBlurView, blurStyle.getBlendColors());
        setFolderClingBlurScale(isOpen, blurStyle.getBlurScale());
    }

    /**
     * 设置模糊的缩放比例
     *
     * @param isOpen 是否在打开文件夹
     * @param scale  模糊缩放比例
     */
    private void setFolderClingBlurScale(boolean isOpen, float scale) {
        // There are three cases. First, a close whose open was scaled but which now runs in edit
        // mode always applies the scale, and clears the flag at 0. Second, an open, or any close
        // other than the next case, applies the scale only outside edit mode. Third, a close whose
        // open was unscaled and which runs outside edit mode leaves the scale untouched.
        if (!isOpen && isOpenInNormalAndCloseInEdit()) {
            BlurUtilities.setBlurScaleRatio(mFolderClingBlurView, scale);
            if (scale == 0f) {
                mIsFolderClingScaled = false;
            }
        } else if (isOpen || !isOpenInEditAndCloseInInNormal()) {
            if (!mLauncher.getWorkspace().isInNormalEditingMode()) {
                BlurUtilities.setBlurScaleRatio(mFolderClingBlurView, scale);
            }
        }
    }

    /**
     * 文件夹打开时已缩放，而当前处于编辑模式
     */
    private boolean isOpenInNormalAndCloseInEdit() {
        return mIsFolderClingScaled && mLauncher.getWorkspace().isInNormalEditingMode();
    }

    /**
     * 文件夹打开时未缩放，而当前不处于编辑模式，此情况下关闭时跳过缩放
     */
    private boolean isOpenInEditAndCloseInInNormal() {
        return !mIsFolderClingScaled && !mLauncher.getWorkspace().isInNormalEditingMode();
    }

    /**
     * 设置文件夹是否需要缩放的标识位，在Workspace处于编辑界面时，需规避设置进来避免之后影响缩放。
     */
    private void setIsFolderClingScaled(boolean isFolderClingScaled) {
        // In edit mode the flag is left as it is, so an animation run there cannot change how
        // later scaling behaves.
        if (!mLauncher.getWorkspace().isInNormalEditingMode()) {
            mIsFolderClingScaled = isFolderClingScaled;
        }
    }

}
