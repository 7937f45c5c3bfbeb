/*
 * Shows the list of hidden apps. onCreate builds the views and the HideAppController. Each onStart
 * then loads the hidden apps off the main thread through the controller and hands them to
 * HideAppAdapter on the main thread, where the progress bar is hidden. onStop dismisses any
 * adapter dialog and disposes the pending load, so no result arrives while the activity is
 * stopped. initView must run before any load, because updateHideAppList writes to the lateinit
 * adapter and progress bar.
 */
package com.miui.home.settings

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.AppInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.allapps.BaseAppCompatActivity
import com.miui.home.launcher.common.Utilities
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import miuix.appcompat.app.ActionBar

class AllHideAppActivity : BaseAppCompatActivity() {
    private lateinit var mListView: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mController: HideAppController
    private lateinit var mListAdapter: HideAppAdapter
    /**
     * Handle of the load started in onStart; it is null when no load is pending and is cleared in
     * onStop.
     */
    private var mAppsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        theme.applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true)
        setContentView(R.layout.hide_app_list)
        setTitle(R.string.launcher_icon_management)
        // Passing true for skipHomeAsUp leaves the home-as-up button untouched here; only expand
        // state and resizing follow whether the app is off the fold large screen.
        setActionBarStyle(!Application.getInstance().isInFoldLargeScreen, appCompatActionBar, true)
        initView()
        mController = HideAppController(this)
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.card_fragment_color)))
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart rather than onCreate refreshes the list each time the activity
        // returns from the stopped state.
        initData()
    }

    fun setActionBarStyle(enabled: Boolean, actionBar: ActionBar?, skipHomeAsUp: Boolean) {
        actionBar?.run {
            if (!skipHomeAsUp) {
                setDisplayHomeAsUpEnabled(enabled)
            }
            // Expand state is 1 when enabled and 0 otherwise; a null actionBar leaves everything
            // unchanged.
            setExpandState(if (enabled) 1 else 0)
            setResizable(enabled)
        }
    }

    private fun initData() {
        mAppsDisposable = Utilities.subscribeToObservable(
        Observable.fromCallable { mController.loadAndGetHideApps() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()),
            this::updateHideAppList, "AllHideAppActivity initData")
    }

    private fun updateHideAppList(appInfos: List<AppInfo>) {
        mListAdapter.setList(appInfos)
        mProgressBar.visibility = View.GONE
    }

    private fun initView() {
        mListView = findViewById<RecyclerView>(R.id.hide_app_recycler)!!
        mListView.layoutManager = LinearLayoutManager(this)
        mListAdapter = HideAppAdapter(this)
        mListView.adapter = mListAdapter
        mProgressBar = findViewById<ProgressBar>(R.id.loading_progress)!!
        val lp = mListView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            DeviceConfigs.adapterViewMarginBottomInTarget35(lp, mListView)
        }
    }

    override fun onStop() {
        super.onStop()
        mListAdapter.dismissDialog()
        // Disposing drops the result of an unfinished load, so updateHideAppList never runs after
        // onStop.
        if (mAppsDisposable != null && !mAppsDisposable!!.isDisposed()) {
            mAppsDisposable!!.dispose()
        }
        mAppsDisposable = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The color is read again so that a value that differs per configuration is taken for the
        // new one.
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.card_fragment_color)))
    }
}
