package com.android.systemui.shared.recents.system;

import com.android.systemui.shared.recents.model.Task;

/** Reads task snapshots in the form of the running platform version. */
public class TaskSnapshotManager {
    /** Snapshots may come from disk (full resolution is not required). */
    public static final boolean SUPPORT_SNAPSHOTS_FROM_DISK = false;

    public static ITaskSnapshot createTaskSnapshotCompatWithTaskKey(Task.TaskKey taskKey) {
        return new TaskSnapshotCompatVS(TaskSnapshotCompatVS.getTaskSnapshot(taskKey.id));
    }
}
