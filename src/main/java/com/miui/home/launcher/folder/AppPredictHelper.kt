/*
 * Fetches an app prediction list from a bound remote service and uses it to reorder folder
 * contents. A request runs on BackgroundThread and binds the service first if no proxy is held.
 * onServiceConnected stores the proxy and repeats the request. The reply is parsed into
 * mPredictInfoList, and listeners are then notified on the launcher's UI thread.
 * getAppPredictForFolder reads that shared list, so before any reply it keeps folder order.
 */
package com.miui.home.launcher.folder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import com.google.gson.Gson
import com.miui.apppredict.IAppPredict
import com.miui.apppredict.IAppPredictCallBack
import com.miui.home.launcher.Application
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.common.BackgroundThread
import com.miui.launcher.utils.LauncherUtils
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object AppPredictHelper {
    /**
     * Replaced on each reply and read by getAppPredictForFolder; null until the first reply
     * arrives.
     */
    internal var mPredictInfoList: AppPredictList? = null
    private var mAppPredictService: IAppPredict? = null
    /**
     * Weak references keep listeners from being held alive; copy-on-write lets updateAppPredict
     * iterate while listeners are added or removed.
     */
    private val mListenerList = CopyOnWriteArrayList<WeakReference<AppPredictUpdateListener>>()

    /**
     * Returns at once; pass true to bind the service when no proxy is held yet.
     */
    fun getAppPredictFromService(connectIfNeeded: Boolean) {
        BackgroundThread.post(Runnable { getAppPredictFromServiceInternal(connectIfNeeded) })
    }

    private fun getAppPredictFromServiceInternal(connectIfNeeded: Boolean) {
        val service = mAppPredictService
        if (service != null) {
            try {
                service.register("com.miui.home")
                service.getAppPredictList("com.miui.home", object : IAppPredictCallBack.Stub() {
                    override fun loadAppList(info: String) {
                        // Gson maps JSON keys to field names, so app_list, package_name and
                        // is_xspace must match the reply's keys.
                        mPredictInfoList = Gson().fromJson(info, AppPredictList::class.java)
                        if (mPredictInfoList?.app_list != null) {
                            // A reply without app_list is still stored, but listeners are not
                            // told; with no launcher the notice is dropped.
                            Application.getLauncher()?.runOnUiThread(Runnable { AppPredictHelper.updateAppPredict() })
                        }
                    }
                })
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else if (connectIfNeeded) {
            connectToService(Application.getInstance())
        }
    }

    private fun connectToService(context: Context) {
        val intent = Intent()
        intent.setPackage("com.miui.securitycenter")
        intent.component = ComponentName("com.miui.securitycenter", "com.miui.apppredict.service.AiService")
        // Flag 1 is BIND_AUTO_CREATE, which starts the service if it is not running.
        context.bindService(intent, mAppPredictServiceConnection, 1)
    }

    /**
     * Example: folder [A, B, C, D] with prediction [C, X, A] gives [C, A, B, D], that is,
     * predicted items by rank and then the rest in folder order.
     */
    fun getAppPredictForFolder(folderItemList: List<ShortcutInfo>): List<ShortcutInfo> {
        val list = ArrayList<ShortcutInfo>()
        list.addAll(filterPredictAppSorted(folderItemList))
        addUnFindShortcutInfoToList(folderItemList, list)
        return list
    }

    private fun filterPredictAppSorted(itemList: List<ShortcutInfo>): List<ShortcutInfo> {
        // Prediction rank keyed by package name and XSpace flag
        val arrayMap = ArrayMap<Pair<String, Boolean>, Int>()
        try {
            if (mPredictInfoList != null) {
                val app_list = mPredictInfoList?.app_list
                if (app_list != null) {
                    var i = 0
                    for (appPredictItem in app_list) {
                        // Rank is the index in app_list; a repeated package and flag pair keeps
                        // its last index.
                        arrayMap[Pair(appPredictItem.package_name, appPredictItem.is_xspace)] = i
                        i++
                    }
                    val arrayList = ArrayList<ShortcutInfo>()
                    for (next in itemList) {
                        // An item matches only when both its package and its XSpace-user status
                        // equal an entry's.
                        if (arrayMap[Pair(next.packageName, LauncherUtils.isXSpaceUser(next.user))] != null) {
                            arrayList.add(next)
                        }
                    }
                    // The !! lookups cannot miss, because only mapped items were kept; the stable
                    // sort leaves equal ranks in folder order.
                    return arrayList.sortedWith(Comparator { o1, o2 ->
                        val rank1 = arrayMap[Pair(o1.packageName, LauncherUtils.isXSpaceUser(o1.user))]!!
                        val rank2 = arrayMap[Pair(o2.packageName, LauncherUtils.isXSpaceUser(o2.user))]!!
                        rank1 - rank2
                    })
                }
            }
        } catch (e: Exception) {
            // Any exception yields the empty list below, so the caller falls back to folder order.
            Log.w("AppPredictHelper", "error occur while run filterPredictAppSorted !")
        }
        return emptyList()
    }

    /**
     * Uses ShortcutInfo equality, so an item equal to one already in the list is not added again.
     */
    private fun addUnFindShortcutInfoToList(itemList: List<ShortcutInfo>, filterItemList: ArrayList<ShortcutInfo>) {
        for (shortcutInfo in itemList) {
            if (!filterItemList.contains(shortcutInfo)) {
                filterItemList.add(shortcutInfo)
            }
        }
    }

    fun addAppPredictListener(listener: AppPredictUpdateListener) {
        if (containsOrNot(listener) == null) {
            mListenerList.add(WeakReference(listener))
        }
    }

    fun removeAppPredictListener(listener: AppPredictUpdateListener): Boolean {
        return containsOrNot(listener)?.let {
            mListenerList.remove(it)
            true
        } ?: false
    }

    internal fun updateAppPredict() {
        for (next in mListenerList) {
            next.get()?.onAppPredictUpdate()
        }
    }

    fun containsOrNot(listener: AppPredictUpdateListener): WeakReference<AppPredictUpdateListener>? {
        for (next in mListenerList) {
            if (next.get() == listener) {
                return next
            }
        }
        return null
    }

    private val mAppPredictServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            mAppPredictService = IAppPredict.Stub.asInterface(iBinder)
            // Passing false means no second bind starts if the proxy is gone again when the task
            // runs.
            getAppPredictFromService(false)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mAppPredictService = null
        }
    }
}
