/*
 * Backs the settings screen where app groups are listed, reordered and deleted. On construction it
 * takes the shared app store from the hosting launcher activity or the running launcher, else
 * makes a new one, and starts a loader task when no store was found or its last language differs
 * from the current one. The loader reports back through bindAllApplications. attachRecyclerView
 * must run before the list works; it wires layout, dragging, card decoration and the first list
 * fill. Deletions and returned results enqueue model tasks that end in an UpdateCategoryTask,
 * which refreshes the list. release must be called when the screen goes away.
 */
package com.miui.home.launcher.allapps.settings;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.model.AllAppsLoaderTask;
import com.miui.home.launcher.model.CategoryRemoveTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import miuix.appcompat.app.AlertDialog;
import miuix.recyclerview.card.CardItemDecoration;

public class AppGroupHelper implements AllAppsLoaderTask.LoaderCallback {
    private final AppGroupFragment mFragment;
    private final FragmentActivity mFragmentActivity;
    private AllAppsStore mAllAppsStore;
    private AllAppsLoaderTask mLoaderTask;
    private RecyclerView mRecyclerView;
    private AppGroupAdapter mAdapter;
    private AppGroupDataUtil mAppGroupDataUtil;

    public AppGroupHelper(AppGroupFragment fragment) {
        mFragment = fragment;
        mFragmentActivity = mFragment.getActivity();
        initData();
    }

    /**
     * The store source is chosen in order: the hosting activity if it is the launcher, then the
     * running launcher, then a fresh empty store. A reload is needed when the store is new or was
     * filled under another language, and the loader fills it later through bindAllApplications.
     * The data util and adapter are built in every case and share this store, so the list can show
     * before loading finishes.
     */
    public void initData() {
        if (mFragmentActivity instanceof Launcher) {
            mAllAppsStore = ((Launcher) mFragmentActivity).getAllAppsStore();
        } else if (Application.getLauncher() != null) {
            mAllAppsStore = Application.getLauncher().getAllAppsStore();
        }

        if (mAllAppsStore == null ||
                !TextUtils.equals(mAllAppsStore.getLastLanguage(), Locale.getDefault().getLanguage())) {
            if (mAllAppsStore == null) {
                mAllAppsStore = new AllAppsStore();
            } else {
                mAllAppsStore.setLastLanguage(Locale.getDefault().getLanguage());
            }

            mLoaderTask = new AllAppsLoaderTask(mFragmentActivity,
                    null, this, LauncherModeController.DRAWER);
            Application.getLauncherApplication().getModel().enqueueModelUpdateTask(mLoaderTask);
        }

        mAppGroupDataUtil = new AppGroupDataUtil(mAllAppsStore);
        mAdapter = new AppGroupAdapter(mFragmentActivity, mAppGroupDataUtil, mFragment);
        mAppGroupDataUtil.setAdapter(mAdapter);
    }

    /**
     * A null view is ignored and leaves mRecyclerView unset, which executeResult depends on. The
     * same callback object drives both drag handling and the card decoration. The list is filled
     * only after the data util holds the view.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        mRecyclerView = recyclerView;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mFragmentActivity));
        mRecyclerView.setAdapter(mAdapter);

        AppGroupTouchCallback itemTouchHelperCallback = new AppGroupTouchCallback(mAppGroupDataUtil);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        CardItemDecoration cardItemDecoration =
                new CardItemDecoration(mFragmentActivity, itemTouchHelperCallback);
        mRecyclerView.addItemDecoration(cardItemDecoration);

        mAppGroupDataUtil.setRecyclerView(mRecyclerView);
        mAppGroupDataUtil.updateCategoryList();
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        mAllAppsStore.setApps(apps);
    }

    /**
     * Nothing changes until the positive button is pressed. The apps of that group are read from
     * the store at that moment and passed with the index to the remove task. The list refresh task
     * is enqueued right after it, and animation is switched on before both.
     */
    public void removeAppGroup(int index) {
        new AlertDialog.Builder(mFragmentActivity, R.style.AlertDialog_Theme_MIUIX3_DayNight)
                .setTitle(R.string.delete_category_dialog_title)
                .setMessage(R.string.delete_category_dialog_content)
                .setPositiveButton(R.string.delete,
                        (dialog, which) -> {
                            mAdapter.setAnimEnable(true);
                            // Enqueued before the refresh task so the removal is already in the
                            // model queue when the list is rebuilt.
                            Application.getLauncherApplication().getModel().enqueueModelUpdateTask(
                                    new CategoryRemoveTask(index, mAllAppsStore.getApps(index)));
                            Application.getLauncherApplication().getModel().
                                    enqueueModelUpdateTask(new UpdateCategoryTask());
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Stops a loader that is still pending or running so it cannot call back into this helper
     * after teardown, then lets the data util release its own resources.
     */
    public void release() {
        if (mLoaderTask != null) {
            mLoaderTask.stopLocked();
            mLoaderTask = null;
        }
        mAppGroupDataUtil.onDestroy();
    }

    /**
     * Only results with RESULT_OK and request code 1 or 2 trigger a refresh; any other pair is
     * ignored. Code 1 also scrolls back to the top, which assumes attachRecyclerView has already
     * set the view.
     */
    public void executeResult(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK && (requestCode == 1
                || requestCode == 2)) {
            mAdapter.setAnimEnable(true);
            Application.getLauncherApplication().getModel().enqueueModelUpdateTask(new UpdateCategoryTask());

            if (requestCode == 1) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * A model task that does nothing on the model side. The launcher model calls init before run;
     * init keeps the executor, and run posts the list refresh through it. Calling run before init
     * would fail on the null executor.
     */
    public class UpdateCategoryTask implements LauncherModel.ModelUpdateTask {
        private Executor mUiExecutor;
        private Runnable mUpdateCategoryRunnable = () -> mAppGroupDataUtil.updateCategoryList();

        @Override
        public void init(LauncherModel launcherModel, AllAppsList all, AllCategoryList allCategoryList, Executor uiExecutor) {
            mUiExecutor = uiExecutor;
        }

        @Override
        public void run() {
            mUiExecutor.execute(mUpdateCategoryRunnable);
        }
    }
}
