/*
 * Keeps a single mock copy of the launcher's current home screen that can be attached over the
 * launcher and detached again. generateMockCellScreenView builds the copy by cloning the current
 * cell layout into a newly generated empty cell screen. addMockViewToLauncher attaches it to the
 * fl_container frame, and removeMockViewFromLauncher detaches it later on the main thread. The
 * shared state is mockView, the screen id it was copied from, and mockSoscState, so a mock must be
 * generated before it can be added.
 */
package com.miui.home.launcher.sosc

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.CellScreen
import com.miui.home.launcher.DeviceConfig
import com.miui.home.recents.util.Executors

class MockViewManager {
    private val TAG = "MockViewManager"
    var mockView: CellScreen? = null
        private set

    /**
     * Screen id the current mock was copied from; it is only compared while mockView is non-null,
     * so the -1 start value cannot cause a match on its own.
     */
    private var mockScreenId = -1L
    /**
     * Written from outside this class; recycling resets it to UNKNOWN.
     */
    var mockSoscState = MockViewState.UNKNOWN

    companion object {

        @JvmStatic
        val instance: MockViewManager by lazy { MockViewManager() }
    }


    /**
     * Does nothing without a launcher, and reuses the existing mock when it was copied from the
     * screen now shown. Otherwise the old mock is dropped, a new empty cell screen is generated,
     * the current cell layout's children are copied into it, and the copy is made visible with a
     * top margin equal to the status bar height.
     */
    fun generateMockCellScreenView() {
        val launcher = Application.getLauncher()
        launcher?.let {
            val workspace = it.workspace
            if (mockView != null && mockScreenId == workspace.currentScreenId) return
            val canDebug = TimeIt.isDebug

            if (!canDebug) {
                val currentCellScreen = workspace?.getCurrentCellScreen()
                // Posts removal of the old mock and clears mockView, so the null check below
                // always passes and a fresh screen is generated each time.
                recycleUnCheck()
                if (mockView == null) {
                    mockView = workspace?.generateEmptyCellScreen(10001, 0)
                }

                ViewGroupUtils.copyViewGroup(
                    currentCellScreen?.getCellLayout(),
                    mockView?.getCellLayout()
                )
                mockView?.let { mockCellScreen ->
                    mockCellScreen.visibility = View.VISIBLE
                    mockCellScreen.cellLayout.setMockCellLayout(true)
                    // Requires the mock's layout params to be FrameLayout.LayoutParams.
                    val layoutParams = (mockCellScreen.layoutParams as FrameLayout.LayoutParams)
                    layoutParams.setMargins(0, DeviceConfig.getStatusBarHeight(), 0, 0)
                    mockCellScreen.layoutParams = layoutParams
                }
                // Recorded last, so the reuse check at the top matches this screen on the next
                // call.
                mockScreenId = workspace.currentScreenId
            } else {
                // Debuggable builds run the same steps and log the elapsed milliseconds.
                val startTime = System.currentTimeMillis()

                val currentCellScreen = workspace?.getCurrentCellScreen()
                recycleUnCheck()
                if (mockView == null) {
                    mockView = workspace?.generateEmptyCellScreen(10001, 0)
                }

                ViewGroupUtils.copyViewGroup(
                    currentCellScreen?.getCellLayout(),
                    mockView?.getCellLayout()
                )
                mockView?.let { mockCellScreen ->
                    mockCellScreen.visibility = View.VISIBLE
                    mockCellScreen.cellLayout.setMockCellLayout(true)
                    val layoutParams = (mockCellScreen.layoutParams as FrameLayout.LayoutParams)
                    layoutParams.setMargins(0, DeviceConfig.getStatusBarHeight(), 0, 0)
                    mockCellScreen.layoutParams = layoutParams
                }
                mockScreenId = workspace.currentScreenId
                Log.d(
                    "logExecutionTime",
                    "generateFrontCellScreen - Execution time: ${System.currentTimeMillis() - startTime} ms"
                )
            }


        }

    }


    fun addMockViewToLauncher() {
        Log.i(TAG, "addMockViewToLauncher mockView：" + mockView?.hashCode())
        // Nothing is added until a mock has been generated, and a mock that already has a parent
        // is left where it is, because adding a view that already has a parent fails.
        if (mockView == null) return
        mockView?.let {
            if (it.parent != null) {
                return
            }
        }
        val launcher = Application.getLauncher()
        launcher?.let {
            val rootView: View? = it.getRootView()
            rootView?.let {
                // If the launcher, its root view or the container is missing, the mock stays
                // detached and mockViewIsAdded keeps returning false.
                val frameLayout = it.findViewById<FrameLayout>(R.id.fl_container)
                frameLayout?.let {
                    it.addView(mockView)
                }
            }
        }

    }

    fun removeMockViewFromLauncher() {
        Log.i(TAG, "removeMockViewFromLauncher mockView：" + mockView?.hashCode())
        // Detaching is posted to the main thread, so it runs later; the mock is captured before
        // posting so it is still removed after the property is cleared.
        val mockView = mockView
        Executors.MAIN_EXECUTOR.execute {
            mockView?.let {
                val parent = mockView.parent
                if (parent != null) {
                    if (parent is ViewGroup) {
                        // Removes the mock captured before posting, even if a new mock was built
                        // in between.
                        parent.removeView(mockView)
                    }
                }
            }
        }
    }

    /**
     * Because removal is posted, this can still return true right after
     * removeMockViewFromLauncher, until the main thread has run the removal.
     */
    fun mockViewIsAdded(): Boolean {
        return mockView?.parent != null
    }

    /**
     * Skips the sosc check that recycle makes; generateMockCellScreenView calls it because it must
     * always drop the old mock.
     */
    private fun recycleUnCheck() {
        removeMockViewFromLauncher()
        mockView = null
        mockSoscState = MockViewState.UNKNOWN
    }

    /**
     * Keeps the mock while the launcher reports it is in sosc; when there is no launcher, the mock
     * is recycled anyway.
     */
    fun recycle() {
        val launcher = Application.getLauncher()

        launcher?.let {
            if (it.isInSoscing()) {
                return
            }
        }

        recycleUnCheck()
    }


}
