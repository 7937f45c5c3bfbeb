/*
 * Recreates a gadget from the source's GadgetInfo tag. The info goes through
 * MockObjectUtils.mockObject, GadgetFactory builds a new gadget, and an MTZ gadget is wrapped in
 * an inflated LauncherMtzGadgetView host. Without a launcher or a GadgetInfo tag, it returns
 * BitmapCloner's image instead.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherMtzGadgetView
import com.miui.home.launcher.gadget.GadgetFactory
import com.miui.home.launcher.gadget.GadgetInfo
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class GadgetCloner(
    private val view: View,
    private val context: Context,
    private val source: ViewGroup
) : DefaultCloner(view, context, source) {
    override fun cloneView(): View {
        if (Application.getLauncher() == null || view.tag !is GadgetInfo) {
            return BitmapCloner(view, context, source).cloneView()
        }
        return if (!TimeIt.isDebug) {
            Log.d("GadgetCloner", "cloneView: ")
            // The cast throws ClassCastException if mockObject returns something other than a
            // GadgetInfo.
            val gadgetInfo: GadgetInfo = MockObjectUtils.mockObject(view.tag) as GadgetInfo

            val newGadget = GadgetFactory.createGadget(context, gadgetInfo)
            // For an MTZ gadget the returned view is the host, inflated with no parent and holding
            // the gadget. Otherwise the gadget itself is returned.
            val newView = if (gadgetInfo.isMtzGadget) {
                val mtzHost = LayoutInflater.from(context)
                    .inflate(R.layout.launcher_mtz_gadget, null) as LauncherMtzGadgetView
                mtzHost.setGadget(newGadget)
                mtzHost
            } else {
                newGadget
            }
            // onAdded and then onCreate run on the gadget itself, after it has been placed in any
            // host.
            newGadget.onAdded()
            newGadget.onCreate()

            newView

        } else {

            // The debug branch repeats the same steps and logs the total milliseconds from the
            // mock through onCreate.
            val startTime = System.currentTimeMillis()
            Log.d("GadgetCloner", "cloneView: ")
            val gadgetInfo: GadgetInfo = MockObjectUtils.mockObject(view.tag) as GadgetInfo

            val newGadget = GadgetFactory.createGadget(context, gadgetInfo)
            val newView = if (gadgetInfo.isMtzGadget) {
                val mtzHost = LayoutInflater.from(context)
                    .inflate(R.layout.launcher_mtz_gadget, null) as LauncherMtzGadgetView
                mtzHost.setGadget(newGadget)
                mtzHost
            } else {
                newGadget
            }
            newGadget.onAdded()
            newGadget.onCreate()
            val endTime = System.currentTimeMillis()
            Log.d(
                "logExecutionTime",
                "generateShortCut - Execution time: ${endTime - startTime} ms"
            )
            newView
        }
    }

    override fun onInterceptClone(): Boolean {
        return true
    }
}
