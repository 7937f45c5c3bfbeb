/*
 * Shows and hides the folder-creation background of a CellLayout through Folme state transitions
 * on its folder-creation image view. Showing places the view at the given cell, applies folder
 * blur when supported, and springs it to the drag-over scale at full alpha. Hiding springs it back
 * to scale 1 and alpha 0. Listeners on the two configs do the work tied to the transition: when
 * showing begins they make the view visible and pick a drawable, and when hiding completes they
 * clear blur, drawable, visibility and position.
 */
package com.miui.home.launcher.anim;

import android.view.View;
import android.widget.ImageView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.FolderBlurUtilities;
import com.miui.home.common.utils.FolderUtils;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.model.api.IModel;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class FolderCreateBgAnim {
    /**
     * Runs only when the hide transition completes. Blur is cleared, the drawable dropped, the
     * view set GONE, and the stored position reset to -1, -1.
     */
    AnimConfig hideAnimConfig = new AnimConfig().setEase(FolmeEase.spring(0.85f, 0.35f)).addListeners(new TransitionListener() {
        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            if (BlurUtilities.isFolderBlurSupported(true)) {
                BlurUtilities.clearAllBlur(FolderCreateBgAnim.this.mFolderCreationBg);
            }
            FolderCreateBgAnim.this.mFolderCreationBg.setImageDrawable(null);
            FolderCreateBgAnim.this.mFolderCreationBg.setVisibility(View.GONE);
            FolderCreateBgAnim.this.mCellLayout.updateFolderCreationBgPosition(new int[]{-1, -1});
        }
    });
    /**
     * When blur is unsupported a drawable is set as the transition begins. The 1x1 folder icon for
     * the current dark mode is used when the default MIUI icon runs in the MIUI launcher;
     * otherwise the drawable comes from the icon cache.
     */
    AnimConfig showAnimConfig = new AnimConfig().setEase(FolmeEase.spring(0.85f, 0.35f)).addListeners(new TransitionListener() {
        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            FolderCreateBgAnim.this.mFolderCreationBg.setVisibility(View.VISIBLE);
            if (!BlurUtilities.isFolderBlurSupported(true)) {
                if (!DeviceConfigs.isDefaultMiuiIcon() || !BuildConfigUtils.isMiuiLauncher()) {
                    FolderCreateBgAnim.this.mFolderCreationBg.setImageDrawable(IModel.Companion.getInstance().getIconCache().getDrawable(4104));
                } else {
                    FolderCreateBgAnim.this.mFolderCreationBg.setImageDrawable(FolderUtils.INSTANCE.getIconFolder1x1(FolderCreateBgAnim.this.mLauncher, DeviceConfigs.isDarkMode()));
                }
            }
        }
    });
    private CellLayout mCellLayout;
    private ImageView mFolderCreationBg;
    AnimState hideState;
    private BaseLauncher mLauncher;
    AnimState showState;

    public FolderCreateBgAnim(CellLayout cellLayout) {
        // These run after the config field initializers above; the listeners read
        // mFolderCreationBg only at callback time, when this constructor has already set it.
        this.showState = new AnimState("showState").add(ViewProperty.SCALE_X, IFolderIcon.DEFAULT_DRAG_OVER_ANIM_SCALE).add(ViewProperty.SCALE_Y, IFolderIcon.DEFAULT_DRAG_OVER_ANIM_SCALE).add(ViewProperty.ALPHA, 1.0d);
        this.hideState = new AnimState("hideState").add(ViewProperty.SCALE_X, 1.0d).add(ViewProperty.SCALE_Y, 1.0d).add(ViewProperty.ALPHA, 0.0d);
        this.mCellLayout = cellLayout;
        this.mFolderCreationBg = cellLayout.getFolderCreationBg();
        this.mLauncher = Application.getLauncher();
    }

    /**
     * cellXY is used only when showing.
     */
    public void showFolderCreateBackground(boolean show, boolean hideImmediately, int[] cellXY) {
        if (show) {
            if (BlurUtilities.isFolderBlurSupported(true)) {
                FolderBlurUtilities.setFolderIconBlur(this.mFolderCreationBg, true, 1);
            }
            // The position is set before the transition starts, so the view springs in at the
            // target cell.
            this.mCellLayout.updateFolderCreationBgPosition(cellXY);
            Folme.useAt(this.mFolderCreationBg).state().to(this.showState, this.showAnimConfig);
            return;
        }
        // hideImmediately hides the view at once; the hide state still runs so the completion
        // cleanup happens.
        if (hideImmediately) {
            this.mFolderCreationBg.setVisibility(View.INVISIBLE);
        }
        Folme.useAt(this.mFolderCreationBg).state().to(this.hideState, this.hideAnimConfig);
    }
}
