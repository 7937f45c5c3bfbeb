/*
 * Lists deleted preinstalled apps in a RecyclerView, each with an icon, a title and a button whose
 * look follows the app's status. setList replaces the data, and when there are no entries the
 * adapter shows a single empty-state row instead. The button either opens an installed app or
 * sends a restore request to the com.miui.core service, by package name or by APK path. A restore
 * request marks the entry as installing and rebinds only its row.
 */
package com.miui.home.settings

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.miui.home.app.R
import com.miui.home.launcher.AccessibilityAdaptHelper
import com.miui.home.common.utils.UriResourceUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.common.Utilities
import com.miui.launcher.utils.UninstallAppPreInstallUtils

class DeleteAppAdapter(internal val mContext: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mList: MutableList<DeleteAppInfo> = ArrayList()
    internal val TAG = "EmptyAdapter"
    /**
     * Preinstall APK paths under this directory are restored by package name rather than by path.
     */
    internal val DATA_MIUI_APP_DIR = "/data/miui/app"
    private var VIEW_TYPE_EMPTY = 0
    private val VIEW_TYPE_ITEM = 1

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until setList is called again; every row is then rebound.
     */
    fun setList(list: List<DeleteAppInfo>) {
        mList.clear()
        if (list.isNotEmpty()) {
            mList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_EMPTY) {
            val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.delete_app_empty_item, parent, false)
            return object : RecyclerView.ViewHolder(emptyView) {}
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.delete_app_list_item, parent, false)
            return MyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val appInfo = mList[position]
            if (!TextUtils.isEmpty(appInfo.title)) {
                // Titles given as android.resource URIs are resolved; any other title is shown
                // as plain text.
                if (appInfo.title.startsWith("android.resource")) {
                    holder.name.text = UriResourceUtils.getStringForUri(mContext, Uri.parse(appInfo.title))
                } else {
                    holder.name.text = appInfo.title
                }
            }
            if (!TextUtils.isEmpty(appInfo.iconResource)) {
                holder.icon.setImageDrawable(Utilities.getDrawableFromUri(mContext, Uri.parse(appInfo.iconResource)))
            }
            // status: 1 installing, 2 installed (can be opened), otherwise not installed
            if (appInfo.status == 1) {
                holder.installBut.text = mContext.resources.getString(R.string.status_installing)
                holder.installBut.setTextColor(ContextCompat.getColor(mContext, R.color.default_screen_thumbnail_border_selected_color))
                holder.installBut.background = null
            } else if (appInfo.status == 2) {
                holder.installBut.text = mContext.resources.getString(R.string.notification_open_button)
                holder.installBut.setTextColor(ContextCompat.getColor(mContext, R.color.delete_app_state_background_color_open_text_color))
                val myGrad = ContextCompat.getDrawable(mContext, R.drawable.install_view_background) as GradientDrawable?
                myGrad!!.setColor(ContextCompat.getColor(mContext, R.color.delete_app_state_background_color_open))
                holder.installBut.background = myGrad
            } else {
                holder.installBut.text = mContext.resources.getString(R.string.install)
                holder.installBut.setTextColor(ContextCompat.getColor(mContext, R.color.default_screen_thumbnail_border_selected_color))
                val myGrad = ContextCompat.getDrawable(mContext, R.drawable.install_view_background) as GradientDrawable?
                myGrad!!.setColor(ContextCompat.getColor(mContext, R.color.delete_app_state_background_color_install))
                holder.installBut.background = myGrad
            }
            // The listener captures appInfo and position at bind time; clicks do nothing unless
            // the status is 2 or -1.
            holder.installBut.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (appInfo.status == 2) {
                        try {
                            // Failures while resolving or starting the launch intent are caught
                            // and only logged, and nothing starts when no launcher is available.
                            val intent = Application.getInstance().packageManager.getLaunchIntentForPackage(appInfo.packageName)
                            val launcher = Application.getLauncher()
                            if (launcher != null) {
                                launcher.startActivity(intent)
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "open " + appInfo.packageName + "failed, e:" + e.message)
                        }

                    } else if (appInfo.status == -1) {
                        // With the system SDK disabled, the status stays unchanged and only a
                        // toast is shown.
                        if (!Utilities.isSystemSdkEnabled()) {
                            Toast.makeText(mContext, R.string.system_sdk_disabled_toast, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Setting status 1 before sending the request makes the rebound row show
                        // the installing label, and further clicks do nothing because only status
                        // -1 starts a restore.
                        appInfo.status = 1;
                        notifyItemChanged(position)
                        val apkPath = UninstallAppPreInstallUtils.getMiuiPreinstallAppPath(appInfo.packageName)
                        // A path install is used only for XML entries whose APK path is known and
                        // lies outside /data/miui/app. For example, an XML entry with a path under
                        // /data/miui/app, or any non-XML entry, is restored by package name.
                        if (appInfo.fromType === DeleteAppInfo.FromType.XML && apkPath != null && !apkPath.startsWith(DATA_MIUI_APP_DIR)) {
                            installAppByPackagePath(appInfo.packageName, apkPath)
                        } else {
                            installAppByPackageName(appInfo.packageName)
                        }
                    }
                }
            })
            // Runs after the name is bound, so the accessibility description uses the current
            // title.
            AccessibilityAdaptHelper.setButtonItemViewAccessibility(holder.itemView, holder.name.text.toString(), holder.installBut)
        }
    }

    internal fun installAppByPackageName(packageName: String) {
        // Sends the same restore request as installAppByPackagePath, but without the apk_path
        // extra.
        val installIntent = Intent("miui.autoinstall.config.ACTION_SINGLE_RESTORE")
        installIntent.setPackage("com.miui.core")
        installIntent.putExtra("extra_package_name", packageName)
        mContext.startService(installIntent)
    }

    internal fun installAppByPackagePath(packageName: String, path: String) {
        val installIntent = Intent("miui.autoinstall.config.ACTION_SINGLE_RESTORE")
        installIntent.setPackage("com.miui.core")
        installIntent.putExtra("extra_package_name", packageName)
        installIntent.putExtra("apk_path", path)
        mContext.startService(installIntent)
    }

    override fun getItemCount(): Int {
        // An empty list still reports one item, the empty-state row; for example, 0 entries give a
        // count of 1 and 3 entries give 3.
        return if (mList.size == 0) 1 else mList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type: empty when there are no entries and item otherwise,
        // so the empty row and app rows never mix.
        return if (mList.size == 0) VIEW_TYPE_EMPTY else VIEW_TYPE_ITEM
    }

    /**
     * Looks up the row's icon, title and button once per holder; each id must exist in
     * delete_app_list_item, or construction throws.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val name: TextView
        val installBut: TextView

        init {
            icon = itemView.findViewById<ImageView>(R.id.app_icon)!!
            name = itemView.findViewById<TextView>(R.id.app_name)!!
            installBut = itemView.findViewById<TextView>(R.id.tv_install)!!
        }
    }

    companion object
}
