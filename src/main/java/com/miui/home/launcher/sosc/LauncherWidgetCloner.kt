/*
 * Rebinds an app widget from the source's LauncherAppWidgetInfo tag, so the copy is a live
 * LauncherWidgetView rather than an image. It reads the widget id from the tag, looks up the
 * provider info through AppWidgetManager, and asks a newly made LauncherAppWidgetHost to create
 * the view. Each handled failure returns BitmapCloner's image instead: a tag of another type,
 * missing provider info, an OutOfMemoryError or a RuntimeException.
 */
package com.miui.home.launcher.sosc

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherAppWidgetHost
import com.miui.home.launcher.LauncherAppWidgetInfo
import com.miui.home.launcher.LauncherWidgetView
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class LauncherWidgetCloner(
    private val view: View,
    private val context: Context,
    private val source: ViewGroup
) : DefaultCloner(view, context, source) {
    private val TAG = "LauncherWidgetCloner"
    override fun cloneView(): View {
        // Only the tag type is checked here. Unlike FoldCloner and GadgetCloner, there is no
        // launcher null check, and Application.getLauncher() is passed straight to the host below.
        if (view.tag !is LauncherAppWidgetInfo) {
            return BitmapCloner(view, context, source).cloneView()
        }

        return if (!TimeIt.isDebug) {
            // The mockObject result is cast, so a result that is not a LauncherAppWidgetInfo
            // throws ClassCastException rather than falling back.
            val launcherWidgetInfo: LauncherAppWidgetInfo =
                MockObjectUtils.mockObject(view.tag) as LauncherAppWidgetInfo

            val appWidgetId = launcherWidgetInfo.appWidgetId

            // The provider info is declared non-null; a null from getAppWidgetInfo falls back to a
            // bitmap snapshot.
            val mAppWidgetInfo: AppWidgetProviderInfo = AppWidgetManager.getInstance(context)
                .getAppWidgetInfo(appWidgetId) ?: return BitmapCloner(view, context, source).cloneView()
            // A new host is created on each call, with the launcher and the value 1024 as
            // arguments.
            val mHost = LauncherAppWidgetHost(context, Application.getLauncher(), 1024)
            // Only OutOfMemoryError and RuntimeException are caught, so any other Throwable from
            // createLauncherWidgetView reaches the caller.
            val hostView: LauncherWidgetView = try {
                mHost.createLauncherWidgetView(
                    context, appWidgetId,
                    launcherWidgetInfo, mAppWidgetInfo
                )
            } catch (e: java.lang.OutOfMemoryError) {
                Log.d(TAG, "bindAppWidget: out of memory,ignore it." + appWidgetId)
                return BitmapCloner(view, context, source).cloneView()

            } catch (e: java.lang.RuntimeException) {
                Log.d(TAG, "bindAppWidget: server side exception,ignore it." + appWidgetId)
                return BitmapCloner(view, context, source).cloneView()
            }

            return hostView

        } else {

            // The debug branch logs elapsed time only when the widget view is created, and each
            // fallback return skips the log.
            val startTime = System.currentTimeMillis()
            val launcherWidgetInfo: LauncherAppWidgetInfo =
                MockObjectUtils.mockObject(view.tag) as LauncherAppWidgetInfo

            val appWidgetId = launcherWidgetInfo.appWidgetId

            val mAppWidgetInfo: AppWidgetProviderInfo = AppWidgetManager.getInstance(context)
                .getAppWidgetInfo(appWidgetId) ?: return BitmapCloner(view, context, source).cloneView()
            val mHost = LauncherAppWidgetHost(context, Application.getLauncher(), 1024)
            val hostView: LauncherWidgetView = try {
                mHost.createLauncherWidgetView(
                    context, appWidgetId,
                    launcherWidgetInfo, mAppWidgetInfo
                )
            } catch (e: java.lang.OutOfMemoryError) {
                Log.d(TAG, "bindAppWidget: out of memory,ignore it." + appWidgetId)
                return BitmapCloner(view, context, source).cloneView()

            } catch (e: java.lang.RuntimeException) {
                Log.d(TAG, "bindAppWidget: server side exception,ignore it." + appWidgetId)
                return BitmapCloner(view, context, source).cloneView()
            }
            val endTime = System.currentTimeMillis()
            Log.d(
                "logExecutionTime",
                "generateLauncherWidget - Execution time: ${endTime - startTime} ms"
            )
            return hostView
        }
    }

    /**
     * Returns true, as do FoldCloner, GadgetCloner and MamlCloner.
     */
    override fun onInterceptClone(): Boolean {
        return true
    }
}
