/*
 * Builds the dock controller for the current launcher mode. Laptop mode gets a
 * LaptopDockController, which is not given dockContainer; every other mode gets a
 * DockControllerImpl.
 */
package com.miui.home.launcher.dock

import android.view.ViewGroup
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.launcher.laptop.dockbar.LaptopDockController

object DockFactory {
    @JvmStatic
    fun isDockFloatingModeOn(): Boolean {
        return LauncherModeController.isLaptopMode()
    }

    @JvmStatic
    fun create(hotSeatsView: HotSeats, dockContainer: ViewGroup, launcher: Launcher):DockController{
        return if (isDockFloatingModeOn()) LaptopDockController(hotSeatsView, launcher) else DockControllerImpl(
            hotSeatsView,
            dockContainer,
            launcher
        )
    }
}
