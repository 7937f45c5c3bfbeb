/*
 * Base for tasks that change the launcher model and push the result to the UI. init stores the
 * model, app list, category list and UI executor; run calls execute only once the model reports
 * loaded, and otherwise drops the task. The bind helpers wrap one callback call each in a
 * CallbackTask and route it through scheduleCallbackTask, which runs it on the UI executor only if
 * the same non-null callbacks object is still registered. List arguments are copied inside the
 * posted task, so the copy is taken on the UI thread when the task runs, not when it is scheduled.
 */
package com.miui.home.launcher.model;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class BaseModelUpdateTask implements LauncherModel.ModelUpdateTask {
    /**
     * Package-private so subclasses such as DatabaseUpdateTask can pass them to their own steps.
     */
    LauncherModel mModel;
    AllAppsList mAllAppsList;
    AllCategoryList mAllCategoryList;
    private Executor mUiExecutor;

    public BaseModelUpdateTask() {
        super();
    }

    @Override
    public void init(LauncherModel model, AllAppsList dataList, AllCategoryList categoryList, Executor uiExecutor) {
        mModel = model;
        mAllAppsList = dataList;
        mAllCategoryList = categoryList;
        mUiExecutor = uiExecutor;
    }

    public void run() {
        if (!mModel.isModelLoaded()) {
            return;
        }
        execute(mModel, mAllAppsList);
    }

    public abstract void execute(LauncherModel model, AllAppsList dataList);

    /**
     * Callbacks are captured at schedule time and compared by identity on the UI thread; if they
     * were replaced or cleared in between, the task is skipped instead of reaching a different or
     * missing receiver.
     */
    public final void scheduleCallbackTask(LauncherModel.CallbackTask task) {
        final LauncherModel.Callbacks oldCallbacks = mModel.getCallback();
        mUiExecutor.execute(() -> {
            LauncherModel.Callbacks cb = mModel.getCallback();
            if (oldCallbacks == cb && cb != null) {
                task.execute(oldCallbacks);
            }
        });
    }

    public void bindUpdatedApps(ArrayList<AppInfo> apps) {
        // An empty list schedules nothing, so the UI gets no call for a no-op update.
        if (!apps.isEmpty()) {
            scheduleCallbackTask(new LauncherModel.CallbackTask() {
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindAppsUpdated(new ArrayList<>(apps));
                }
            });
        }
    }

    public void bindAppWidgetRemoved(ArrayList<LauncherAppWidgetInfo> removedWidgets) {
        if (!removedWidgets.isEmpty()) {
            scheduleCallbackTask(new LauncherModel.CallbackTask() {
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindAppWidgetRemoved(new ArrayList<>(removedWidgets));
                }
            });
        }
    }

    public void bindAppWidgetUpdated(ArrayList<LauncherAppWidgetInfo> updated) {
        if (!updated.isEmpty()) {
            scheduleCallbackTask(new LauncherModel.CallbackTask() {
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindAppWidgetUpdated(new ArrayList<>(updated));
                }
            });
        }
    }

    /**
     * Same empty-list guard as the other list helpers, written as a lambda since CallbackTask is
     * used here as a single-method type.
     */
    public void bindMamlWidgetRemoved(final List<MaMlWidgetInfo> widgets) {
        if (!widgets.isEmpty()) {
            scheduleCallbackTask(callbacks -> callbacks.bindMamlWidgetRemoved(new ArrayList<>(widgets)));
        }
    }

    /**
     * No guard here: a call is always scheduled, subject only to the callbacks check.
     */
    public void bindMamlWidgetUpdate(String mamlResource, int appWidgetId) {
        scheduleCallbackTask(callbacks -> callbacks.bindMamlWidgetUpdate(mamlResource, appWidgetId));
    }

    /**
     * The category helpers pass no data beyond the id in bindCategoryUpdate.
     */
    public void bindCategoryAdded() {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindCategoryAdded();
            }
        });
    }

    public void bindCategoryRemoved() {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindCategoryRemoved();
            }
        });
    }

    public void bindCategoryUpdate(final int categoryId) {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindCategoryUpdate(categoryId);
            }
        });
    }

    public void bindCategoryOrderUpdate() {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindCategoryOrderUpdate();
            }
        });
    }

    public void bindCategoryNameUpdate() {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindCategoryNameUpdate();
            }
        });
    }

    /**
     * Unlike the single-list helpers there is no empty check; all three lists are copied when the
     * task runs, even if some are empty.
     */
    public void bindAppsChanged(final List<AppInfo> removesAppList, final List<AppInfo> added, final List<AppInfo> modified) {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindAppsChanged(new ArrayList<>(removesAppList), new ArrayList<>(added), new ArrayList<>(modified));
            }
        });
    }

    /**
     * All values are primitives captured at call time, so nothing needs copying.
     */
    public void bindScreenAdded(final long screen, final int type, final int index) {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindScreenAdded(screen, type, index);
            }
        });
    }

    public void bindScreenRemoved(final long screen) {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindScreenRemoved(screen);
            }
        });
    }

    /**
     * No empty check, unlike bindAppWidgetRemoved; an empty list still reaches the callbacks.
     */
    public void bindShortcutsRemoved(final ArrayList<ShortcutInfo> removedShortcuts) {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindShortcutsRemoved(new ArrayList<>(removedShortcuts));
            }
        });
    }

    /**
     * Carries no data and is scheduled unconditionally, like the screen helpers above.
     */
    public void bindScreenTrim() {
        scheduleCallbackTask(new LauncherModel.CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindScreenTrim();
            }
        });
    }
}
