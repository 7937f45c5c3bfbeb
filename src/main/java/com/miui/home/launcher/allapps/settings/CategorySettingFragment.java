/*
 * Hosts the app-drawer category settings screen: a switch that turns category grouping on or off,
 * a reorderable list of categories and a reset button. onCreate takes the AllAppsStore from a
 * hosting BaseLauncher or the running launcher. If neither exists, it builds a new store and
 * queues an all-apps loader task, whose bindAllApplications callback fills that store. The store
 * feeds a CategoryOrderAdapterList, which drives a CategoryOrderAdapter; the adapter calls back
 * into addCategory, editCategory and removeCategory. Changes from the add and select screens, or
 * from removal, are applied by queuing model tasks that include UpdateCategoryTask, which
 * refreshes the list on the model's UI executor. The switch value is saved to AllAppsSettingHelper
 * only in onStop.
 */
package com.miui.home.launcher.allapps.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.home.app.R;
import com.miui.home.launcher.AccessibilityAdaptHelper;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.category.AppCategoryAddActivity;
import com.miui.home.launcher.allapps.category.AppCategorySelectActivity;
import com.miui.home.launcher.model.CategoryRemoveTask;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.IModelUpdateTask;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import miuix.appcompat.app.AlertDialog;
import miuix.recyclerview.widget.RecyclerView;
import miuix.slidingwidget.widget.SlidingButton;

public class CategorySettingFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IAllAppsLoaderTask.LoaderCallback, CategoryOrderAdapter.CategoryListener {

    private SlidingButton mCategorySwitch;
    private LinearLayout mCategorySwitchContainer;
    private View mCategoryContainer;
    private RecyclerView mRecyclerView;

    /**
     * Set only when onCreate found no launcher and started its own loader; onDestroy stops it and
     * sets it back to null.
     */
    private IAllAppsLoaderTask mLoaderTask;
    /**
     * Shared with mCategoryList and read by removeCategory to collect the apps of the category
     * being deleted.
     */
    private AllAppsStore mAllAppsStore;

