/*
 * Lets the user search apps and toggle which ones belong to the category being edited, then save
 * or cancel. onCreate builds the list model and adapter with an empty item filter and registers
 * for EventBus messages. onViewCreated wires the recycler and the two buttons. updateCategory
 * turns the edit fragment's selected apps into the item filter, and setSearchResult applies the
 * search order on top of it. Save passes any additions and removals to the edit fragment, and both
 * buttons leave through the apps view back handling. Messages about colour settings, screen cells
 * and screen size keep button colours, the span count and the view pool sizes current.
 */
package com.miui.home.launcher.allapps.search;

import android.content.ComponentName;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.ScreenCellsChanged;
import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.SearchUiResultView;
import com.miui.home.launcher.allapps.category.AppCategorySelectAdapter;
import com.miui.home.launcher.allapps.category.AppCategorySelectAdapterList;
import com.miui.home.launcher.allapps.category.AppCategorySelectFragment;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.launcher.view.SpringRelativeLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCategorySelectSearchFragment extends Fragment implements SearchUiResultView, OnGridConfigChangeListener {

    private BaseLauncher mLauncher;
    private RecyclerView mRecyclerView;

    private AppCategorySelectAdapterList mAppsList;
    private AppCategorySelectAdapter mAdapter;

    private AppCategorySelectFragment mEditFragment;

    private TypefaceIconView mSaveButton;
    private TypefaceIconView mBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncher = (BaseLauncher) getActivity();
        // The listener is added on each onCreate and points back to this fragment's
        // onGridConfigChanged.
        mLauncher.addOnGridConfigChangeListener(this::onGridConfigChanged);
        mAppsList = new AppCategorySelectAdapterList(getContext(), mLauncher.getAllAppsStore(), true);
        mAdapter = new AppCategorySelectAdapter(getContext(), mAppsList,
                DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
        mAdapter.setAnimEnable(true);
        mAppsList.setAdapter(mAdapter);
        // The filter starts from an empty matcher until updateCategory sets a real one.
        mAppsList.updateItemFilter(ItemInfoMatcher.ofEmpty());
        // EventBus rejects a second registration of the same subscriber, so the check comes first.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    public void updateCategory() {
        initEditFragment();
        // If no edit fragment is found, the filter is built from an empty set.
        Collection<AppInfo> apps = mEditFragment != null ? mEditFragment.getSelectedApps() : Collections.emptyList();
        HashSet<ComponentKey> filter = new HashSet<>();
        for (AppInfo info : apps) {
            filter.add(info.toComponentKey());
        }
        mAppsList.updateItemFilter(ItemInfoMatcher.ofComponentKeys(filter));
    }

    private void initEditFragment() {
        // The lookup runs only until a fragment is found; after that the cached reference is
        // reused.
        if (mEditFragment == null) {
            FragmentManager manager = mLauncher.getSupportFragmentManager();
            mEditFragment = (AppCategorySelectFragment) manager.findFragmentById(R.id.app_category_edit_fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_category_select, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SpringRelativeLayout container = view.findViewById(R.id.spring_container);
        container.addSpringView(R.id.apps_list_view);
        mRecyclerView = view.findViewById(R.id.apps_list_view);
        mRecyclerView.setEdgeEffectFactory(container.createEdgeEffectFactory());
        LinearLayoutManager layoutManager = mAdapter.getLayoutManager();
        // With reverse layout, position 0 is drawn at the bottom of the list.
        layoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        mBackButton = view.findViewById(R.id.btn_cancel);
        mSaveButton = view.findViewById(R.id.btn_ok);
        mBackButton.setOnClickListener(v -> back());
        mSaveButton.setOnClickListener(v -> save());

        // Both calls need the buttons and recycler found above, so they must run last.
        updateUIColorMode();
        updatePoolSize();
    }

    private void save() {
        List<AppInfo> addApps = mAdapter.getAddApps();
        List<AppInfo> removeApps = mAdapter.getRemoveApps();
        // checkList runs only when something changed. back() runs either way, so saving with no
        // changes just closes the picker.
        if (!addApps.isEmpty() || !removeApps.isEmpty()) {
            mEditFragment.checkList(addApps, removeApps);
        }
        back();
    }
    private void back() {
        mLauncher.getAppsView().onBackPressed();
    }

    @Override
    public void setSearchResult(String key, ArrayList<ComponentKey> list) {
        // A null list, meaning an empty query, hides Save; any list, even an empty one, shows it.
        if (list == null) {
            mSaveButton.setVisibility(View.GONE);
        } else {
            mSaveButton.setVisibility(View.VISIBLE);
        }
        mAppsList.setOrderedFilter(list);
    }

    @Override
    public ShortcutIcon getShowingShortcutIcon(ComponentName component, int screenId) {
        // the category picker exposes no shortcut icons
        return null;
    }

    @Override
    public RecyclerView getActiveRecyclerView() {
        return mRecyclerView;
    }

    public void resetView() {
        // The reset runs only when a filter is set; it clears the ordered filter and hides Save
        // through the null path.
        if (mAppsList.hasFilter()) {
            setSearchResult(null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        // Only the colour mode and background alpha keys matter here; other setting changes are
        // ignored.
        if (TextUtils.equals(message.getKey(), "color_mode") || TextUtils.equals(message.getKey(), "background_alpha")) {
            if (mAdapter != null) {
                mAdapter.setColorMode(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
            }
            updateUIColorMode();
        }
    }

    private void updateUIColorMode() {
        // One colour list, built from the colour mode and background alpha, is used for both
        // buttons.
        ColorStateList colorStateList = DeviceConfig.getAllAppsColorMode().getAppSelectInputTextColor(getContext(), DeviceConfig.getAllAppsBackgroundAlpha());
        mBackButton.setTextColor(colorStateList);
        mSaveButton.setTextColor(colorStateList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenCellsChanged message) {
        updatePoolSize();
        refreshSpanCount();
    }

    private void refreshSpanCount() {
        mAdapter.refreshSpanCount();
        // The list is rebuilt after the span count changes, so rows follow the new column count.
        mAppsList.onAppsUpdated(1, Collections.emptyList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenSizeChanged event) {
        refreshSpanCount();
    }

    private void updatePoolSize() {
        // Grid or screen messages can arrive before the view exists, while the recycler is still
        // null.
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.RecycledViewPool recycledViewPool = mRecyclerView.getRecycledViewPool();
        // The pool for view type 1 holds one screen of cells. For example, 6 rows by 4 columns
        // keeps 24 views, and types 2 and 3 keep one view each.
        recycledViewPool.setMaxRecycledViews(1,
                DeviceConfigs.getCellCountY() * DeviceConfig.getCellCountXDrawerMode());
        recycledViewPool.setMaxRecycledViews(2, 1);
        recycledViewPool.setMaxRecycledViews(3, 1);
    }

    @Override
    public void onGridConfigChanged() {
        refreshSpanCount();
    }
}
