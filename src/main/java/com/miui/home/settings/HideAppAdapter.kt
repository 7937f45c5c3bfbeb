/*
 * Lists hideable apps in a RecyclerView with one switch per row, where on means the app shows on
 * the launcher and off means it is hidden. setList replaces the rows, and each bind reads the
 * current hide state from IModel's launcherHideApp and wires the switch. Turning a switch on
 * restores the app in a background task and reports the result. Turning it off first opens a
 * confirmation dialog: cancel puts the switch back on, and confirm hides the app on
 * BackgroundThread. The last dialog is kept so the host can close it through dismissDialog.
 */
package com.miui.home.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.miui.home.app.R
import com.miui.home.launcher.AccessibilityAdaptHelper
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.launcher.AnalyticalDataCollector
import com.miui.home.launcher.AppInfo
import com.miui.home.library.compat.UserManagerCompat
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.model.api.IModel
import miuix.appcompat.app.AlertDialog
import miuix.slidingwidget.widget.SlidingButton

class HideAppAdapter(context: Context) : RecyclerView.Adapter<HideAppAdapter.ViewHolder>() {
    /**
     * The adapter's own copy of the rows; setList copies entries in, so later changes to the
     * caller's list object do not reach the adapter.
     */
    private val mAllHideAppList: MutableList<AppInfo> = ArrayList()
    private val mLayoutInflater: LayoutInflater
    /**
     * Holds only the most recently created confirmation dialog, replaced each time a switch is
     * turned off.
     */
    private var mRemoveTipDialog: AlertDialog? = null
    val mContext: Context

    /**
     * No per-item diff is computed, so every visible row is rebound after the list is replaced.
     */
    fun setList(list: List<AppInfo>) {
        mAllHideAppList.clear()
        mAllHideAppList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mLayoutInflater.inflate(R.layout.hide_app_list_item, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val appInfo = mAllHideAppList[position]
        viewHolder.name.text = appInfo.label
        viewHolder.icon.setImageDrawable(appInfo.iconDrawable)
        // Checked means not hidden: an app whose component key is in the hide list gets its switch
        // set off.
        viewHolder.switchBut.isChecked = !IModel.instance.launcherHideApp.isHideApp(appInfo.toComponentKey())
        // The listener is set again on every bind, so a recycled holder always acts on the appInfo
        // of its current position.
        viewHolder.switchBut.setOnPerformCheckedChangeListener { sb, isChecked ->
            if (isChecked) {
                // The first lambda does the restore off the caller thread, and its Boolean result
                // goes to the second lambda.
                AsyncTaskExecutorHelper.execParallel(
                    {
                        // The user's serial number selects which profile's entry is restored,
                        // matching the value passed to addHideApp when hiding.
                        IModel.instance.launcherHideApp.restoreHideApp(
                            mContext.contentResolver, appInfo.packageName, appInfo.className,
                            UserManagerCompat.getInstance(mContext)
                                .getSerialNumberForUser(appInfo.user)
                        )
                    }, { aBoolean ->
                    if (aBoolean) {
                        Toast.makeText(mContext, R.string.restore_icon_successful, Toast.LENGTH_SHORT)
                            .show()
                        AnalyticalDataCollector.trackRestoreHiddenApp(
                            appInfo.packageName, appInfo.className
                        )
                    } else {
                        // A failed restore turns the switch back off, so it still matches the
                        // unchanged hidden state.
                        sb.isChecked = false
                    }
                }, null)
            } else {
                // deleteTip is a nullable pair whose first value feeds the title and second value
                // the message.
                val deleteTip = appInfo.thirdApplicationConfig.getDeleteTip(appInfo)
                // Because the dialog is not cancelable, only its two buttons close it, so the
                // switch ends either back on or with the app hidden.
                mRemoveTipDialog = AlertDialog.Builder(mContext)
                    .setCancelable(false)
                    .setTitle(deleteTip?.first)
                    .setMessage(deleteTip?.second)
                    .setNegativeButton(
                        R.string.cancel_btn_label
                    ) { _, _ ->
                        sb.isChecked = true
                        AnalyticalDataCollector.trackWhenHideOrUninstallApp(
                            appInfo.packageName,
                            true,
                            appInfo.className,
                            "click_cancel_when_hide_or_uninstall_app",
                            "management"
                        )
                    }
                    .setPositiveButton(
                        R.string.system_shortcuts_icon_remove
                    ) { _, _ ->
                        BackgroundThread.post {
                            // The hide is written on BackgroundThread, while the tracking call
                            // below runs right away without waiting for that write.
                            IModel.instance.launcherHideApp.addHideApp(
                                mContext.contentResolver,
                                appInfo.packageName, appInfo.className,
                                UserManagerCompat.getInstance(mContext)
                                    .getSerialNumberForUser(appInfo.user)
                            )
                            // Closing the app's notifications runs only when its config sets the
                            // flag, and only after addHideApp in the same background task.
                            if (appInfo.thirdApplicationConfig.hiddenAppNotificationsItem) {
                                IModel.instance.launcherHideApp.closeHiddenAppNotifications(
                                    appInfo, mContext
                                )
                            }
                        }
                        AnalyticalDataCollector.trackWhenHideOrUninstallApp(
                            appInfo.packageName,
                            true,
                            appInfo.className,
                            "click_ok_when_hide_or_uninstall_app",
                            "management"
                        )
                    }
                    .create()
                mRemoveTipDialog?.show()
            }
        }
        AccessibilityAdaptHelper.setSwitchItemViewAccessibility(viewHolder.itemView, viewHolder.name.text.toString(), viewHolder.switchBut)
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that is already closed
     * stays referenced.
     */
    fun dismissDialog() {
        if (mRemoveTipDialog != null && mRemoveTipDialog!!.isShowing) {
            mRemoveTipDialog!!.dismiss()
            mRemoveTipDialog = null
        }
    }

    override fun getItemCount(): Int {
        return mAllHideAppList.size
    }

    /**
     * Each view is looked up once per inflated row, and the !! makes a layout without these ids
     * fail when the holder is created rather than at bind time.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView
        val name: TextView
        val switchBut: SlidingButton

        init {
            icon = itemView.findViewById<ImageView>(R.id.app_icon)!!
            name = itemView.findViewById<TextView>(R.id.app_name)!!
            switchBut = itemView.findViewById<SlidingButton>(R.id.hide_switch)!!
        }
    }

    init {
        mLayoutInflater = LayoutInflater.from(context)
        mContext = context
    }
}
