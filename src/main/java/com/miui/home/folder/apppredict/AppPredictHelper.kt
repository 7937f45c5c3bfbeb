/*
 * Fetches a ranked list of predicted apps from a remote service, caches it, and reorders folder
 * items by that rank. Requests go through getAppPredictFromService, which moves to a background
 * thread. When no service is bound and binding is allowed, it binds, and onServiceConnected
 * repeats the request without binding again. The service answers with JSON through a callback; the
 * JSON is parsed into mPredictInfoList and, when it holds an app list, listeners are notified on
 * the UI thread. getAppPredictForFolder later reads that cached list synchronously.
 */
package com.miui.home.folder.apppredict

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
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.common.multithread.UiThread
import com.miui.home.data.IShortcutInfo
import com.miui.launcher.utils.LauncherUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class AppPredictHelper(private val context: Context) {

  /**
   * Null until onServiceConnected and again after a disconnect; while null, a request either binds
   * or does nothing.
   */
  private var mAppPredictService: IAppPredict? = null
  /**
   * Last parsed response, replaced by every callback; while null, folders keep their own order.
   */
  private var mPredictInfoList: AppPredictList? = null

  /**
   * Listeners are held weakly, so registering here does not keep them alive; entries whose
   * referent is gone stay in the list and are skipped on notify.
   */
  private val mListenerList = CopyOnWriteArrayList<WeakReference<AppPredictUpdateListener?>>()

  private val mAppPredictServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
      mAppPredictService = IAppPredict.Stub.asInterface(binder)
      // Passes false so a fetch run after connecting never starts another bind.
      getAppPredictFromService(false)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      mAppPredictService = null
    }
  }

  /**
   * Returns at once. multiThread true allows binding when no service is connected; false only
   * fetches from an already bound service.
   */
  fun getAppPredictFromService(multiThread: Boolean) {
    BackgroundThread.post { getAppPredictFromServiceInternal(multiThread) }
  }

  private fun getAppPredictFromServiceInternal(multiThread: Boolean) {
    if (mAppPredictService == null) {
      if (multiThread) {
        connectToService(context)
      }
      return
    } else {
      // A RemoteException from either binder call is only logged and leaves mPredictInfoList
      // unchanged.
      try {
        mAppPredictService?.register("com.miui.home")
        mAppPredictService?.getAppPredictList("com.miui.home", object : IAppPredictCallBack.Stub() {
          override fun loadAppList(info: String?) {
            // The cache is replaced even when the parsed result has no app_list, but listeners are
            // told only when app_list is non-null.
            mPredictInfoList = Gson().fromJson(info, AppPredictList::class.java)
            mPredictInfoList?.apply {
              app_list?.let {
                UiThread.runOnUiThread { updateAppPredict() }
              }
            }
          }
        })
      } catch (e: RemoteException) {
        e.printStackTrace()
      }
    }
  }

  private fun connectToService(context: Context) {
    Intent().also { intent ->
      intent.setPackage("com.miui.securitycenter")
      // Explicit component in the security center package; the binding result arrives
      // asynchronously in mAppPredictServiceConnection, not here.
      intent.setComponent(ComponentName("com.miui.securitycenter", "com.miui.apppredict.service.AiService"))
      context.bindService(
        intent, mAppPredictServiceConnection, Context.BIND_AUTO_CREATE
      )
    }
  }

  /**
   * Returns predicted folder items first, in prediction rank, then the remaining items in folder
   * order. Example: predictions [B, A] and folder [A, C, B] give [B, A, C]. With nothing cached,
   * or after an error, the result is the folder order.
   */
  fun getAppPredictForFolder(folderItemList: List<IShortcutInfo>): List<IShortcutInfo> {
    val orderedShortcutInfo: List<IShortcutInfo> = filterPredictAppSorted(folderItemList)
    val targetShortcutList = ArrayList<IShortcutInfo>()
    targetShortcutList.addAll(orderedShortcutInfo)
    addUnFindShortcutInfoToList(list = folderItemList, targetList = targetShortcutList)
    return targetShortcutList
  }

  /**
   * Filter the shortcutInfo ordered by predictions in folder, and return it.
   * @param folderItemList shortcutInfo's list from folder
   * @return filtered folderItemList with the order of predictions.
   */
  private fun filterPredictAppSorted(folderItemList: List<IShortcutInfo>?): List<IShortcutInfo> {
    // Keys are (package name, XSpace flag), so the same package in the main user and in XSpace is
    // ranked separately; a repeated key keeps its last index.
    val predicatedSortMapping = ArrayMap<Pair<String, Boolean>?, Int?>()
    return try {
      mPredictInfoList?.let {
        var predicatedIndex = 0
        it.app_list?.let {
          for (predictItem in it) {
            predicatedSortMapping[Pair(
              predictItem.package_name,
              predictItem.is_xspace
            )] = predicatedIndex++
          }
          folderItemList?.let {
            // Items with no rank are dropped here and appended later; sortedWith is stable, so
            // items sharing a rank keep their folder order.
            it.filter {
              predicatedSortMapping[Pair(
                it.packageName, LauncherUtils.isXSpaceUser(it.user)
              )] != null
            }.sortedWith { shortcut1, shortcut2 ->
              predicatedSortMapping[Pair(
                shortcut1.packageName, LauncherUtils.isXSpaceUser(shortcut1.user)
              )]!! - predicatedSortMapping[Pair(
                shortcut2.packageName, LauncherUtils.isXSpaceUser(shortcut2.user)
              )]!!
            }
          } ?: emptyList()
        } ?: emptyList()
      } ?: emptyList()
    } catch (e: Exception) {
      // Any exception during ranking yields an empty list, so getAppPredictForFolder falls back to
      // folder order.
      Log.w("AppPredictHelper", "error occur while run filterPredictAppSorted !")
      emptyList()
    }
  }

  /**
   * Add the shortcutInfo that substract between the list of all shortcutInfos
   * and the list of predictions, to the target predictionList.
   * The order: first in predictionList - the order of predictionList | second in Others - the default order
   * @param list The list of all shortcutInfos
   * @param targetList The ordered list of the predications
   */
  private fun addUnFindShortcutInfoToList(
    list: List<IShortcutInfo>, targetList: ArrayList<IShortcutInfo>
  ) {
    // Uses equals through contains, so an item equal to one already in targetList, including a
    // repeated folder entry, is not added twice; the cost grows quadratically with list size.
    list.forEach { shortcutInfo ->
      if (!targetList.contains(shortcutInfo)) {
        targetList.add(shortcutInfo)
      }
    }
  }

  fun addAppPredictListener(listener: AppPredictUpdateListener) {
    // A listener already held, compared with equals, is not added again.
    if (containsOrNot(listener) == null) {
      val weakRefForAdd: WeakReference<AppPredictUpdateListener?> =
        WeakReference<AppPredictUpdateListener?>(listener)
      mListenerList.add(weakRefForAdd)
    }
  }

  fun removeAppPredictListener(listener: AppPredictUpdateListener): Boolean {
    // Removes only the first matching reference and reports whether one was found.
    containsOrNot(listener)?.let {
      mListenerList.remove(it)
      return true
    }
    return false
  }

  private fun updateAppPredict() {
    // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove themselves
    // during the callback.
    for (listenerWeakRef in mListenerList) {
      listenerWeakRef.get()?.onAppPredictUpdate()
    }
  }

  /**
   * recognize the given listener whether existing in the listener list or not.
   * @param listener The listener to be found whether existing in the listener list or not.
   * @return if not existing, return null; else, return the found weak reference of the listener.
   */
  fun containsOrNot(listener: AppPredictUpdateListener): WeakReference<AppPredictUpdateListener?>? {
    mListenerList.forEach { listenerWeakRef: WeakReference<AppPredictUpdateListener?> ->
      if (listenerWeakRef.get() == listener) {
        return listenerWeakRef
      }
    }
    return null
  }

  companion object {
    private var instance: AppPredictHelper? = null

    fun getInstance(context: Context): AppPredictHelper {
      if (instance == null) {
        // Keeps the application context so the singleton holds no Activity; the first caller's
        // context is used from then on.
        instance = AppPredictHelper(context.applicationContext)
      }
      return instance!!
    }
  }
}
