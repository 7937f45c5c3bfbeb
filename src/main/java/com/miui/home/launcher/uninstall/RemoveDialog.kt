/*
 * Shows launcher shortcuts in a removal-only confirmation and routes the confirm tap by count. A
 * single item, or a list with nothing needing a second check, is finished here and handed to the
 * positive consumer. Other multi-item cases dismiss this dialog and open a SecondConfirmDialog
 * that inherits the same consumer. reportData receives true on cancel paths and false on confirm
 * paths.
 */
package com.miui.home.launcher.uninstall

import android.content.Context
import com.miui.home.app.R
import com.miui.home.launcher.ShortcutInfo
import miuix.appcompat.app.AlertDialog

/**
 * Confirmation dialog for removing launcher shortcuts; it never offers uninstall, and hands
 * multi-item removals that need a second confirmation on to a SecondConfirmDialog.
 */
class RemoveDialog(
    private val mContext: Context,
    allShortcutInfo: MutableList<out ShortcutInfo>,
    source: String?,
) : BaseUninstallDialog(mContext, allShortcutInfo, source) {

    init {
        mDialogView?.setIsContainUninstall(false)
        mDialogView?.bindShortcut(mContext, mAllShortcutInfos)
    }

    override fun onPositiveClick(dialog: AlertDialog) {
        if (mAllShortcutInfos?.size == 1 || mSecondShortcutInfos.isEmpty()) {
            getSinglePositiveClick(dialog)
        } else {
            this.getMultiplePositiveClick(dialog)
        }
    }

    override fun onNegativeClick(dialog: AlertDialog) {
        // Only a lone second-check item is reported on cancel; with several, none is reported
        // here.
        if (mSecondShortcutInfos.size == 1) {
            reportData(mSecondShortcutInfos[0], true)
        }
        dialog.dismiss()
    }

    private fun getSinglePositiveClick(dialog: AlertDialog) {
        dialog.dismiss()
        if (mSecondShortcutInfos != null && !mSecondShortcutInfos.isEmpty()) {
            // Second-check items join the removal list before the consumer receives it.
            mUninstallShortcutInfos.addAll(mSecondShortcutInfos)
            reportData(mSecondShortcutInfos[0], false)
        }
        mPositiveConsumer?.accept(mUninstallShortcutInfos)
    }

    private fun getMultiplePositiveClick(dialog: AlertDialog) {
        dialog.dismiss()
        val secondConfirmDialog = SecondConfirmDialog(mContext, mAllShortcutInfos!!, mSource)
        secondConfirmDialog.setPositiveButTitle(R.string.confirm_btn_label)
        secondConfirmDialog.setNegativeButTitle()
        secondConfirmDialog.setPositiveConsumer(mPositiveConsumer)
        secondConfirmDialog.show()
    }
}
