/*
 * Lists app entries from a preinstall XML plus auto-install packages that are neither installed
 * nor on the preinstall list, each marked with a status read from a content provider. onCreate
 * builds the views and registers an observer on that provider's URI. onStart starts a service and
 * loads the list off the main thread, then refills appInfoList and the adapter on the main thread.
 * Each change notification re-queries statuses and updates appInfoList in place. onStop drops an
 * unfinished load, and onDestroy removes the observer.
 */
package com.miui.home.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.install.MIUIAutoInstallsHelper
import com.miui.home.common.install.MIUIAutoInstallsParser
import com.miui.home.icon.IconProvider
import com.miui.home.launcher.allapps.BaseAppCompatActivity
import com.miui.home.launcher.common.Utilities
import com.miui.home.settings.preInstall.UninstallAppUtils
import com.miui.launcher.utils.ReflectUtils
import com.miui.launcher.utils.UninstallAppPreInstallUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AllDeleteAppActivity : BaseAppCompatActivity() {
    private val TAG = "AllUninstallAppActivity"
    // 已卸载的系统应用列表
    private val appInfoList: MutableList<DeleteAppInfo> = mutableListOf()

    /**
     * Bound to the looper of the thread constructing the activity, the main thread, so posted
     * status updates touch appInfoList and the views only there.
     */
    private val mHandler = Handler()
    private val deleteAppContentObserver = DeleteAppContentObserver(mHandler)

    // 应用列表view
    private lateinit var mListView: RecyclerView

    // 应用列表adapter
    private lateinit var mListAdapter: DeleteAppAdapter

    private lateinit var mProgressBar: ProgressBar //加载进度条View

    private var mIconProvider: IconProvider? = null
    private var mAppsDisposable: Disposable? = null

    /**
     * onChange ignores the change details and only posts updateAppStatus, so every notification
     * triggers a fresh status query.
     */
    inner class DeleteAppContentObserver(private val handler: Handler) :
        ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            handler.post { updateAppStatus() }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_app_list)
        // 设置页面标题
        setTitle(R.string.deleted_system_applications)
        // 初始化view
        initView()
        // Registered after initView so the lateinit views exist before any notification reaches
        // updateUninstallAppList; false limits reports to this exact URI, not its descendants.
        contentResolver.registerContentObserver(
            Uri.Builder()
                .scheme("content")
                .authority("com.miui.core.restore.app.status").build(), false,
            deleteAppContentObserver
        )
        mIconProvider = IconProvider.newInstance(this)
        window.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.card_fragment_color
                )
            )
        )
    }

    /**
     * Loading runs on every start, so returning to the screen rebuilds the list.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        contentResolver.unregisterContentObserver(deleteAppContentObserver)
    }

    private fun initData() {
        val intent = Intent("miui.autoinstall.config.ACTION_SINGLE_RESTORE")
        intent.setPackage("com.miui.core")
        startService(intent)
        // The getter runs on a computation thread and the result arrives on the main thread.
        // appInfoList and the loaded list then hold the same entry objects, so later setStatus
        // calls change the entries the adapter was given.
        mAppsDisposable = Utilities.subscribeToObservable(Observable.fromCallable {
            this.deleteAppInfo
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()), { appInfoList: List<DeleteAppInfo> ->
            this.appInfoList.clear()
            this.appInfoList.addAll(appInfoList)
            this.updateUninstallAppList(appInfoList)
        }, "AllDeleAppActivity initData")

    }

    /**
     * Preinstall XML entries come first, then filtered auto-install packages. Example: with
     * install list [a, b, c], where a is installed and b is on the preinstall list, only c is
     * added.
     */
    private val deleteAppInfo: List<DeleteAppInfo>
        get() {
            UninstallAppPreInstallUtils.readRemovableApkInfo()
            // Each load fills a list of its own; the result replaces the shared list that
            // updateAppStatus walks only on the main thread.
            val appInfoList = mutableListOf<DeleteAppInfo>()

            val installList = getInstallList()
            appInfoList.addAll(preinstallDeleteAppinfo)
            //剔除已经安装好的和预装列表中的应用
            val list = if (installList != null) ArrayList<String>() else null
            var pkg: String
            installList?.forEach { installedPkg ->
                pkg = installedPkg
                if (!TextUtils.isEmpty(pkg) && !packageExist(pkg)
                    && notInPreinstallList(pkg)
                ) {
                    list?.add(installedPkg)
                }
            }
            // Only auto-install entries get statuses here, and only when the map has their
            // package; preinstall XML entries receive theirs when updateAppStatus runs.
            val deleteAppStatus = getDeleteAppStatus()
            for (packageName in list!!) {
                val label = MIUIAutoInstallsHelper.getInstance().getPackageTitle(packageName, null)
                val icon = MIUIAutoInstallsHelper.getInstance().getPackageIcon(packageName, null)
                val deleteAppInfo =
                    DeleteAppInfo(packageName, -1, label, icon, DeleteAppInfo.FromType.MIUI_AUTO_PARSE)
                if (deleteAppStatus != null) {
                    val appInfo = deleteAppStatus[packageName]
                    if ((appInfo != null)) {
                        deleteAppInfo.setStatus(appInfo.getStatus())
                    }
                }
                appInfoList.add(deleteAppInfo)
            }
            return appInfoList
        }


    private val preinstallDeleteAppinfo: List<DeleteAppInfo>
        get() = UninstallAppUtils.getDeleteAppInfoFromXml(getApplicationContext())


    /**
     * Re-reads the status map, copies statuses onto matching entries of appInfoList in place, then
     * re-sets the list. A null map changes nothing, but the list is still re-set.
     */
    private fun updateAppStatus() {
        val deleteAppStatus = getDeleteAppStatus()
        for (deleteAppInfo in appInfoList) {
            if (deleteAppStatus != null) {
                val info = deleteAppStatus[deleteAppInfo.getPackageName()]
                if (info != null) {
                    deleteAppInfo.setStatus(info.getStatus())
                }
            }
        }
        updateUninstallAppList(appInfoList)
    }


    // 判断应用是否已安装
    private fun packageExist(packageName: String): Boolean {
        // A package the package manager knows counts as installed, unless isGlobal is true and its
        // metadata sets the stub key to true; NameNotFoundException counts as absent.
        return try {
            val applicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            if (isGlobal && (applicationInfo.metaData != null)) {
                return !applicationInfo.metaData.getBoolean(
                    "miui_app_stub"
                )
            }
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * A failed property read yields null and so false.
     */
    private val isGlobal: Boolean
        get() {
            val modDevice = getString("ro.product.mod_device", "")
            return (modDevice != null) && modDevice.contains("_global")
        }

    /**
     * Reaches SystemProperties.get(key, def) through reflection; any exception, including a failed
     * cast, is logged and gives null.
     */
    fun getString(key: String, def: String): String? {
        return try {
            val classType = Class.forName("android.os.SystemProperties")
            val stringType =
                ReflectUtils.callStaticMethod(
                    classType,
                    String::class.java,
                    "get",
                    arrayOf<Class<*>>(String::class.java, String::class.java),
                    *arrayOf<Any?>(key, def)
                )
            stringType as String
        } catch (e: java.lang.Exception) {
            Log.e("AutoInstallRequestUtil", e.toString())
            null
        }
    }

    /**
     * 判断应用是否不在预装列表中
     */
    private fun notInPreinstallList(pkg: String): Boolean {
        return !UninstallAppUtils.preInstallAppList.contains(pkg)
    }


    // 获取全量的安装白名单
    private fun getInstallList(): List<String>? {
        val uninstallAutoInstallsLayout =
            MIUIAutoInstallsParser.getUninstallInstallInfo(this)
        // loadConfig runs only when the parser returns a layout, and always before the helper's
        // package list is read.
        uninstallAutoInstallsLayout?.loadConfig()
        return MIUIAutoInstallsHelper.getInstance().getPackages()
    }


    /**
     * Reads only the first row: its appInfo column must hold a JSON array of DeleteAppInfo, mapped
     * by package name. A query exception, a null or empty cursor, an empty column or a parse error
     * all give null. Example: two entries for one package yield a one-entry map holding the later
     * one.
     */
    private fun getDeleteAppStatus(): HashMap<String, DeleteAppInfo>? {
        val uri =
            Uri.Builder().scheme("content").authority("com.miui.core.restore.app.status").build()
        val cursor: Cursor?
        try {
            cursor = contentResolver.query(uri, null, null, null, null)
        } catch (e: Exception) {
            Log.d(TAG, "get install config error", e)
            return null
        }
        if (null == cursor) {
            Log.d(TAG, "get install config cursor error")
            return null
        }
        return cursor.use { cursor ->
            try {
                // Because use is inline, this return leaves getDeleteAppStatus itself, and the
                // cursor is still closed.
                if (!cursor.moveToNext()) {
                    Log.d(TAG, "get install config cursor error")
                    return null
                }
                val packageName: String? = cursor.getString(cursor.getColumnIndex("packageName"))
                val appInfo: String? = cursor.getString(cursor.getColumnIndex("appInfo"))
                return if ((!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appInfo))) {
                    val deleteAppInfoList =
                        Gson().fromJson(appInfo, Array<DeleteAppInfo>::class.java).toList()
                    val map = HashMap<String, DeleteAppInfo>()
                    for (deleteAppInfo in deleteAppInfoList) {
                        map[deleteAppInfo.getPackageName()] = deleteAppInfo
                    }
                    map
                } else {
                    Log.d(TAG, "get install config name error:$packageName,$appInfo")
                    null
                }
            } catch (e: Exception) {
                Log.d(TAG, "get install config error", e)
            }

            null
        }


    }


    // 回调列表刷新
    private fun updateUninstallAppList(appInfoList: List<DeleteAppInfo>) {
        // Receives the freshly loaded list from initData or appInfoList from updateAppStatus;
        // either way the loading bar hides and the list shows.
        mListAdapter.setList(appInfoList)
        mProgressBar.visibility = View.GONE
        mListView.visibility = View.VISIBLE
    }


    // 初始化view
    private fun initView() {
        mListView = findViewById<RecyclerView>(R.id.uninstall_app_recycler)!!
        // 设置RecyclerView布局
        mListView.layoutManager = LinearLayoutManager(this)
        // 设置显示列表的适配器
        mListAdapter = DeleteAppAdapter(this)
        mListView.adapter = mListAdapter
        // 加载进度条
        mProgressBar = findViewById<ProgressBar>(R.id.loading_progress)!!
        // Only margin-bearing params go to DeviceConfigs.adapterViewMarginBottomInTarget35; other
        // types leave margins untouched.
        val layoutParams = mListView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            DeviceConfigs.adapterViewMarginBottomInTarget35(
                layoutParams,
                mListView
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing an unfinished load keeps its callback from touching the views after stop;
        // onStart begins a new one.
        if ((mAppsDisposable != null) && !mAppsDisposable!!.isDisposed()) {
            mAppsDisposable!!.dispose()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The ColorDrawable holds a fixed color, so the color is re-read from resources under the
        // new configuration.
        window.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.card_fragment_color
                )
            )
        )
    }
}
