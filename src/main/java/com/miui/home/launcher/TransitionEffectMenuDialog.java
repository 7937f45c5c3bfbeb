/*
 * Shows a TransitionEffectThumbnailView inside a miuix AlertDialog with a single finish button
 * that has no listener of its own. mIsShow is set when the dialog is shown and cleared on dismiss.
 * Every dismiss saves the selected mode unless setTransitionEffectMenuDialogUserDefaultCurrent has
 * already saved it, and the skip flag is reset on each dismiss.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.miui.home.app.R;

import miuix.appcompat.app.AlertDialog;

public class TransitionEffectMenuDialog extends LauncherDialog {
    /**
     * Set by setTransitionEffectMenuDialogUserDefaultCurrent, which saves at once, so the
     * following dismiss skips a second save; cleared at the end of every onDismiss.
     */
    private boolean mDismissNotUserDefaulted = false;
    private boolean mIsShow;
    private TransitionEffectThumbnailView mTransitionMenu;

    @Override // com.miui.home.launcher.LauncherDialog
    public Dialog onCreateLauncherDialog(Bundle bundle) {
        // Inflated with no parent and kept so onShow and saveSelectedMode can reach the same view
        // the dialog displays.
        this.mTransitionMenu = (TransitionEffectThumbnailView) LayoutInflater.from(getActivity()).inflate(R.layout.transition_thumbnail_layout, null);
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialog_Theme_DayNight).setView(this.mTransitionMenu).setPositiveButton(R.string.menu_finish, (DialogInterface.OnClickListener) null).create();
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        TransitionEffectThumbnailView transitionEffectThumbnailView = this.mTransitionMenu;
        if (transitionEffectThumbnailView != null) {
            // The view is prepared before mIsShow becomes true; a missing view still marks the
            // dialog as shown.
            transitionEffectThumbnailView.prepareToShow();
        }
        this.mIsShow = true;
    }

    @Override // android.app.DialogFragment
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        this.mIsShow = false;
        if (!this.mDismissNotUserDefaulted) {
            saveSelectedMode();
        }
        this.mDismissNotUserDefaulted = false;
    }

    public boolean isShow() {
        return this.mIsShow;
    }

    /**
     * Saves immediately and arms the flag, so exactly one save happens across this call and the
     * next dismiss.
     */
    public void setTransitionEffectMenuDialogUserDefaultCurrent() {
        this.mDismissNotUserDefaulted = true;
        saveSelectedMode();
    }

    /**
     * The null check covers calls made before onCreateLauncherDialog has inflated the view.
     */
    private void saveSelectedMode() {
        TransitionEffectThumbnailView transitionEffectThumbnailView = this.mTransitionMenu;
        if (transitionEffectThumbnailView != null) {
            transitionEffectThumbnailView.saveSelectedMode();
        }
    }
}
