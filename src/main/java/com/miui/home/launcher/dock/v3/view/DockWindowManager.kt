/*
 * Moves the dock view (HotSeats) between its own window, rooted at dockRootView, and the
 * launcher's container, and sets that window's height and stacking hierarchy. The constructor adds
 * the window, applies the below-launcher layer and subscribes to DockConfig's switch changes;
 * release undoes these steps. Layer changes go through setDockLayer, which reparents the dock and
 * sends the layer's hierarchy. displayMode, additionalHeight and onScreenSizeChanged all end in
 * updateWindowHeight.
 */
package com.miui.home.launcher.dock.v3.view

import android.content.Context
import android.graphics.PixelFormat
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.dock.DockContainerView
import com.miui.home.launcher.dock.ReflectionExpose
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.WindowLayoutParams
import com.miui.home.launcher.dock.v3.WindowManagerExpose
import com.miui.home.launcher.hotseats.HotSeats
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType

class DockWindowManager(private val dockConfig: DockConfig,
                        private val dockView: HotSeats,
                        private val dockRootView: DockContainerView,
                        private val dockLauncherContainer: ViewGroup,
                        private var dockWindowHeight: Int) {

    /**
     * Last layer applied by setDockLayer; null until the constructor's first call.
     */
    private var dockLayer: DockLayer? = null

    enum class DisplayMode {
        FULLSCREEN, NORMAL
    }

    /**
     * The initializer sets the field without running the setter. FULLSCREEN sets the height to -1,
     * the MATCH_PARENT value; NORMAL restores base plus extra, e.g. 200 + 40 = 240.
     */
    var displayMode : DisplayMode = DisplayMode.NORMAL
        set(value) {
            field = value
            updateWindowHeight(if (value == DisplayMode.FULLSCREEN) -1 else dockWindowHeight + additionalHeight)
        }

    /**
     * While FULLSCREEN this value is only stored and takes effect when displayMode returns to
     * NORMAL.
     */
    var additionalHeight = 0
        set(value) {
            field = value
            if (displayMode != DisplayMode.FULLSCREEN) {
                updateWindowHeight(dockWindowHeight + value)
            }
        }

    private val windowManager : WindowManager
    private val windowManagerExpose : WindowManagerExpose
    private val enableWindowViewSwitchListener : DockConfig.EnableWindowViewSwitchListener

    init {
        windowManager = dockRootView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManagerExpose = ReflectionExpose.wrap(
            windowManager?.javaClass ?: WindowManagerExpose::class.java.genericInterfaces.first().let {
                (it as ParameterizedType).actualTypeArguments[0]
            } as Class<*>,
            windowManager, WindowManagerExpose::class.java) as WindowManagerExpose

        // When the switch setting changes while the dock is below the launcher, this reruns
        // onDockLayerChanged with the same layer, so the dock is reparented under the new setting.
        enableWindowViewSwitchListener = DockConfig.EnableWindowViewSwitchListener {
            if (dockLayer == DockLayer.BelowLauncher()) {
                onDockLayerChanged(DockLayer.BelowLauncher(), DockLayer.BelowLauncher())
            }
        }
        // The window must exist before the first layer is applied, because reparentToWindow
        // attaches the dock to dockRootView.
        createWindow()
        setDockLayer(DockLayer.BelowLauncher())

        instanceHolder = WeakReference(this)

        dockConfig.addWindowViewSwitchListener(enableWindowViewSwitchListener)
    }

    private fun createWindow() {
        val layoutParams = WindowManager.LayoutParams().apply {
            type = 2997
            gravity = Gravity.BOTTOM
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            format = PixelFormat.TRANSLUCENT
            title = "Floating Dock"
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = dockWindowHeight
        }
        // These setters are reached through reflection. If one throws, the later ones are skipped,
        // the error is logged, and the window is still added.
        try {
            (ReflectionExpose.wrap(layoutParams.javaClass, layoutParams, WindowLayoutParams::class.java) as WindowLayoutParams).apply {
                setFitInsetsTypes(0)
                setTrustedOverlay()
                setCanPlayMoveAnimation(false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "setCanPlayMoveAnimation failed!", e)
        }
        windowManager.addView(dockRootView, layoutParams)
    }

    fun release() {
        destroyWindow()
        dockConfig.removeWindowViewSwitchListener(enableWindowViewSwitchListener)
        instanceHolder = null
    }

    /**
     * DockLayer.Current and the layer already applied are ignored. dockLayer is assigned after
     * onDockLayerChanged, so during that call it still holds the old layer.
     */
    fun setDockLayer(layer: DockLayer) {
        if (layer != DockLayer.Current && dockLayer != layer) {
            onDockLayerChanged(dockLayer, layer)
            dockLayer = layer
        }
    }

    fun onScreenSizeChanged() {
        // The base height follows the device height for the new screen size.
        dockWindowHeight = DeviceConfig.getDockWindowHeight()
        if (displayMode != DisplayMode.FULLSCREEN) {
            updateWindowHeight(dockWindowHeight + additionalHeight)
        }
    }

    /**
     * Edits the root view's params in place and pushes them only when the height differs. Off the
     * main thread the push is posted, although the params change at once.
     */
    private fun updateWindowHeight(height: Int) {
        val layoutParams = dockRootView.layoutParams
        if (layoutParams.height != height) {
            layoutParams.height = height
            if (Looper.myLooper() == Looper.getMainLooper()) {
                windowManager.updateViewLayout(dockRootView, layoutParams)
            } else {
                dockRootView.post { windowManager.updateViewLayout(dockRootView, layoutParams) }
            }
            Log.d(TAG, "updateWindowHeight $height")
        }
    }

    /**
     * With the switch disabled, the dock is only pulled back into the window if it sits in the
     * launcher container. With it enabled, hierarchy 3 moves it to the launcher and any other
     * value moves it to the window. A hierarchy failure is logged and leaves the reparenting in
     * place.
     */
    private fun onDockLayerChanged(old: DockLayer?, new: DockLayer) {
        if (!dockConfig.enableWindowViewSwitch) {
            if (dockView.parent == dockLauncherContainer) {
                reparentToWindow()
            }
        } else {
            if (new.hierarchy != 3) {
                reparentToWindow()
            } else {
                reparentToLauncher()
            }
        }
        try {
            windowManagerExpose.updateDockHierarchy(new.hierarchy)
            Log.d(TAG, "updateDockHierarchy ${new.hierarchy}")
        } catch (e: Exception) {
            Log.e(TAG, "updateDockHierarchy ${new.hierarchy} failed", e)
        }
    }

    /**
     * Takes the dock out of the launcher container and the root view, then removes the window
     * synchronously.
     */
    private fun destroyWindow() {
        if (dockView.parent == dockLauncherContainer) {
            dockLauncherContainer.removeView(dockView)
        }
        dockRootView.detachHotSeats()
        windowManager.removeViewImmediate(dockRootView)
    }

    /**
     * The dock leaves the launcher container first, because a view has only one parent; the root
     * view is shown again after reparentToLauncher hid it.
     */
    private fun reparentToWindow() {
        Trace.beginSection("reparentToWindow")
        if (dockView.parent == dockLauncherContainer) {
            dockLauncherContainer.removeView(dockView)
        }
        dockRootView.visibility = View.VISIBLE
        dockRootView.attachHotSeats(dockView)
        Trace.endSection()
    }

    /**
     * Adds the dock at the bottom, full width and dockWindowHeight tall, ignoring
     * additionalHeight.
     */
    private fun reparentToLauncher() {
        Trace.beginSection("reparentToLauncher")
        dockRootView.detachHotSeats()
        dockRootView.visibility = View.GONE
        (dockView.parent as? ViewGroup)?.removeView(dockView)
        dockLauncherContainer.addView(dockView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
                dockWindowHeight).apply {
            gravity = Gravity.BOTTOM
        })
        Trace.endSection()
    }

    companion object {
        private const val TAG = "Dock_WindowManager"

        private var instanceHolder: WeakReference<DockWindowManager>? = null
    }
}
