/*
 * Horizontal card listing workspace transition effects. prepareToShow builds the list from two
 * string arrays and selects the saved type. Clicks swap the current type in the adapter and the
 * launcher and usually scroll the workspace, while saveLastSwitch persists and applies the effect
 * once the type has changed. The label-to-type map is shared by the adapter, the click handler and
 * the name lookup, so prepareToShow must run before the others do useful work.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.widget.device.TransitionEffectSwitchAdapter;
import com.miui.launcher.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransitionEffectSwitcherView extends LinearLayout implements TransitionEffectSwitchAdapter.ItemClickListener {
    private final Resources mResources;
    private TransitionEffectSwitchAdapter mAdapter;
    private Context mContext;
    private final Map<String, Integer> mTransTypeMap = new LinkedHashMap<>();
    private final Launcher mLauncher;
    private float mCameraDistanceCache = 0;

    public TransitionEffectSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = context.getResources();
        mLauncher = Application.getLauncher();
        setClipToPadding(true);
    }

    /**
     * Looks up child views by id, so it must run after the layout is inflated; the adapter is
     * created before initCacheType, which otherwise returns early.
     */
    public void prepareToShow() {
        View container = findViewById(R.id.transition_effect_switch_container);
        container.setBackground(mResources.getDrawable(DeviceConfig.isDarkMode() ? R.drawable.card_background_bg_dark : R.drawable.card_background_bg_light));

        RecyclerView recyclerView = findViewById(R.id.transition_effect_switch_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new TransitionEffectSwitchAdapter(mContext);
        mAdapter.setData(getData());
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);

        initCacheType();
    }

    private void initCacheType() {
        if (mAdapter == null) {
            return;
        }
        // The type is stored as a string and defaults to "1"; a non-numeric stored value makes
        // parseInt throw, and a negative one leaves the adapter selection untouched.
        int cacheType = Integer.parseInt(PreferenceUtils.getString(mLauncher, "pref_key_transformation_type", String.valueOf(1)));
        if (cacheType > -1) {
            mAdapter.setCurType(cacheType);
            mAdapter.notifyDataSetChanged();
        }
    }

    private Map<String, Integer> getData() {
        mTransTypeMap.clear();
        String[] entriesValue = mResources.getStringArray(R.array.transformation_entries);
        String[] oldValue = mResources.getStringArray(R.array.transformation_values);
        // Labels and values are paired by index, so the values array must be at least as long as
        // the labels; a repeated label keeps the last value, and insertion order keeps list
        // positions aligned with the indices notifyAdapter computes.
        for (int i = 0; i < entriesValue.length; i++) {
            mTransTypeMap.put(entriesValue[i], Integer.valueOf(oldValue[i]));
        }
        return mTransTypeMap;
    }

    public void saveLastSwitch() {
        Workspace workspace = mLauncher.getWorkspace();
        int lastTransitionType = workspace.getPreviousScreenTransitionType();
        int lastTransitionScreenType = workspace.getScreenTransitionType();
        // Nothing is saved or tracked when the current type equals the previous one.
        if (lastTransitionType != lastTransitionScreenType) {
            AnalyticalDataCollector.trackTransitionEffectChanged(getTransitionEffectName(lastTransitionScreenType));
            PreferenceUtils.putString(mLauncher, "pref_key_transformation_type", String.valueOf(lastTransitionScreenType));
            workspace.setTransitionEffect(lastTransitionScreenType);
        }
    }

    private String getTransitionEffectName(int screenTransitionType) {
        if (CollectionUtils.isEmpty(mTransTypeMap)) {
            return null;
        }
        // Reverse lookup returning the first label with this type, or null when the map is empty
        // or has no match.
        for (String key : mTransTypeMap.keySet()) {
            if (screenTransitionType == mTransTypeMap.get(key)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(int position) {
        if (!isShown() || mAdapter == null) {
            return; // reject illegal clicks
        }
        if (mLauncher.isFolderShowing()) {
            mLauncher.closeFolder();
        }

        int beforeType = mAdapter.getCurType();
        // The clicked position itself is used as the new type value.
        int afterType = position;
        if (beforeType != afterType) {
            mAdapter.setCurType(position);
            notifyAdapter(beforeType, afterType);
            mLauncher.removeWorkspaceTransitionType(beforeType);
            mLauncher.appendWorkspaceTransitionType(afterType);
        } else if (mLauncher.isShowingTransitionEffectDemo()) {
            return;
        }

        mLauncher.autoScrollWorkspace();
    }

    private void notifyAdapter(int beforeType, int afterType) {
        List<Integer> values = new ArrayList(mTransTypeMap.values());
        if (mAdapter != null) {
            // indexOf gives -1 for a type not in the map; the previous row and the new row are
            // both refreshed.
            int callBackIndex = values.indexOf(beforeType);
            int curIndex = values.indexOf(afterType);
            mAdapter.notifyItemChanged(callBackIndex);
            mAdapter.notifyItemChanged(curIndex);
        }
    }

    /**
     * 避免重复修改布局属性
     */
    @Override
    public void setCameraDistance(float cameraDistance) {
        // The cache starts at 0, so an initial call with 0 never reaches the superclass.
        if (cameraDistance != mCameraDistanceCache) {
            mCameraDistanceCache = cameraDistance;
            super.setCameraDistance(cameraDistance);
        }
    }
}
