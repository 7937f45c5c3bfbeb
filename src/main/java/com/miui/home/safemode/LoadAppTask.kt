/*
 * Loads the launchable apps on a background coroutine, turns each one into an adapter row, and
 * posts the list to the adapter on the main thread. The primary loader runs first, and if it
 * throws or returns nothing the backup loader is tried. Each field of a row is extracted on its
 * own, so a failing field yields null or an empty string instead of dropping the app.
 */
package com.miui.home.safemode

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.miui.home.safemode.model.AppViewModel
import com.miui.launcher.utils.LauncherUtils
import com.miui.home.safemode.model.SafeAppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadAppTask(
    val context: Context,
    val adapter: SafeAppListAdapter,
    val fresh: Boolean
) : Runnable {
    private val TAG = "LoadAppTask"
    override fun run() {
        // The coroutine is tied to no lifecycle; run only starts it and returns at once.
        GlobalScope.launch(Dispatchers.Default) {
            val data = try {
                AppViewModel.loadApps(context, fresh)
            } catch (e: Exception) {
                Log.e(TAG, "loadApps failed: ", e)
                listOf()
            }.let {
                // Fall back to the backup loader when nothing was found
                return@let if (it.isEmpty()) {
                    try {
                        AppViewModel.loadAppsBackup(context)
                    } catch (e: Exception) {
                        Log.e(TAG, "loadAppsBackup failed: ", e)
                        listOf()
                    }

                } else {
                    it
                }
            }.let {
                ArrayList<SafeAppListAdapter.AppItem>().apply {
                    it.forEach { app ->
                        val icon = try {
                            // An icon failure leaves this row with a null icon instead of aborting
                            // the whole list.
                            getIcon(app)
                        } catch (e: Exception) {
                            null
                        }
                        val title = try {
                            // Text fields prefer info, then resolveInfo, then an empty string;
                            // component has no resolveInfo fallback, so such rows get a null
                            // component.
                            app.info?.label?.toString() ?: app.resolveInfo?.loadLabel(context.packageManager)?.toString() ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                        val pkg = try {
                            app.info?.applicationInfo?.packageName ?: app.resolveInfo?.activityInfo?.packageName ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                        val component = try {
                            app.info?.componentName
                        } catch (e: Exception) {
                            null
                        }
                        add(
                            SafeAppListAdapter.AppItem(
                                title,
                                icon,
                                pkg,
                                component
                            )
                        )
                    }
                }
            }
            // Returning here skips the adapter update, so the list keeps its previous contents.
            if (data.isEmpty()) {
                Log.e(TAG, "loadApps failed")
                return@launch
            }
            withContext(Dispatchers.Main) {
                adapter.updateData(data)
            }
        }
    }

    /**
     * Tries the activity's own icon resource first, then the activity icon by component, then the
     * application icon; the result, possibly null, goes to SafeModeUtil.loadIcon with the user id
     * from info.user.
     */
    private fun getIcon(info: SafeAppInfo): Drawable? {
        val icon = getOriginIcon(info)
            ?: (info.info?.componentName?.let { context.packageManager.getActivityIcon(it) }
                ?: info.info?.applicationInfo?.let { context.packageManager.getApplicationIcon(it) })
        return SafeModeUtil.loadIcon(context, icon, LauncherUtils.getUserId(info.user))
    }

    private fun getOriginIcon(info: SafeAppInfo): Drawable? =
        try {
            // An iconResource of 0 means no explicit icon, so the activity info loads its default;
            // a non-zero id is looked up in the package's resources.
            val iconId = info.info?.activityInfo?.iconResource ?: 0

            val drawable: Drawable? = if (iconId == 0) {
                info.info?.activityInfo?.loadIcon(context.packageManager)
            } else {
                val packageName = info.info?.applicationInfo?.packageName

                if (packageName != null) {
                    context.packageManager.getDrawable(packageName, iconId, info.info!!.applicationInfo)
                } else {
                    null
                }
            }
            // Any exception along the way, such as a missing resource, makes this return null so
            // getIcon moves to its fallbacks.
            IconUtil.generateIconStyleDrawable(drawable)
        } catch (_: Exception) {
            null
        }
}
