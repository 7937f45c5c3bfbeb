/*
 * Steps through the items needing a second check one at a time, starting at index 0, with mIndex
 * marking the item on screen. Each tap reports the current item. It then either advances, filing
 * the previous item into the uninstall or cancel list, or, on the last item, dismisses and hands
 * the uninstall list to a consumer.
 */
package com.miui.home.launcher.uninstall

import android.content.Context
import com.miui.home.launcher.ShortcutInfo
import miuix.appcompat.app.AlertDialog

class SecondConfirmDialog(
    context: Context?,
    allShortcutInfos: MutableList<out ShortcutInfo>,
    source: String?,
) : BaseUninstallDialog(context!!, allShortcutInfos, source) {
    private var mIndex = 0

    init {
        // Requires at least one second-check item, since index 0 is bound before any tap.
        mDialogView?.bindShortcut(context!!, listOf(mSecondShortcutInfos[0]))
    }

    override fun onPositiveClick(dialog: AlertDialog) {
        reportData(mSecondShortcutInfos[mIndex], false)
        if (mSecondShortcutInfos.size == 1) {
            dialog.dismiss()
            mUninstallShortcutInfos.addAll(mSecondShortcutInfos)
            mPositiveConsumer!!.accept(mUninstallShortcutInfos)
        } else if (mIndex + 1 >= mSecondShortcutInfos.size) {
            dialog.dismiss()
            mUninstallShortcutInfos.add(mSecondShortcutInfos.last())
            mPositiveConsumer!!.accept(mUninstallShortcutInfos)
        } else {
            mIndex++
            updateDialogView(this.mUninstallShortcutInfos)
        }
    }

    override fun onNegativeClick(dialog: AlertDialog) {
        reportData(mSecondShortcutInfos[mIndex], true)
        if (mIndex + 1 == mSecondShortcutInfos.size) {
            dialog.dismiss()
            mCancelShortcutInfos.add(mSecondShortcutInfos[mIndex])
            // Example: with three items that all need a second check and are all cancelled, the
            // cancel list reaches three and matches the full list, so the cancel consumer runs.
            // Keeping the first item instead leaves the cancel list at two, so the positive
            // consumer receives that one item.
            if (mAllShortcutInfos!!.size == mCancelShortcutInfos.size) {
                mCancelConsumer?.accept(mUninstallShortcutInfos)
            } else {
                mPositiveConsumer?.accept(mUninstallShortcutInfos)
            }
        } else {
            mIndex++
            updateDialogView(this.mCancelShortcutInfos)
        }
    }

    private fun updateDialogView(list: MutableList<ShortcutInfo>?) {
        if (mIndex - 1 >= 0 && list != null) {
            list.add(mSecondShortcutInfos[mIndex - 1])
        }
        val shortcutInfo = mSecondShortcutInfos[mIndex]
        mDialogView?.bindShortcut(mLauncher, listOf(shortcutInfo))
    }
}
