/*
 * Shows a grid of app icons over a crop of the current wallpaper, inside a settings preference.
 * Each bind stores the item view and its grid and sizes the container to three cell rows plus
 * padding. It attaches the adapter created in init and starts the wallpaper load on the first bind
 * only. The wallpaper crop and the app list are built on the computation scheduler and delivered
 * on the main thread. The background is stored and applied by the rebind that notifyChanged
 * triggers, while apps go straight into the adapter; initPreviewApp has to be called from outside,
 * and onDestroyView disposes both loads.
 */
package com.miui.home.settings.preference

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.icon.IconProvider
import com.miui.home.launcher.AppInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.common.LauncherActivityInfoComparator
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat
import com.miui.home.library.compat.LauncherAppsCompat
import com.miui.home.settings.IconCustomizePreviewAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class IconCustomizePreviewPreference(context: Context, attributeSet: AttributeSet) : Preference(context, attributeSet) {
    private var mAdapter: IconCustomizePreviewAdapter? = null
    private var mAppsDisposable: Disposable? = null
    private var mBackground: Drawable? = null
    private var mIconProvider: IconProvider? = null
    /**
     * Kept here as well as in the adapter so each new bind can push the current mode to the
     * adapter again.
     */
    private var mInNoWordMode = false
    /**
     * Set on the first bind so the wallpaper is cropped only once per instance, even though
     * notifyChanged causes later binds.
     */
    private var mIsGetBackground = false
    private var mPreviewContainer: View? = null
    private var mPreviewRecyclerView: RecyclerView? = null
    private var mWallpaperDisposable: Disposable? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        // Held so the sizing code and getWallpaperTopArea can read this view's layout params and
        // measured size later.
        mPreviewContainer = itemView
        resetPreviewContainerLayoutParams()
        mPreviewRecyclerView = holder.findViewById(R.id.preview_recycler_view) as RecyclerView
        mPreviewRecyclerView!!.setItemAnimator(null)
        // The span equals the home screen's column count, so one preview row matches one row of
        // cells.
        mPreviewRecyclerView!!.setLayoutManager(GridLayoutManager(context, DeviceConfigs.getCellCountX()))
        mAdapter?.setInNoWordMode(mInNoWordMode)
        mPreviewRecyclerView!!.setAdapter(mAdapter)
        // On the bind that follows onLoadPreviewBackground this applies the loaded drawable;
        // earlier binds leave the layout's own background.
        if (mBackground != null) {
            mPreviewContainer!!.setBackgroundDrawable(mBackground)
        }
        if (!mIsGetBackground) {
            mIsGetBackground = true
            initPreviewBackground()
        }
    }

    fun setInNoWordMode(inNoWordMode: Boolean) {
        // Skips a full grid refresh when the mode is unchanged.
        if (mInNoWordMode != inNoWordMode) {
            mInNoWordMode = inNoWordMode
            mAdapter?.setInNoWordMode(inNoWordMode)
            mAdapter?.notifyDataSetChanged()
        }
    }

    init {
        setLayoutResource(R.layout.icon_customize_preview)
        mAdapter = IconCustomizePreviewAdapter()
        mIconProvider = IconProvider.newInstance(context)
    }

    fun initPreviewBackground() {
        mWallpaperDisposable = Utilities.subscribeToObservable(Observable.fromCallable {
            this.getWallpaperTopArea()
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()), { drawable ->
            if (drawable != null) {
                onLoadPreviewBackground(drawable)
            }
        }, "IconCustomizePreviewPreference initPreviewBackground")
    }

    fun initPreviewApp() {
        mAppsDisposable = Utilities.subscribeToObservable(Observable.fromCallable {
            this.getPreviewApps()
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()), { appInfos ->
            if (appInfos != null) {
                onLoadPreviewApps(appInfos)
            }
        }, "IconCustomizePreviewPreference initPreviewApp")
    }

    // Takes the first three rows' worth of sorted launcher activities for the preview grid.
    private fun getPreviewApps(): MutableList<AppInfo?> {
        val activityList = LauncherAppsCompat.getInstance(context)
                .getActivityList(null as String?, Process.myUserHandle())
        Collections.sort(activityList, LauncherActivityInfoComparator(context))
        // With 4 columns at most 12 activities are kept; if only 7 exist, all 7 are used.
        val list = activityList.subList(0, Math.min(DeviceConfigs.getCellCountX() * 3, activityList.size))
        val arrayList = ArrayList<AppInfo?>()
        for (launcherActivityInfo in list) {
            val appInfo = AppInfo(context, launcherActivityInfo, launcherActivityInfo.user)
            // Icons come from the provider created in init, not from the activity info directly.
            appInfo.setIconDrawable(mIconProvider?.getActivityIcon(launcherActivityInfo))
            arrayList.add(appInfo)
        }
        return arrayList
    }

    private fun onLoadPreviewApps(list: List<AppInfo?>) {
        // Runs on the main thread because of observeOn, so the adapter is only touched from the UI
        // thread.
        mAdapter?.setList(list)
    }

    /**
     * For use after the grid size changes; the cached background is not cropped again, since
     * mIsGetBackground stays true.
     */
    fun refreshViewLayout() {
        resetPreviewContainerLayoutParams()
        mPreviewRecyclerView?.setLayoutManager(GridLayoutManager(context, DeviceConfigs.getCellCountX()))
    }

    private fun resetPreviewContainerLayoutParams() {
        val layoutParams = mPreviewContainer?.layoutParams
        // Null before the first bind, so this does nothing until a view exists.
        if (layoutParams != null) {
            // With a cell height of 200 px and paddings of 30 and 40 px, the height becomes 600 +
            // 30 + 40 = 670 px.
            layoutParams!!.height = (DeviceConfigs.getCellHeight() * 3) + context.getResources().getDimensionPixelSize(R.dimen.customize_preview_padding_top) + context.getResources()
                    .getDimensionPixelSize(R.dimen.customize_preview_padding_bottom)
        }
    }

    // Crops the top of the current wallpaper, scaled to the container width, as the preview background.
    private fun getWallpaperTopArea(): Drawable {
        val application = Application.getInstance()
        try {
            var currentWallpaper: Bitmap? = WallpaperManagerCompat.getInstance(application).currentWallpaper
            if (currentWallpaper != null) {
                val matrix = Matrix()
                // Maps the wallpaper width onto the container width: a 1000 px container and a
                // 1440 px wallpaper give a scale of about 0.694.
                val scale = mPreviewContainer!!.width.toFloat() / currentWallpaper!!.width.toFloat()
                matrix.setScale(scale, scale)
                // Keeps full-width rows from the top; 670 / 0.694 ≈ 964 source rows, which the
                // matrix scales back to a bitmap about 670 px high.
                currentWallpaper = Bitmap.createBitmap(currentWallpaper, 0, 0, currentWallpaper!!.width, (mPreviewContainer!!.height.toFloat() / scale).toInt(), matrix, true)
                return (BitmapDrawable(application.getResources(), currentWallpaper) as Drawable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also reached when no wallpaper bitmap is available.
        return (ColorDrawable(application.getColor(R.color.icon_pack_default_preview_bg)) as Drawable)
    }

    private fun onLoadPreviewBackground(drawable: Drawable) {
        mBackground = drawable
        // Triggers a rebind, and onBindViewHolder then sets mBackground on the container.
        notifyChanged()
    }

    fun onIconScaleChange(scale: Float) {
        mAdapter!!.setIconScale(scale)
    }

    /**
     * Disposing stops pending results from reaching the adapter or calling notifyChanged. Clearing
     * the fields makes repeated calls do nothing.
     */
    fun onDestroyView() {
        if (mAppsDisposable != null) {
            var appsDisposable: Disposable? = mAppsDisposable
            // An already disposed subscription is skipped rather than disposed again.
            if (appsDisposable!!.isDisposed()) {
                appsDisposable = null
            }
            if (appsDisposable != null) {
                appsDisposable!!.dispose()
            }
        }
        mAppsDisposable = null
        if (mWallpaperDisposable != null) {
            var wallpaperDisposable: Disposable? = mWallpaperDisposable
            if (wallpaperDisposable!!.isDisposed()) {
                wallpaperDisposable = null
            }
            if (wallpaperDisposable != null) {
                wallpaperDisposable!!.dispose()
            }
        }
        mWallpaperDisposable = null
    }
}
