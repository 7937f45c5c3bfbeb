/*
 * Base for model update tasks. init stores the model, app list, category list and UI executor. run
 * returns early until the model reports loaded, and otherwise hands off to the subclass's execute.
 * Subclasses report results through the bind helpers, and each of them posts a task to the UI
 * executor via scheduleCallbackTask. So the UI receives changes only on that executor, and only
 * while the same callbacks stay registered.
 */
package com.miui.home.model.api.modeltask;

import com.miui.home.data.IAppInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModelUpdateTask;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class BaseModelUpdateTask implements IModelUpdateTask {
    /**
     * Every bind helper posts through this executor; it is set only in init.
     */
    private Executor mUiExecutor;

    protected ILauncherModel mModel;
    protected IAllAppsList mAllAppsList;
    protected IAllCategoryList mAllCategoryList;

    /**
     * Must be called before run or any bind helper, since both read mModel and the executor
     * without null checks. The category list is kept for subclasses such as DatabaseUpdateTask.
     */
    @Override
    public void init(ILauncherModel model, IAllAppsList allAppsList,
                     IAllCategoryList allFolderInfo, Executor uiExecutor) {
        mModel = model;
        mAllAppsList = allAppsList;
        mAllCategoryList = allFolderInfo;
        mUiExecutor = uiExecutor;
    }

    @Override
    public void run() {
        // If the model is not loaded, the task returns without calling execute, and nothing here
        // queues it again.
        if (!mModel.isModelLoaded()) {
            return;
        }

        execute(mModel, mAllAppsList);
    }

    public final void scheduleCallbackTask(ILauncherModelCallbackTask task) {
        // Captures the callbacks registered at scheduling time. The posted lambda compares them by
        // identity with the ones registered when it runs, so a task queued before the callbacks
        // were swapped or cleared is dropped. Example: with A at post time and B at run time, the
        // task does not run.
        final Callbacks callbacks = mModel.getCallback();
        mUiExecutor.execute(() -> {
            Callbacks cb = mModel.getCallback();
            if (callbacks == cb && cb != null) {
                task.execute(callbacks);
            }
        });
    }

    /**
     * Subclass work, called from run only after the loaded check, with the same model and app list
     * that were given to init.
     */
    public abstract void execute(ILauncherModel launcherModel, IAllAppsList allAppsList);

    /**
     * Posts nothing for an empty list. finishBindingCallback runs on the UI executor right after
     * bindAppsUpdated, and never runs if the list is empty or the callbacks changed before the
     * task ran. The list is passed by reference, so later changes to it are what the callback
     * sees.
     */
    public void bindUpdatedApps(ArrayList<IAppInfo> updated, final Runnable finishBindingCallback) {
        if (!updated.isEmpty()) {
            scheduleCallbackTask(new ILauncherModelCallbackTask() {
                @Override
                public void execute(Callbacks callbacks) {
                    callbacks.bindAppsUpdated(updated);
                    finishBindingCallback.run();
                }
            });
        }
    }

    /**
     * Posts even when every list is empty; the callbacks take the removed apps first.
     */
    public void bindAppsChanged(List<IAppInfo> removed, List<IAppInfo> added, List<IAppInfo> updated) {
        scheduleCallbackTask((callbacks) -> callbacks.bindAppsChanged(removed, added, updated));
    }

    public void bindAppWidgetRemoved(ArrayList<ILauncherAppWidgetInfo> widgetsToBeDeleted) {
        if (!widgetsToBeDeleted.isEmpty()) {
            scheduleCallbackTask(new ILauncherModelCallbackTask() {
                @Override
                public void execute(Callbacks callbacks) {
                    callbacks.bindAppWidgetRemoved(widgetsToBeDeleted);
                }
            });
        }
    }

    public void bindAppWidgetUpdated(final ArrayList<ILauncherAppWidgetInfo> appWidgetInfos) {
        if (!appWidgetInfos.isEmpty()) {
            scheduleCallbackTask(new ILauncherModelCallbackTask() {
                @Override
                public void execute(Callbacks callbacks) {
                    callbacks.bindAppWidgetUpdated(appWidgetInfos);
                }
            });
        }
    }

    /**
     * The task is posted only for a non-empty list, but r runs at once on the calling thread. It
     * runs before the UI callback has necessarily run, and even if that task is later dropped.
     */
    public void bindMamlWidgetRemoved(List<IMaMlWidgetInfo> forDelete, Runnable r) {
        if (!forDelete.isEmpty()) {
            scheduleCallbackTask((callbacks) -> callbacks.bindMamlWidgetRemoved(forDelete));
            r.run();
        }
    }

    /**
     * Posted on every call, with no check on packageName or magicId.
     */
    public void bindMamlWidgetUpdate(String packageName, int magicId) {
        scheduleCallbackTask((callbacks) -> callbacks.bindMamlWidgetUpdate(packageName, magicId));
    }

    /**
     * The category and screen helpers below carry no list, so each posts on every call; repeated
     * calls queue repeated callbacks.
     */
    public void bindCategoryAdded() {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindCategoryAdded();
            }
        });
    }

    public void bindCategoryRemoved() {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindCategoryRemoved();
            }
        });
    }

    public void bindCategoryUpdate(int category) {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindCategoryUpdate(category);
            }
        });
    }

    public void bindCategoryOrderUpdate() {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindCategoryOrderUpdate();
            }
        });
    }

    public void bindCategoryNameUpdate() {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindCategoryNameUpdate();
            }
        });
    }

    public void bindScreenAdded(long screenId, int screenType, int order) {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindScreenAdded(screenId, screenType, order);
            }
        });
    }

    public void bindScreenRemoved(long screenId) {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindScreenRemoved(screenId);
            }
        });
    }

    public void bindScreenTrim() {
        scheduleCallbackTask(new ILauncherModelCallbackTask() {
            @Override
            public void execute(Callbacks callbacks) {
                callbacks.bindScreenTrim();
            }
        });
    }

    /**
     * Single-method callback shape that the anonymous classes and lambdas above all implement;
     * being private, only this class schedules such tasks.
     */
    private interface ILauncherModelCallbackTask {
        void execute(Callbacks callbacks);
    }
}
