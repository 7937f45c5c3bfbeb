package com.miui.home.recents.util;

import android.content.Context;
import android.os.Handler;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.LauncherStateManager;

/**
 * The state of choosing two apps for split screen in recents: the first task and the side it
 * goes to, then the second task.
 */
public class SplitSelectStateController {
    private final Context mContext;
    private final Handler mHandler;
    private final LauncherStateManager mStateManager;
    private Task mInitialTask;
    private int mInitialStagePosition = -1;
    private Task mSecondTask;

    public SplitSelectStateController(Context context, Handler handler, LauncherStateManager stateManager) {
        mContext = context;
        mHandler = handler;
        mStateManager = stateManager;
    }

    /** The first app is chosen: it is kept as the system's first split task too. */
    public void setInitialTaskSelect(Task task, int stagePosition) {
        mInitialTask = task;
        mInitialStagePosition = stagePosition;
        mSecondTask = null;
        ActivityManagerWrapper.getInstance().setFirstSplitScreenTask(task);
    }

    public void setSecondTask(Task task) {
        mSecondTask = task;
    }

    public Task getInitialTask() {
        return mInitialTask;
    }

    public Task getSecondTask() {
        return mSecondTask;
    }

    public int getInitialStagePosition() {
        return mInitialStagePosition;
    }

    public String getInitialTaskPackageName() {
        return mInitialTask != null ? mInitialTask.getBasePackageName() : null;
    }

    public int getInitialTaskUserId() {
        return mInitialTask != null && mInitialTask.key != null ? mInitialTask.key.userId : -1;
    }

    public boolean isBothSplitAppsConfirmed() {
        return mInitialTask != null && mSecondTask != null;
    }

    public void resetState() {
        mInitialTask = null;
        mSecondTask = null;
        mInitialStagePosition = -1;
    }
}
