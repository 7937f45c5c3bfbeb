/*
 * Drives the all-apps category (id 0) list, which can show a block of recommended apps ahead of
 * the main list depending on a setting that is applied at creation and re-read on change messages.
 * Click and long-click record the adapter position of the touched item in mLastClickPosition, and
 * getShowingShortcutIcon and getAnimateTarget later use that position to choose the direction in
 * which findViewByItemInfo scans the visible children. onScrollUpEnd sets isShow, and the next
 * resetView uses and clears it to rebuild the list when recommendations are enabled.
 */
package com.miui.home.launcher.allapps.category;

import androidx.recyclerview.widget.RecyclerView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragObject;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.multithread.UiThreadHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Collections;

public class AllAppsCategoryFragment extends AppCategoryFragment {
    private int mLastClickPosition;
    private boolean isShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(19998);
        super.onCreate(savedInstanceState);
        // Applies the setting once at creation; later changes arrive through onMessageEvent.
        mAppsList.setShowRecommendApps(AllAppsSettingHelper.getInstance().isRecommendAppsEnable());
        AppMethodBeat.o(19998);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        AppMethodBeat.i(19999);
        super.onViewCreated(v, savedInstanceState);
        // Paired with the removal in onDestroyView, so the listener is attached only while this
        // fragment has a view.
        mRecyclerView.addOnScrollListener(mLauncher.getDrawerHeaderElevationController());
        AppMethodBeat.o(19999);
    }

    @Override
    public void onDestroyView() {
        AppMethodBeat.i(20000);
        super.onDestroyView();
        mRecyclerView.removeOnScrollListener(mLauncher.getDrawerHeaderElevationController());
        AppMethodBeat.o(20000);
    }

    @Override
    public void onClick(View v) {
        AppMethodBeat.i(20001);
        // Unlike the superclass, this override never calls super.onClick, so the category-editor
        // branch there is never taken for the all-apps list.
        UiThreadHelper.hideKeyboardAsync(getContext(), v.getWindowToken());
        mLauncher.onClick(v);
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(v);
        if (viewHolder != null) {
            // The position is kept for the later icon and drag-target lookups, not only for the
            // tracking below.
            mLastClickPosition = viewHolder.getAdapterPosition();
        } else {
            mLastClickPosition = 0;
        }
        // Recommended apps take the first positions, so with a recommend count of 4 a click at
        // position 2 is tracked as "recommend" and one at position 7 as "apps". When
        // recommendations are hidden, every click counts as "apps".
        if (mAppsList.isShowRecommendApps() && mLastClickPosition < DeviceConfig.getAllAppsRecommendCount()) {
            AnalyticalDataCollector.trackAllAppsClick("recommend");
        } else {
            AnalyticalDataCollector.trackAllAppsClick("apps");
        }
        AppMethodBeat.o(20001);
    }

    @Override
    protected ShortcutIcon getShowingShortcutIcon(AppInfo appInfo) {
        AppMethodBeat.i(20002);
        // Items before the recommend count are searched from the top so a recommended copy
        // is found before the same app in the main list; otherwise the search runs from the
        // bottom.
        ShortcutIcon shortcutIcon = (ShortcutIcon) findViewByItemInfo(appInfo, mLastClickPosition < DeviceConfig.getAllAppsRecommendCount());
        AppMethodBeat.o(20002);
        return shortcutIcon;
    }

    @Override
    public boolean onLongClick(View v) {
        AppMethodBeat.i(20003);
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(v);
        if (viewHolder != null) {
            // Recorded before super.onLongClick so a drag started there can already rely on the
            // new position in getAnimateTarget.
            mLastClickPosition = viewHolder.getAdapterPosition();
        } else {
            mLastClickPosition = 0;
        }
        boolean onLongClick = super.onLongClick(v);
        AppMethodBeat.o(20003);
        return onLongClick;
    }

    @Override
    public View getAnimateTarget(DragObject dragObject) {
        AppMethodBeat.i(20004);
        // Uses the same direction rule as getShowingShortcutIcon, based on the position of the
        // last click or long-click.
        View findViewByItemInfo = findViewByItemInfo(dragObject.getDragInfo(), mLastClickPosition < DeviceConfig.getAllAppsRecommendCount());
        AppMethodBeat.o(20004);
        return findViewByItemInfo;
    }

    // Scans the visible children from the top or from the bottom, matching by tag or by component and user.
    private View findViewByItemInfo(ItemInfo itemInfo, boolean searchFromTop) {
        AppMethodBeat.i(20005);
        // Both bounds are inclusive, and the loop walks from index toward endIndex in either
        // direction. With no children, the range is empty in both directions.
        int index = searchFromTop ? 0 : mRecyclerView.getChildCount() - 1;
        int endIndex = searchFromTop ? mRecyclerView.getChildCount() - 1 : 0;
        while (searchFromTop ? index <= endIndex : index >= endIndex) {
            View childAt = mRecyclerView.getChildAt(index);
            // An identity match on the tag is tried first.
            if (childAt.getTag() == itemInfo) {
                AppMethodBeat.o(20005);
                return childAt;
            }
            if (childAt.getTag() instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) childAt.getTag();
                // Otherwise a different AppInfo for the same component and the same user profile
                // also counts as a match. If no visible child matches, null is returned.
                if (appInfo.componentName.equals(itemInfo.getTargetComponent()) && appInfo.getUser().equals(itemInfo.getUser())) {
                    AppMethodBeat.o(20005);
                    return childAt;
                }
            }
            if (searchFromTop) {
                index++;
            } else {
                index--;
            }
        }
        AppMethodBeat.o(20005);
        return null;
    }

    @Override
    public void onMessageEvent(AllAppsSettingChangeMessage allAppsSettingChangeMessage) {
        AppMethodBeat.i(20006);
        super.onMessageEvent(allAppsSettingChangeMessage);
        // Only the recommend key is handled here; every other key is left to super.
        if (TextUtils.equals(allAppsSettingChangeMessage.getKey(), "recommend_app_enable")) {
            mAppsList.setShowRecommendApps(AllAppsSettingHelper.getInstance().isRecommendAppsEnable());
        }
        AppMethodBeat.o(20006);
    }

    @Override
    public void onScrollUpEnd() {
        AppMethodBeat.i(20007);
        super.onScrollUpEnd();
        // Marks that the list reached the scroll-up end, so the next resetView may rebuild it.
        isShow = true;
        AppMethodBeat.o(20007);
    }

    @Override
    public void resetView() {
        AppMethodBeat.i(20008);
        super.resetView();
        // Rebuilds at most once per onScrollUpEnd, because the flag is cleared whether or not the
        // rebuild ran.
        if (isShow && AllAppsSettingHelper.getInstance().isRecommendAppsEnable()) {
            mAppsList.onAppsUpdated(1, Collections.emptyList());
        }
        isShow = false;
        AppMethodBeat.o(20008);
    }
}
