/*
 * Adds recommended-apps handling to the category list. It mirrors the recommend-apps setting into
 * the app list on creation and whenever that setting changes. It also remembers the adapter
 * position of the last tapped or long-pressed icon. That position, compared with
 * DeviceConfig.getAllAppsRecommendCount(), decides whether a click is tracked as "recommend" or
 * "apps", and which way findViewByItemInfo scans the visible children. isShow records that a
 * scroll-up finished, so that resetView reloads the list once afterwards.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.model.api.ItemInfo;

import java.util.Collections;

public abstract class RecommendCategoryAppListFragment extends CategoryAppListFragment {
    /**
     * This holds the adapter position of the last click or long press, or 0 when the view has no
     * holder. Both 0 and RecyclerView's NO_POSITION (-1) fall below any positive recommend count
     * and so count as recommend.
     */
    private int mLastClickPosition;
    /**
     * Set by onScrollUpEnd and cleared by resetView.
     */
    private boolean isShow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppsList.setShowRecommendApps(AllAppsSettingHelper.getInstance().isRecommendAppsEnable());
    }

    @Override
    public void onClick(View v) {
        MainThreadHelper.hideKeyboardAsync(getContext(), v.getWindowToken());
        mLauncher.onClick(v);
        // The click is handed to the launcher first, and then the position is worked out from the
        // clicked view's holder.
        mAppsList.startForbiddenUpdate();
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
        if (holder != null) {
            mLastClickPosition = holder.getAdapterPosition();
        } else {
            mLastClickPosition = 0;
        }
        // With a recommend count of 4, positions 0 to 3 are tracked as recommend and 4 or more as
        // apps. When recommended apps are hidden, every click is tracked as apps.
        if (!mAppsList.isShowRecommendApps() || mLastClickPosition >= DeviceConfig.getAllAppsRecommendCount()) {
            //if tab is APPS Track APPS Count
            AnalyticalDataCollector.trackAllAppsClick("apps");
        } else {
            //if tab is Recommend Track Recommend Count
            AnalyticalDataCollector.trackAllAppsClick("recommend");
        }
    }

    /**
     * The icon is returned only when its original on-screen location is fully visible; otherwise
     * the result is null.
     */
    @Override
    protected ShortcutIcon getShowingShortcutIcon(AppInfo appInfo) {
        // The comparison here is <, matching the >= of the click tracking. The boundary position
        // counts as apps for both the search and tracking.
        View animTarget = findViewByItemInfo(appInfo, mLastClickPosition < DeviceConfig.getAllAppsRecommendCount());
        ShortcutIcon icon = null;
        if (animTarget instanceof ShortcutIcon) {
            ShortcutIcon appIcon = (ShortcutIcon) animTarget;
            if (isIconFullyVisible(appIcon.getAnimTargetOriginalLocation())) {
                icon = appIcon;
            }
        }
        return icon;
    }


    @Override
    public boolean onLongClick(View v) {
        // The position is stored before super.onLongClick, so getAnimateTarget sees this press
        // rather than an older one.
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
        if (holder != null) {
            mLastClickPosition = holder.getAdapterPosition();
        } else {
            mLastClickPosition = 0;
        }
        return super.onLongClick(v);
    }

    @Override
    public View getAnimateTarget(IDragObject dragObject) {
        return findViewByItemInfo((ItemInfo) dragObject.getDragInfo(), mLastClickPosition < DeviceConfig.getAllAppsRecommendCount());
    }

    /**
     * A recommend search scans visible children from first to last, and any other search scans
     * from last to first. When the same app is visible twice, this picks the upper or the lower
     * copy. A match is either the same tag object, or an AppInfo with equal component and user.
     * The scan stops at the first null child.
     */
    private View findViewByItemInfo(ItemInfo itemInfo, boolean isRecommend) {
        for (int i = isRecommend ? 0 : mRecyclerView.getChildCount() - 1;
             isRecommend ? i <= mRecyclerView.getChildCount() - 1 : i >= 0;
             i = isRecommend ? i + 1 : i - 1) {
            View child = mRecyclerView.getChildAt(i);
            if (child != null) {
                if (child.getTag() == itemInfo) {
                    return child;
                } else if (child.getTag() instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) child.getTag();
                    if (appInfo.componentName.equals(itemInfo.getTargetComponent()) && appInfo.getUser().equals(itemInfo.getUser())) {
                        return child;
                    }
                }
            } else {
               break;
            }
        }
        return null;
    }

    @Override
    public void onMessageEvent(AllAppsSettingChangeMessage msg) {
        // The parent handles the other setting keys; only recommend_app_enable is added here.
        super.onMessageEvent(msg);
        if (TextUtils.equals(msg.getKey(), "recommend_app_enable")) {
            mAppsList.setShowRecommendApps(AllAppsSettingHelper.getInstance().isRecommendAppsEnable());
        }
    }

    @Override
    public void onScrollUpEnd() {
        super.onScrollUpEnd();
        isShow = true;
    }

    @Override
    public void resetView() {
        super.resetView();
        // The list is reloaded only if a scroll-up completed since the last reset and
        // recommendations are enabled. isShow is cleared either way, so one scroll-up gives at
        // most one reload.
        if (isShow && AllAppsSettingHelper.getInstance().isRecommendAppsEnable()) {
            mAppsList.onAppsUpdated(1, Collections.emptyList());
        }
        isShow = false;
    }
}
