/*
 * Concrete uninstall dialog that binds all shortcuts at construction. On confirm with a single
 * shortcut, or with no shortcut needing a second confirmation, it merges the second-confirmation
 * shortcuts into the uninstall list and passes that list to the positive consumer. Otherwise it
 * hands the full list to a SecondConfirmDialog that carries the same consumer. Cancel reports the
 * choice only when exactly one shortcut needed a second confirmation.
 */
package com.miui.home.launcher.uninstall

import android.content.Context
import com.miui.home.app.R
import com.miui.home.launcher.ShortcutInfo
import miuix.appcompat.app.AlertDialog

class DeleteDialog(private val mContext: Context, allShortcutInfos: MutableList<out ShortcutInfo>, source: String?) :
    BaseUninstallDialog(mContext, allShortcutInfos, source) {

    init {
        mDialogView?.setIsContainUninstall(true)
        mDialogView?.bindShortcut(mContext, mAllShortcutInfos)
    }

    override fun onPositiveClick(dialog: AlertDialog) {
        // For example, a single shortcut needing a second confirmation takes the single path and
        // is uninstalled directly, while three shortcuts with one such item open the second
        // dialog.
        if (mAllShortcutInfos?.size == 1 || mSecondShortcutInfos.isEmpty()) {
            getSinglePositiveClick(dialog)
        } else {
            getMultiplePositiveClick(dialog)
        }
    }

    override fun onNegativeClick(dialog: AlertDialog) {
        // Only a lone second-confirmation shortcut is reported; with several, nothing is tracked.
        if (mSecondShortcutInfos.size == 1) {
            reportData(mSecondShortcutInfos[0], true)
        }
        dialog.dismiss()
    }

    private fun getSinglePositiveClick(dialog: AlertDialog) {
        dialog.dismiss()
        if (mSecondShortcutInfos.isNotEmpty()) {
            // The lists are merged so the consumer receives every selected shortcut, including the
            // one that needed a second confirmation.
            mUninstallShortcutInfos.addAll(mSecondShortcutInfos)
            reportData(mSecondShortcutInfos[0], false)
        }
        if (mPositiveConsumer != null) {
            mPositiveConsumer!!.accept(mUninstallShortcutInfos)
        }
    }

    private fun getMultiplePositiveClick(dialog: AlertDialog) {
        dialog.dismiss()
        // The second dialog gets the whole list and the same source, and it splits the shortcuts
        // again itself.
        val secondConfirmDialog = SecondConfirmDialog(mContext, mAllShortcutInfos!!, mSource)
        secondConfirmDialog.setPositiveButTitle(R.string.confirm_btn_label)
        secondConfirmDialog.setNegativeButTitle()
        secondConfirmDialog.setPositiveConsumer(mPositiveConsumer)
        secondConfirmDialog.show()
    }

}
