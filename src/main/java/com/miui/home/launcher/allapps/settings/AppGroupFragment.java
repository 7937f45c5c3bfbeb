/*
 * Fragment for app-group settings: a switch turns app categories on or off, and below it sits the
 * group list handled by AppGroupHelper. Touch toggles only show or hide the list, and the state is
 * saved to AllAppsSettingHelper in onStop. The accessibility click saves it at once. Add and edit
 * start other activities for a result, and those results go to the helper. Reset resets
 * LauncherCategory, reloads the launcher and opens the home screen.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.allapps.category.AppCategoryAddActivity;
import com.miui.home.launcher.allapps.category.AppCategorySelectActivity;
import com.miui.home.launcher.common.ImmersiveUtils;
import com.miui.home.launcher.common.Utilities;

import miuix.appcompat.app.AlertDialog;
import miuix.flexible.view.HyperCellLayout;
import miuix.recyclerview.widget.RecyclerView;
import miuix.slidingwidget.widget.SlidingSwitch;

public class AppGroupFragment extends Fragment implements AppGroupAdapter.AppGroupListener {
    private RecyclerView mRecyclerView;
    private SlidingSwitch mSlidingSwitch;
    private FragmentActivity mActivity;
    private View mRootView;
    private AppGroupHelper mAppGroupHelper;
    private HyperCellLayout mAppGroupCell;
    private View mContainerView;
    private boolean mIsDrawerSetting = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Stays false when the fragment was created without arguments.
            mIsDrawerSetting = bundle.getBoolean("is_drawer_setting");
        }
        // Kept for the toolbar home button; null if the fragment had no activity at this point.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_app_group, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        mContainerView = mRootView.findViewById(R.id.container_app_group);
        ImmersiveUtils.avoidNavbarByPadding(mContainerView);
        mRecyclerView = mRootView.findViewById(R.id.rv_app_group);
        mRecyclerView.setSpringEnabled(false);
        mRootView.findViewById(R.id.reset_btn).setOnClickListener(view -> resetGroup());
        mAppGroupHelper = new AppGroupHelper(this);
        mAppGroupHelper.attachRecyclerView(mRecyclerView);
        mAppGroupCell = mRootView.findViewById(R.id.app_category_switch_container);
        mSlidingSwitch = mRootView.findViewById(R.id.switch_app_group);
        // Only changes visibility; the switch state is saved in onStop.
        mSlidingSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                mContainerView.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        boolean enabled = AllAppsSettingHelper.getInstance().isAppCategoryEnable();
        // Set before the ready check, so a disabled switch still shows the stored setting.
        mSlidingSwitch.setChecked(enabled);
        LauncherProvider provider = Application.getLauncherApplication().getLauncherProvider();
        // If the launcher provider is missing or not ready, the switch is disabled and the list
        // hidden, whatever the stored setting is.
        if(provider != null && provider.isReady()) {
            mSlidingSwitch.setEnabled(true);
            mContainerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        } else {
            mSlidingSwitch.setEnabled(false);
            mContainerView.setVisibility(View.GONE);
        }
        initAppGroupAccessibility();
    }

    private void initAppGroupAccessibility() {
        // When enabled, the whole cell is shown to accessibility services as one switch, with its
        // state taken from mSlidingSwitch.
        mAppGroupCell.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getResources().getString(R.string.category_group)
                        + "," + getResources().getString(R.string.category_group_summary));
                if (mSlidingSwitch.isEnabled()) {
                    info.setCheckable(true);
                    info.setChecked(mSlidingSwitch.isChecked());
                    info.setClickable(true);
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                    info.setClassName(Switch.class.getName());
                } else {
                    info.setEnabled(false);
                    info.setClickable(false);
                    info.setCheckable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    mSlidingSwitch.setChecked(!mSlidingSwitch.isChecked());
                    // Unlike a touch toggle, this path saves the new state at once; onStop then
                    // finds no difference and skips the write.
                    AllAppsSettingHelper.getInstance().setAppCategoryEnable(mSlidingSwitch.isChecked());
                    mAppGroupCell.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean enabled = AllAppsSettingHelper.getInstance().isAppCategoryEnable();
        // Writes only when the switch differs from the stored value; the null check covers a
        // fragment whose view was never created.
        boolean changed = mSlidingSwitch != null && mSlidingSwitch.isChecked() != enabled;
        if(changed) {
            AllAppsSettingHelper.getInstance().setAppCategoryEnable(mSlidingSwitch.isChecked());
        }
    }

    public void resetGroup(){
        // Returns without showing a dialog when Utilities.isContinuousClicks() is true.
        if (Utilities.isContinuousClicks()) {
            return;
        }
        new AlertDialog.Builder(getContext(), R.style.AlertDialog_Theme_MIUIX3_DayNight)
                .setTitle(R.string.reset_cate_tip_title)
                .setMessage(R.string.reset_cate_tip_content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    LauncherCategory.reset();
                    // The reload is skipped when no launcher instance exists.
                    if (Application.getLauncher() != null) {
                        Application.getLauncher().forceReload();
                    }
                    if (getActivity() != null) {
                        // Starts the home intent so the user lands on the home screen after the
                        // reset.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is only created in initView, so it is null if onCreateView never ran.
        if (mAppGroupHelper != null) {
            mAppGroupHelper.release();
        }
    }

    /**
     * Entry point used by the hosting activity; a result that arrives before the view exists is
     * dropped.
     */
    public void executeResult(int requestCode, int resultCode) {
        if (mAppGroupHelper != null) {
            mAppGroupHelper.executeResult(requestCode, resultCode);
        }
    }

    /** Results of this fragment's requests arrive here with their own codes (1 add, 2 edit). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        executeResult(requestCode, resultCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (mActivity != null) {
                // The toolbar up button acts as back; it is reported handled even when no activity
                // was kept.
                mActivity.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void editAppGroup(final int categoryId) {
        // Request code 2 marks an edit; AppGroupHelper.executeResult gets it along with the result
        // code.
        AppCategorySelectActivity.startActivityForResult(this, categoryId, 2);
    }

    @Override
    public void removeAppGroup(final int categoryId) {
        // Returns early when Utilities.isContinuousClicks() is true, so no removal is requested.
        if (Utilities.isContinuousClicks()) {
            return;
        }
        if (mAppGroupHelper != null) {
            mAppGroupHelper.removeAppGroup(categoryId);
        }
    }

    @Override
    public void addAppGroup() {
        // Request code 1 marks an add.
        AppCategoryAddActivity.startActivityForResult(this, 1);
    }
}
