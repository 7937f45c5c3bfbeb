/*
 * Presents the transition effect picker as a modal bottom sheet. It wraps a
 * TransitionEffectThumbnailView whose finish button closes the sheet, and it listens to the sheet
 * so the picked mode is saved when dismissal completes, whichever path closed it. The shortcut
 * menu layer gets a hardware layer at construction and loses it once dismissal starts.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.launcher.bottomsheet.BottomSheetListenerAdapter;
import com.miui.home.launcher.bottomsheet.LauncherBottomSheetModal;

public class TransitionEffectMenu extends BottomSheetListenerAdapter implements View.OnClickListener {

    private final BaseLauncher mLauncher;

    private final TransitionEffectThumbnailView mTransitionMenu;

    private final LauncherBottomSheetModal mTransitionMenuBottomSheet;

    public TransitionEffectMenu(BaseLauncher launcher) {
        mLauncher = launcher;
        mTransitionMenu = new TransitionEffectThumbnailView(launcher);
        mTransitionMenu.setOnFinishButtonClickListener(this);
        mTransitionMenuBottomSheet = new LauncherBottomSheetModal(launcher);
        mTransitionMenuBottomSheet.setBottomSheetListenerAdapter(this);
        mTransitionMenuBottomSheet.setContentView(mTransitionMenu);

        // Set once at construction; show does not set it again.
        setShortcutMenuLayerType(View.LAYER_TYPE_HARDWARE);
    }

    private void setShortcutMenuLayerType(int layerType) {
        if (mLauncher == null) return;
        View shortcutMenuLayer = mLauncher.getShortcutMenuLayer();
        if (shortcutMenuLayer == null) return;
        shortcutMenuLayer.setLayerType(layerType, null);
    }

    public boolean isShow() {
        return mTransitionMenuBottomSheet.isShow();
    }

    private void saveSelectedMode() {
        mTransitionMenu.saveSelectedMode();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void dismiss() {
        mTransitionMenuBottomSheet.dismiss();
    }

    /**
     * The view is prepared before the sheet opens, on every show.
     */
    public void show() {
        if (mTransitionMenu != null) {
            mTransitionMenu.prepareToShow();
        }

        mTransitionMenuBottomSheet.show();
    }

    /**
     * Dismissing still runs the sheet listener callbacks, so the selected mode is saved here too.
     */
    public void onDarkModeChanged() {
        dismiss();
    }

    @Override
    public void onBottomSheetDismissStart() {
        super.onBottomSheetDismissStart();
        setShortcutMenuLayerType(View.LAYER_TYPE_NONE);
    }

    @Override
    public void onBottomSheetDismiss() {
        super.onBottomSheetDismiss();
        // Saving here rather than on the finish click covers every dismissal, including the one
        // for a dark mode change.
        saveSelectedMode();
    }
}