    private CategoryOrderAdapterList mCategoryList;
    private CategoryOrderAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.manager_group_settings);
        }

        // The store is taken from the hosting BaseLauncher first, then from the running launcher;
        // only when neither exists is a new store built and loaded by this fragment.
        if (getActivity() instanceof BaseLauncher) {
            mAllAppsStore = ((BaseLauncher) getActivity()).getAllAppsStore();
        } else if (Application.getLauncher() != null) {
            mAllAppsStore = Application.getLauncher().getAllAppsStore();
        } else {
            mAllAppsStore = new AllAppsStore();

            mLoaderTask = IModel.Companion.getInstance().newAllAppsLoaderTask(getContext(), this, LauncherModeController.DRAWER);
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(mLoaderTask);
        }
        // The list and adapter refer to each other: the list is built first, the adapter takes it,
        // and the list is given the adapter before the first updateCategoryList call.
        mCategoryList = new CategoryOrderAdapterList(mAllAppsStore);
        mAdapter = new CategoryOrderAdapter(getActivity(), mCategoryList, this);
        mCategoryList.setAdapter(mAdapter);
        mCategoryList.updateCategoryList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategorySwitchContainer = view.findViewById(R.id.app_category_switch_container);
        // mCategorySwitch is assigned just below; the lambda reads the field only when the row is
        // clicked, so tapping the row flips the switch, which then fires onCheckedChanged.
        mCategorySwitchContainer.setOnClickListener(v -> mCategorySwitch.setChecked(!mCategorySwitch.isChecked()));

        mCategorySwitch = view.findViewById(R.id.app_category_enable_sliding_button);
        // The listener is attached after this setChecked, so the initial value does not fire
        // onCheckedChanged; that is why the container visibility is set by hand next.
        mCategorySwitch.setChecked(AllAppsSettingHelper.getInstance().isAppCategoryEnable());
        mCategorySwitch.setOnCheckedChangeListener(this);


        mCategoryContainer = view.findViewById(R.id.category_list_container);
        mCategoryContainer.setVisibility(mCategorySwitch.isChecked() ? View.VISIBLE : View.GONE);
        DeviceConfigs.adapterViewPaddingBottomInTarget35(mCategoryContainer);
        mRecyclerView = view.findViewById(R.id.apps_category_list);
        Application.getLauncherApplication();
        ILauncherProvider launcherProvider = IModel.Companion.getInstance().getLauncherProvider();

        View resetBtn = view.findViewById(R.id.reset_btn);
        // The list, reset button and switch are active only when a launcher provider exists and
        // reports ready. setClickable(false) runs after the earlier setOnClickListener, which
        // would otherwise leave the row clickable.
        if (launcherProvider != null && launcherProvider.isReady()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter.attachToRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setSpringEnabled(false);
            resetBtn.setVisibility(View.VISIBLE);
            resetBtn.setOnClickListener(this);
            mCategorySwitch.setEnabled(true);
            mCategorySwitchContainer.setClickable(true);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            resetBtn.setVisibility(View.GONE);
            mCategorySwitch.setEnabled(false);
            mCategorySwitchContainer.setClickable(false);
        }
        AccessibilityAdaptHelper.setSwitchItemViewAccessibility(mCategorySwitchContainer, getString(R.string.category_group), mCategorySwitch);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The preference is written once, when the screen stops rather than on every toggle, and
        // only if it differs from the stored value.
        if (mCategorySwitch.isChecked() != AllAppsSettingHelper.getInstance().isAppCategoryEnable()) {
            AllAppsSettingHelper.getInstance().setAppCategoryEnable(mCategorySwitch.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCategoryContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The reset button is the only view that registers this fragment as its click listener, so
        // every click here asks for a confirmed reset.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.reset_cate_tip_title)
                .setMessage(R.string.reset_cate_tip_content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // After confirmation, the category data is reset, any running launcher is
                    // reloaded, and a home intent with CLEAR_TOP is started to go back to the home
                    // screen.
                    IModel.Companion.getInstance().getLauncherCategory().reset();
                    if (Application.getLauncher() != null) {
                        Application.getLauncher().forceReload();
                    }
                    if (getActivity() != null) {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(homeIntent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a loader started by this fragment is stopped; mCategoryList is released in every
        // case.
        if (mLoaderTask != null) {
            mLoaderTask.stopLocked();
            mLoaderTask = null;
        }
        mCategoryList.onDestroy();
    }


    @Override
    public void addCategory() {
        // request code 1: add category
        AppCategoryAddActivity.startActivityForResult(this, 1);
    }

    @Override
    public void editCategory(int position) {
        // request code 2: edit category
        AppCategorySelectActivity.startActivityForResult(this, position, 2);
        // The list is refreshed right away, while changes made on the select screen arrive later
        // through onActivityResult.
        mCategoryList.updateCategoryList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 (add) and 2 (edit) take the same path when the result is OK: item
        // animation is enabled and an UpdateCategoryTask is queued on the model.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            mAdapter.setAnimEnable(true);
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new UpdateCategoryTask());
            //Auto scroll to top when create category
            if (requestCode == 1) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void removeCategory(int position) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.delete_category_dialog_title)
                .setMessage(R.string.delete_category_dialog_content)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    mAdapter.setAnimEnable(true);
                    // The apps are read from mAllAppsStore by the same position when the user
                    // confirms. The removal task is queued first and the list refresh second.
                    IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryRemoveTask(position, mAllAppsStore.getApps(position)));
                    IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new UpdateCategoryTask());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }


    /**
     * Model task that only moves a list refresh onto the executor given to init. As an inner
     * class, it reaches the fragment's mCategoryList. init must run before run, because
     * mUiExecutor stays null until then.
     */
    class UpdateCategoryTask implements IModelUpdateTask{

        private Executor mUiExecutor;
        private Runnable mUpdateCategoryRunnable = () -> {
            mCategoryList.updateCategoryList();
        };

        @Override
        public void init(ILauncherModel model, IAllAppsList allAppsList, IAllCategoryList allCategoryList, Executor uiExecutor) {
            mUiExecutor = uiExecutor;
        }

        @Override
        public void run() {
            mUiExecutor.execute(mUpdateCategoryRunnable);
        }
    }


    @Override
    public void bindAllApplications(ArrayList<IAppInfo> apps) {
        // Callback from the loader task started in onCreate: StreamUtils converts the IAppInfo
        // list before it goes into mAllAppsStore.
        List list = StreamUtils.covertToInfo(apps);
        mAllAppsStore.setApps(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as Back, and the event is consumed even when no activity is
        // attached.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
