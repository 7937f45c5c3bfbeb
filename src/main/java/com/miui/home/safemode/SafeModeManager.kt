/*
 * Decides on each process attach whether the launcher should fall back to a safe mode after
 * repeated failures, and keeps the separate safe process checking for updates. onAttachProcess
 * must run first: it stores the context, installs this object as the crash handler and creates the
 * main-thread handler. In the safe process it then registers the shutdown broadcast, tracks fold
 * state and starts the update loop. In the main process, at rescue level 3 or more, it reads the
 * newest exit records for the main and ":safe_mode" processes and either enters safe mode or
 * clears it. The global "is_safe_mode" setting carries the safe-mode state across runs.
 */
package com.miui.home.safemode

import android.annotation.SuppressLint
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import kotlin.system.exitProcess

@SuppressLint("StaticFieldLeak")
object SafeModeManager : ICrashHandler {

    private val TAG = "SafeModeManager"
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, the delay between automatic update checks.
     */
    private val checkInterval = 2 * 60 * 60 * 1000L
    private var handler: Handler? = null
    /**
     * Set only by the first onAttachProcess call; later calls return early because it is already
     * non-null.
     */
    var context: Context? = null
        private set
    var pendingUpdateResult: UpdateResult? = null
    /**
     * Read once per attach, defaulting to 0; a value of 3 or more is what turns on exit-reason
     * analysis.
     */
    private var rescuePartyLevel = 0
    /**
     * Set only in the safe process, so onApplicationCreate sends tracking events there and nowhere
     * else.
     */
    private var needTrackEvent = false

    var isSafeProcess = false
        private set
    var isSafeMode = false
        private set

    /**
     * Filled only when the rescue level is at least 3, and sorted newest first so that first() is
     * the latest exit.
     */
    private val mExitInfoList by lazy { ArrayList<ApplicationExitInfo>() }
    private val mSafeExitInfoList by lazy { ArrayList<ApplicationExitInfo>() }
    /**
     * Written from the fold-display callback and read through isLargeScreen, which may run on
     * different threads.
     */
    @Volatile
    private var isInFoldLargeScreenMode = false

    /**
     * Reposts itself after each run, so one post from startCheckLevelLoop repeats it every
     * checkInterval on the main looper.
     */
    private val checkUpdateTask = object : Runnable {
        override fun run() {
            AppVersionUpdateListener.setTriggerByUser(false)
            SafeModeUtil.tryCheckUpdate(context)
            handler?.postDelayed(this, checkInterval)
        }
    }

    private fun fetchRescuePartyLevel() = context?.let {
        SafeModeUtil.getRescueParty(it, 0)
    } ?: 0


