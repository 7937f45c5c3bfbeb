/*
 * Handles the clear-recents broadcast from senders on an allowlist. If the launcher is resumed in
 * overview, it only posts an event so recents cleans itself. Otherwise it reads the recent tasks,
 * builds a protected-package list and hands task ids to the process manager on a background
 * thread. When the sender asks for a toast, free memory is sampled before the clear and a progress
 * ring overlay is added on the UI thread. A ClearTipRunnable posted 250 ms later carries the ring,
 * the window manager and the first reading to the listeners that animate the ring, remove it and
 * show the toast. The allowlist is static and shared by every instance.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.StaticCommon;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.CleanInRecentsEvents;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.os.Build;
import miui.util.HardwareInfo;
import miuix.androidbasewidget.widget.CircleProgressBar;

public class RecentsReceiver extends BroadcastReceiver {
    /**
     * Set on each handled broadcast, after the lock-task check, and read later by the background
     * and UI runnables and by the clear-tip listeners through ClearTipRunnable.receiver.
     */
    Context mContext;

    private static final String[] BASE_ALLOW_CLEAR_PKGS = new String[]{
            "com.miui.securitycenter", "com.miui.touchassistant", "com.android.snapshot",
            "com.android.keyguard", "com.android.systemui", "com.xiaomi.mihomemanager",
            "com.xiaomi.gameboosterglobal"
    };

    /**
     * Mutable list seeded from the base array. customPkgsAllowCallClear extends it, and
     * addIfNotExists keeps it free of nulls and duplicates.
     */
    private static List<String> pkgsAllowCallClear = new ArrayList<>(Arrays.asList(RecentsReceiver.BASE_ALLOW_CLEAR_PKGS));
    /**
     * Adds packages depending on whether the build is international and which launcher flavor is
     * running. Repeated calls leave the list unchanged.
     */
    public static void customPkgsAllowCallClear() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            addIfNotExists("com.mi.globalminusscreen");
        } else {
            addIfNotExists("com.miui.personalassistant");
            addIfNotExists("com.miui.voiceassist");
        }

        if (BuildConfigUtils.isMiuiLauncher()) {
            addIfNotExists("com.miui.home");
        } else {
            addIfNotExists("com.mi.android.globallauncher");
        }
    }

    private static void addIfNotExists(String packageName) {
        if (packageName != null && !pkgsAllowCallClear.contains(packageName)) {
            pkgsAllowCallClear.add(packageName);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While in lock task mode the broadcast is ignored entirely, and mContext keeps its
        // previous value.
        if (ActivityManagerWrapper.getInstance().isInLockTaskMode()) {
            return;
        }

        mContext = context;
        if ("com.android.systemui.taskmanager.Clear".equals(intent.getAction())) {
            // A null or unknown sender fails the contains check, because the list never holds
            // null. The request is then only logged.
            String senderName = LauncherUtils.getSender(intent);
            Log.d("RecentsReceiver", "onReceive: senderName=" + senderName);
            if (pkgsAllowCallClear.contains(senderName)) {
                BaseLauncher baseLauncher = Application.getLauncher();
                // Overview counts as visible only if a launcher exists, has been resumed and is in
                // the OVERVIEW state.
                boolean overviewVisible = baseLauncher != null && baseLauncher.hasBeenResumed() && baseLauncher.isInState(LauncherState.OVERVIEW);
                if (overviewVisible) {
                    // In that case the toast flag, protected packages and clean type are all
                    // ignored, and the clean happens inside recents instead.
                    AsyncTaskExecutorHelper.getEventBus().post(new CleanInRecentsEvents());
                    return;
                }

                boolean showToast = intent.getBooleanExtra("show_toast", false);
                // A fresh list is built so the additions below never touch the intent's own list.
                // A missing extra yields an empty list.
                ArrayList<String> protectedPkgNames = new ArrayList<>();
                if (intent.getStringArrayListExtra("protected_pkgnames") != null) {
                    protectedPkgNames.addAll(intent.getStringArrayListExtra("protected_pkgnames"));
                }

                // When personal assistant is the sender, it always protects itself. The contains
                // check avoids adding it twice.
                if (TextUtils.equals(senderName, "com.miui.personalassistant")
                        && !protectedPkgNames.contains("com.miui.personalassistant")
                ) {
                    protectedPkgNames.add("com.miui.personalassistant");
                }

                // A missing clean_type defaults to -1. Since only 0 selects the game clean, that
                // falls through to the one-key clean.
                removeAllTask(showToast, protectedPkgNames, intent.getIntExtra("clean_type", -1));
            } else {
                Log.d("RecentsReceiver", senderName + " is not allow to call clear");
            }
        }
    }

    public void removeAllTask(boolean allow_toast, List<String> protectedPkgNames, int clean_type) {
        // Stays 0 and unused when no toast is requested, because the ring is only shown in that
        // case.
        long freeMemoryAtFirst = 0;
        if (allow_toast) {
            freeMemoryAtFirst = HardwareInfo.getFreeMemory() / 1024;
            Log.d("RecentsReceiver", "freeMemoryAtFirst:" + HardwareInfo.getFreeMemory());
        }

        // The task list is read on the calling thread, with the limit taken from ActivityManager's
        // static maximum via reflection, for the current user and an empty exclusion set.
        List<GroupedRecentTaskInfoCompat> taskInfos = ActivityManagerWrapper.getInstance().getRecentTasks(
                ReflectUtils.callStaticMethod(ActivityManager.class, Integer.TYPE, "getMaxRecentTasksStatic", null),
                StaticCommon.sUserHandleCurrentUserId, new ArraySet<>(), false
        );
        // The list is copied because the kill-config helpers append whitelisted packages to it,
        // which would otherwise change the caller's list.
        ArrayList<String> pkgNames = new ArrayList<>();
        if (protectedPkgNames != null) {
            pkgNames.addAll(protectedPkgNames);
        }

        // doClear only posts work to the background thread. So the tip below is posted to the UI
        // thread without waiting for the clear to finish; the second memory reading happens later,
        // after the tip's first animation.
        doClear(pkgNames, clean_type, taskInfos);
        if (allow_toast) {
            showCleanEndMsg(freeMemoryAtFirst);
        }
    }

    private void doClear(List<String> protectedPkgNames, int clean_type, List<GroupedRecentTaskInfoCompat> taskInfos) {
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> allTaskIds = new ArrayList<>();
                ArrayList<Integer> killTaskIds = new ArrayList<>();
                // On Android T and later, grouped split-screen entries are expanded into their
                // member tasks; earlier versions look only at each entry's main task.
                if (Utilities.atLeastAndroidT()) {
                    addKillConfigDataOnT(taskInfos, allTaskIds, killTaskIds, protectedPkgNames);
                } else {
                    addKillConfigDataOnS(taskInfos, allTaskIds, killTaskIds, protectedPkgNames);
                }

                // Type 0 selects the game clean. Any other value, including the default -1, marks
                // RecentsModel as doing a one-key clean before calling doOneKeyClean.
                if (clean_type == 0) {
                    ProcessManagerWrapper.doGameClean(allTaskIds, protectedPkgNames, killTaskIds);
                } else {
                    RecentsModel.getInstance(mContext).setOneKeyClean(true);
                    ProcessManagerWrapper.doOneKeyClean((List) allTaskIds, (List) protectedPkgNames, (List) killTaskIds);
                }
                Log.d("RecentsReceiver", "clear success");
            }
        });
    }

    /**
     * Every task id goes into allTaskIds. killTaskIds gets the ids of visible tasks, and of hidden
     * tasks whose package is already in protectedPkgNames. A visible task's base and top packages
     * are appended to protectedPkgNames during the loop. So a hidden task of the same package that
     * comes later in the list is also added to killTaskIds, but one that came earlier is not.
     */
    private void addKillConfigDataOnT(List<GroupedRecentTaskInfoCompat> taskInfos, ArrayList<Integer> allTaskIds, ArrayList<Integer> killTaskIds, List<String> protectedPkgNames) {
        for (GroupedRecentTaskInfoCompat splitTask : taskInfos) {
            // For a pair, visibility is judged from the main task info only.
            boolean isSplitTaskVisible = RecentsModel.getInstance(mContext).isTaskInfoVisible(splitTask.getMainTaskInfo());
            if (splitTask.hasMultipleTasks()) {
                allTaskIds.add(splitTask.getSecondTaskId());
                allTaskIds.add(splitTask.getPrimaryTaskId());
                if (isSplitTaskVisible) {
                    killTaskIds.add(splitTask.getSecondTaskId());
                    killTaskIds.add(splitTask.getPrimaryTaskId());
                    killTaskIds.add(splitTask.getMainTaskId());
                    // addAll does not check for duplicates, so a package can appear several times
                    // in the protected list.
                    protectedPkgNames.addAll(getWhiteList(splitTask.getSecondTaskInfo()));
                    protectedPkgNames.addAll(getWhiteList(splitTask.getPrimaryTaskInfo()));
                } else {
                    // For a hidden pair, a protected package on either side puts both of the
                    // pair's ids into killTaskIds.
                    if (protectedPkgNames.contains(splitTask.getPrimaryPackageName()) || protectedPkgNames.contains(splitTask.getSecondPackageName())) {
                        killTaskIds.add(splitTask.getPrimaryTaskId());
                        killTaskIds.add(splitTask.getSecondTaskId());
                    }
                }
            } else {
                allTaskIds.add(splitTask.getMainTaskId());
                if (isSplitTaskVisible) {
                    killTaskIds.add(splitTask.getMainTaskId());
                    protectedPkgNames.addAll(getWhiteList(splitTask.getMainTaskInfo()));
                } else if (protectedPkgNames.contains(splitTask.getMainPackageName())) {
                    killTaskIds.add(splitTask.getMainTaskId());
                }
            }
        }
    }

    /**
     * Before T, only the protected-package check is applied; visibility is not considered.
     */
    private void addKillConfigDataOnS(List<GroupedRecentTaskInfoCompat> taskInfos, ArrayList<Integer> allTaskIds, ArrayList<Integer> killTaskIds, List<String> protectedPkgNames) {
        for (GroupedRecentTaskInfoCompat splitTask : taskInfos) {
            allTaskIds.add(splitTask.getMainTaskId());
            if (protectedPkgNames.contains(splitTask.getMainPackageName())) {
                killTaskIds.add(splitTask.getMainTaskId());
            }
        }
    }

    /**
     * Returns the base activity's package, plus the top activity's package when it differs. For
     * example, base com.a with top com.b gives [com.a, com.b]; both com.a gives [com.a]; both
     * activities null gives an empty list.
     */
    private ArrayList<String> getWhiteList(TaskInfo taskInfo) {
        ArrayList<String> whiteList = new ArrayList<>();
        String basePackageName = taskInfo.baseActivity != null ? taskInfo.baseActivity.getPackageName() : null;
        if (basePackageName != null) {
            whiteList.add(basePackageName);
        }

        String topPackageName = taskInfo.topActivity != null ? taskInfo.topActivity.getPackageName() : null;
        if (topPackageName != null && (basePackageName == null || !TextUtils.equals(basePackageName, topPackageName))) {
            whiteList.add(topPackageName);
        }
        return whiteList;
    }
    private void showCleanEndMsg(long freeMemoryAtFirst) {
        UiThreadHelper.getHandler(mContext).post(new Runnable() {
            @Override
            public void run() {
                CircleProgressBar clearButton = new CircleProgressBar(mContext);
                clearButton.setDrawablesForLevels(new int[]{R.drawable.clean_tip_bg}, new int[]{R.drawable.clean_tip_fg}, null);
                // Max and progress use the same 1024 scaling as the free-memory reading. For
                // example, a total of 8,192,000 and a first free reading of 3000 give a max of
                // 8000 and a progress of 5000, the used amount.
                clearButton.setMax((int) (HardwareInfo.getTotalPhysicalMemory() / 1024));
                clearButton.setProgress((int) (HardwareInfo.getTotalPhysicalMemory() / 1024 - freeMemoryAtFirst));
                Log.d("RecentsReceiver", "totalPhysicalMemory:" + HardwareInfo.getTotalPhysicalMemory());

                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // -2 is WRAP_CONTENT for both width and height, so the window takes the ring's own
                // size.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        -2, -2, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        0, 1
                );
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Anchored bottom-center and lifted by the clean_toast_bottom_margin dimension.
                params.y = mContext.getResources().getDimensionPixelSize(R.dimen.clean_toast_bottom_margin);
                params.windowAnimations = R.style.Animation_CleanTip;
                // privateFlags is replaced via reflection with the value of
                // PRIVATE_FLAG_SHOW_FOR_ALL_USERS, so the overlay is shown for all users.
                ReflectUtils.setValue(params, "privateFlags", Integer.TYPE, ReflectUtils.getStaticFieldValue(WindowManager.LayoutParams.class, "PRIVATE_FLAG_SHOW_FOR_ALL_USERS", Integer.TYPE));
                windowManager.addView(clearButton, params);

                // Runs 250 ms after the view is added. The listeners reach the button, window
                // manager, first reading and context through this runnable.
                clearButton.postDelayed(new ClearTipRunnable(RecentsReceiver.this, freeMemoryAtFirst, clearButton, windowManager), 250);
            }
        });
    }

}
