/*
 * Builds the dock's main state chart from four freshly created states: desktop, recents, app and
 * laptop. Each transition names an event class, the states it may fire from and a target state. A
 * transition then decides either through an inline lambda or through a gate object. Inline lambdas
 * return Result.Allow carrying the parameter object for the target state, or Result.Disallow to
 * stay put. The states share the same transaction subject, composer and service instances passed
 * into create. Most Allow results snapshot transactionComposer.state() at the moment the event
 * fires.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.DockStateLogger
import com.miui.home.launcher.dock.v3.GestureHolding
import com.miui.home.launcher.dock.v3.GestureToApp
import com.miui.home.launcher.dock.v3.GestureToHome
import com.miui.home.launcher.dock.v3.GestureToRecent
import com.miui.home.launcher.dock.v3.LaptopModeChange
import com.miui.home.launcher.dock.v3.LaunchApp
import com.miui.home.launcher.dock.v3.LauncherStart
import com.miui.home.launcher.dock.v3.LauncherStop
import com.miui.home.launcher.dock.v3.ReasonShareApp
import com.miui.home.launcher.dock.v3.RecentViewHide
import com.miui.home.launcher.dock.v3.RecentViewShow
import com.miui.home.launcher.dock.v3.ShareApp
import com.miui.home.launcher.dock.v3.SoscReturnHome
import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragService
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcher
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputService
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusService
import com.miui.home.launcher.dock.v3.state.LauncherOrientationController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveHelper
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.statechart.Result
import com.miui.home.launcher.statechart.StateChart
import com.miui.home.recents.RecentsService
import io.reactivex.subjects.Subject

/**
 * Holds no state of its own, so every create call builds new state objects and a new chart; no
 * state instance is shared between two charts.
 */