    fun onAttachProcess(context: Context) {
        if (this.context != null) return
        this.context = context
        try {
            JavaCrashHandler.init(this)
        } catch (e: Exception) {
            Log.e(TAG, "onAttachProcess: JavaCrashHandler init failed", e)
        }
        isSafeProcess = try {
            SafeModeUtil.isSafeProcess(context)
        } catch (ignore: Exception) {
            false
        }
        Log.d(TAG, "onAttachProcess: mIsSafeProcess $isSafeProcess")
        // Must exist before startCheckLevelLoop and enterSafeMode post to it; with a null handler
        // those posts are silently skipped.
        handler = Handler(Looper.getMainLooper())
        rescuePartyLevel = fetchRescuePartyLevel()
        if (isSafeProcess) {
            needTrackEvent = true
            SafeModeUtil.registerShutdownBroadcast(context)
            this.context?.let {
                firstInitInFoldDevice(it)
            }
            startCheckLevelLoop()
        } else {
            try {
                Log.d(TAG, "onAttachProcess: mRescuePartyLevel $rescuePartyLevel")
                mExitInfoList.clear()
                mSafeExitInfoList.clear()
                // For example, level 2 skips the exit lookup, both lists stay empty, rescueForSelf
                // is false, and the else branch clears the stored flag.
                val needCalLastExitReason = rescuePartyLevel >= 3
                if (needCalLastExitReason) {
                    val exitInfoList = SafeModeUtil.fetchAppExitInfo(context)
                    val packageName = context.packageName
                    // newest exit first
                    mExitInfoList.addAll(exitInfoList.filter { packageName == it.processName })
                    mExitInfoList.sortWith { info1, info2 -> info2.timestamp.compareTo(info1.timestamp) }
                    if (mExitInfoList.isNotEmpty()) {
                        Log.e(TAG, "lastExitReason: ${mExitInfoList.first()}")
                    }
                    mSafeExitInfoList.addAll(exitInfoList.filter { packageName + ":safe_mode" == it.processName })
                    mSafeExitInfoList.sortWith { info1, info2 -> info2.timestamp.compareTo(info1.timestamp) }
                    if (mSafeExitInfoList.isNotEmpty()) {
                        Log.e(TAG, "lastSafeExitReason: ${mSafeExitInfoList.first()}")
                    }
                }
                // Also computed when the lists are empty, in which case both of its checks are
                // false.
                val rescueForSelf = lastExitForRescueSelf()
                // Safe mode is entered only at level 3 or more and only when the newest exit was
                // not a self-rescue; a self-rescue exit resets the rescue level instead.
                if (needEnterSafeMode(needCalLastExitReason, rescueForSelf)) {
                    Log.w(TAG, "needEnterSafeMode: $needCalLastExitReason $rescueForSelf")
                    isSafeMode = true
                    enterSafeMode()
                } else {
                    if (rescueForSelf) {
                        this.context?.let {
                            SafeModeUtil.resetRescuePartyLevel(it)
                        }
                    }
                    // If the previous run left the flag set, it runs the full exit path, which
                    // sends the exit broadcast and schedules the nav bar restore.
                    if ("is_safe_mode" == SafeModeUtil.getGlobalSettingsString(context, "is_safe_mode")) {
                        clearSafeModeState()
                    }
                    clearGlobalSettings()
                }
            } catch (ignore: Exception) {
                Log.e(TAG, "onAttachProcess: failed", ignore)
            }
        }
    }

