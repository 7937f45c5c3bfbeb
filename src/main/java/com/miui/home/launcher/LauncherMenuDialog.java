/*
 * Hosts the launcher menu view in an AlertDialog with a single done button. onShow tells the menu
 * it is shown, posts a bottom-menu message with true and closes any open folder. onDismiss posts
 * the same message with false and re-confirms the cell count. removeSelfByFragmentManager removes
 * the fragment immediately if it is attached.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.miui.home.R;
import com.miui.home.launcher.common.messages.LauncherBottomMenuMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miuix.appcompat.app.AlertDialog;

public class LauncherMenuDialog extends LauncherDialog implements DialogInterface.OnShowListener {
    private LauncherMenu mLauncherMenu;

    @Override
    public Dialog onCreateLauncherDialog(Bundle savedInstanceState) {
        mLauncherMenu = (LauncherMenu) LayoutInflater.from(getActivity()).inflate(R.layout.launcher_menu, null);
        // Passing a null listener means the done button adds no action of its own.
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialog_Theme_DayNight)
                .setView(mLauncherMenu)
                .setPositiveButton(R.string.launcher_menu_dialog_done, null)
                .create();
    }

    public void onShow(DialogInterface dialogInterface) {
        // The menu is null until onCreateLauncherDialog has inflated it.
        if (mLauncherMenu != null) {
            mLauncherMenu.onShow();
        }
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherBottomMenuMessage(true));
        if (Application.getLauncher() != null) {
            Application.getLauncher().closeFolder();
        }
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherBottomMenuMessage(false));
        // Re-confirms the cell count against the application context each time the menu closes.
        DeviceConfig.confirmCellsCount(Application.getInstance());
    }

    public void removeSelfByFragmentManager() {
        if (isAdded()) {
            // commitNow runs the removal synchronously; the isAdded check skips a fragment that is
            // not attached.
            getFragmentManager().beginTransaction().remove(this).commitNow();
        }
    }
}