object MainStateManagerFactory {
    /**
     * globalGestureDispatcher and keyboardInputService may be null. In the guards below,
     * `?.isRecognizing == true` makes a null dispatcher behave like one that is not recognizing.
     */
    fun create(
        dockConfig: DockConfig,
        transaction: Subject<Transaction>,
        transactionComposer: TransactionComposer,
        lifecycleOwner: LifecycleOwner,
        soscController: DockSoscSplitScreenController,
        touchMoveHelper: DockTouchMoveHelper,
        globalGestureDispatcher: GlobalGestureDispatcher?,
        keyboardInputService: KeyboardInputService?,
        recentsService: RecentsService,
        dockItemWindowDragService: DockItemWindowDragService,
        orientationController: LauncherOrientationController,
        stateObserver: MainStateObserver,
        workspaceStatusService: WorkspaceStatusService
    ): StateChart {
        // The chart starts in desktopState. It is also the target of launcher_start,
        // sosc_return_home, recent_view_hide, share_app_in_app and gesture_to_home.
        val desktopState = HomeState(
            transactionComposer, transaction,
            workspaceStatusService, dockConfig, lifecycleOwner,
            touchMoveHelper, stateObserver, soscController, recentsService,
            orientationController
        )
        // recentState is entered by recent_view_show, hold_to_recent and gesture_to_recent. It
        // also lists itself as a source for gesture_to_recent, so that event can re-enter it while
        // it is already active.
        val recentState = RecentState(
            dockConfig, transactionComposer, transaction, recentsService, touchMoveHelper, soscController, stateObserver, orientationController
        )
        // The same appState instance is also handed to RecentGestureGate, RecentDefaultGate and
        // DesktopGestureGate. Those gates are built with it, and not with a copy.
        val appState = MainStateManagerFactoryCreateAppState(
            dockConfig, transactionComposer, transaction,
            orientationController, recentsService,
            lifecycleOwner, touchMoveHelper, keyboardInputService, dockItemWindowDragService, stateObserver
        )
        // laptopState can be entered from every other state on LaptopModeChange. No transition in
        // this chart lists it as a source, so none of the events defined here move the chart out
        // of it.
        val laptopState = LaptopState(transaction, transactionComposer)

        // The context block is empty. Each inline lambda receives the event typed by the class
        // argument, which is how gesture_to_app reads event.upType. The other two arguments are
        // ignored.
        return StateChart.Builder("DockMainStateChart")
            .context { }
            .eventLogger(DockStateLogger("Dock_MainStateManager"))
            .initialState(desktopState) { DesktopParam(false, false) }
            .state(recentState)
            .state(appState)
            .state(laptopState)
            .transition(
                "launch_app",
                setOf(desktopState, recentState),
                appState,
                LaunchApp::class.java
            ) { _, _, _ ->
                Result.Allow(AppParam.Default(transactionComposer.state()))
            }
            .transition(
                "gesture_to_app",
                setOf(recentState),
                appState,
                GestureToApp::class.java
            ) { event, _, _ ->
                Result.Allow(AppParam.Gesture(transactionComposer.state(), event.upType))
            }
            .transition(
                "launch_app_outside",
                setOf(desktopState, recentState),
                appState,
                LauncherStop::class.java
            ) { _, _, _ ->
                Result.Allow(AppParam.Default(transactionComposer.state()))
            }
            .transition(
                "recent_view_show",
                setOf(desktopState, appState),
                recentState,
                RecentViewShow::class.java
            ) { _, _, _ ->
                if (globalGestureDispatcher?.isRecognizing == true) {
                    // While a global gesture is being recognized, showing recents is refused and
                    // the current desktop or app state is kept.
                    Result.Disallow()
                } else {
                    // RecentParam gets the composer's current state plus
                    // dockConfig.enableGlobalGesture(). Both are read at the time the event fires,
                    // not when the chart is built.
                    Result.Allow(
                        RecentParam.Default(
                            transactionComposer.state(),
                            dockConfig.enableGlobalGesture()
                        )
                    )
                }
            }
            .transition(
                "hold_to_recent",
                setOf(desktopState, appState),
                recentState,
                GestureHolding::class.java,
                RecentGestureGate(appState, lifecycleOwner, workspaceStatusService, transactionComposer)
            )
            .transition(
                "gesture_to_recent",
                setOf(desktopState, recentState, appState),
                recentState,
                GestureToRecent::class.java,
                RecentDefaultGate(appState, lifecycleOwner, transactionComposer)
            )
            .transition(
                "gesture_to_home",
                setOf(recentState, appState),
                desktopState,
                GestureToHome::class.java,
                DesktopGestureGate(appState, lifecycleOwner, dockConfig, recentsService, recentState)
            )
            .transition(
                "launcher_start",
                setOf(appState),
                desktopState,
                LauncherStart::class.java
            ) { _, _, _ ->
                if (globalGestureDispatcher?.isRecognizing == true || soscController.isMultiTaskDragging) {
                    // Logs both flags so a refused launcher_start can be traced to whichever
                    // condition blocked it.
                    Log.d("TransitionCheck", "globalGestureDispatcher.isRecognizing: ${globalGestureDispatcher?.isRecognizing}, soscController.isMultiTaskDragging: ${soscController.isMultiTaskDragging}")
                    // Either condition alone is enough. For example, with no dispatcher (null) but
                    // isMultiTaskDragging true, the chart stays in appState.
                    Result.Disallow()
                } else {
                    // Uses the same DesktopParam(false, false) as the initial state.
                    // recent_view_hide differs from this only in its second flag, which is true
                    // there.
                    Result.Allow(DesktopParam(false, false))
                }
            }
            .transition(
                "sosc_return_home",
                setOf(appState),
                desktopState,
                SoscReturnHome::class.java
            ) { _, _, _ ->
                Result.Allow(DesktopParam(false, false))
            }
            .transition(
                "recent_view_hide",
                setOf(recentState),
                desktopState,
                RecentViewHide::class.java
            ) { _, _, _ ->
                Result.Allow(DesktopParam(false, true))
            }
            .transition(
                "share_app_in_app",
                setOf(appState),
                desktopState,
                ShareApp::class.java
            ) { _, _, _ ->
                Result.Allow(DesktopParam(false, false), ReasonShareApp)
            }
            .transition(
                "enter_laptop_mode",
                setOf(appState, recentState, desktopState),
                laptopState,
                LaptopModeChange::class.java
            ) { event, _, _ ->
                if (event.isEnterLaptop) {
                    // Only the entering direction is allowed through this transition.
                    Result.Allow(LaptopParam())
                } else {
                    // A LaptopModeChange whose isEnterLaptop is false is refused from every source
                    // state, so it leaves the current state unchanged.
                    Result.Disallow()
                }
            }
            .build()
    }
}