    /**
     * Only the main process already in safe mode kills itself; in every other case this returns
     * false.
     */
    override fun onUncaughtException(thread: Thread?, throwable: Throwable?): Boolean {
        Log.e(TAG, "onUncaughtException: mIsSafeMode $isSafeMode  isSafeMode $isSafeMode", throwable)
        if (isSafeMode && !isSafeProcess) {
            Log.e(TAG, "onUncaughtException: exit process")
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
        return false
    }

    private fun lastExitForRescueSelf(): Boolean {
        // Only the single newest main-process exit is examined.
        val mainProcessExitForRescueSelf = mExitInfoList.isNotEmpty() && SafeModeUtil.exitForRescueSelf(mExitInfoList.first())
        Log.e(TAG, "lastExitForRescueSelf: mainProcessExitForRescueSelf $mainProcessExitForRescueSelf")
        if (mainProcessExitForRescueSelf) {
            return true
        }
        // A safe-process exit counts only while the flag is still set and only if it happened 1 to
        // 4999 ms ago. For example, 3000 ms ago qualifies, while 6000 ms ago or a timestamp equal
        // to now does not.
        val safeExitForRescueSelf = "is_safe_mode" == context?.let { SafeModeUtil.getGlobalSettingsString(it, "is_safe_mode") } && mSafeExitInfoList.isNotEmpty() && mSafeExitInfoList.first().let {
            val duration = System.currentTimeMillis() - it.timestamp
            duration in 1..4999 && SafeModeUtil.exitForRescueSelf(it)
        }
        return safeExitForRescueSelf
    }

    private fun needEnterSafeMode(needCalLastExitReason: Boolean, rescueForSelf: Boolean): Boolean {
        return needCalLastExitReason && !rescueForSelf
    }

    fun onApplicationCreate() {
        if (needTrackEvent) {
            try {
                context?.let {
                    SafeModeOneTrack.getInstance(it).trackTrigger(rescuePartyLevel)
                    // The trigger event is sent at once; the success event is sent 30 minutes
                    // (1,800,000 ms) later, and only if the process is still alive then.
                    handler?.postDelayed({
                        SafeModeOneTrack.getInstance(it).trackSuccess(rescuePartyLevel)
                    }, 30 * 60 * 1000L)
                }
            } catch (e: Exception) {
                Log.e(TAG, "onApplicationCreate: ", e)
            }
        }
    }


    private fun enterSafeMode() {
        Log.e(TAG, "enterSafeMode")
        try {
            context?.let {
                // Because of this check, saving the nav bar and clearing tasks happen once per
                // safe-mode episode; repeated entries only reset the nav bar and relaunch.
                if ("is_safe_mode" != SafeModeUtil.getGlobalSettingsString(it, "is_safe_mode")) {
                    SafeModeUtil.putGlobalSettingsString(it, "is_safe_mode", "is_safe_mode")
                    try {
                        SafeModeStateCallback.onEnterSafeMode(it)
                    } catch (e: Exception) {
                        Log.e(TAG, "onEnterSafeMode: failed", e)
                    }
                    // Posted to the main looper instead of run inline.
                    handler?.post {
                        SafeModeUtil.clearTask(it)
                    }
                }
                // reset some ui settings
                SafeModeStateCallback.putForceFSGNavBar(it, false)
                // Runs on every entry, including entries where the flag was already set.
                SafeModeUtil.launchSafeLauncher(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "enterSafeMode: failed", e)
        }
    }

    private fun clearSafeModeState() {
        Log.e(TAG, "clearSafeModeState: clearSafeModeState")
        try {
            clearGlobalSettings()
            context?.sendBroadcast(Intent("com.miui.home.safemode.exit_safeMode"))
        } catch (ignore: Throwable) {
            Log.e(TAG, "clearSafeModeState: ", ignore)
        }
        // An idle handler that returns false is removed after one run, so onClearSafeMode runs
        // once, when the main queue next goes idle.
        Looper.getMainLooper().queue.addIdleHandler {
            try {
                context?.let {
                    SafeModeStateCallback.onClearSafeMode(it)
                }
            } catch (ignore: Throwable) {
                Log.e(TAG, "clearSafeModeState: ", ignore)
            }
            false
        }
    }

    private fun clearGlobalSettings() {
        try {
            context?.let {
                // Both keys are cleared together, so the dialog-dismissed state does not carry
                // into a later safe-mode episode.
                SafeModeUtil.putGlobalSettingsString(it, "is_safe_mode", null)
                SafeModeUtil.putGlobalSettingsString(it, "has_safe_mode_dialog_dismissed", null)
            }
        } catch (ignore: Throwable) {
            Log.e(TAG, "clearSafeModeState: ", ignore)
        }
    }

    @JvmStatic
    fun isLargeScreen(): Boolean {
        // Outside the safe process the fold field is never set, so there only the tablet flag
        // matters.
        return Build.IS_TABLET || isInFoldLargeScreenMode
    }

    private fun startCheckLevelLoop() {
        handler?.post(checkUpdateTask)
    }

    private fun firstInitInFoldDevice(context: Context) {
        if (!SafeModeUtil.isFoldDevice()) {
            return
        }
        // An exception here leaves the initial fold state false.
        val initCurrentScreenMode = try {
            SafeModeUtil.initCurrentScreenMode(context.resources.configuration)
        } catch (e: Exception) {
            Log.e(TAG, "initCurrentScreenMode: ", e)
            false
        }
        isInFoldLargeScreenMode = initCurrentScreenMode
        try {
            FoldDisplayUtil.registerFoldDisplayChange { _, isLargeScreen ->
                isInFoldLargeScreenMode = !isLargeScreen
            }
        } catch (e: Exception) {
            Log.e(TAG, "firstInitInFoldDevice: ", e)
        }
    }
}
