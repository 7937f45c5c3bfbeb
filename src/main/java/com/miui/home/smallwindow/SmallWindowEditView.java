/*
 * Shows a grid of candidate apps for the small-window editor. initView must run before setData,
 * because it creates the adapter, a grid in which the header spans a whole row, the item spacing
 * and the scale animator. setData resolves package names into ItemInfo on a background executor
 * and hands the list to the adapter in the consumer. Resolved items are cached per package name in
 * mItemInfos. An entry is dropped when the launcher reports that package removed or changed, and
 * that callback is registered only while the view is attached to a window.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.miui.home.library.IconProviderHelper;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import miuix.recyclerview.widget.RecyclerView;

public class SmallWindowEditView extends RecyclerView {
    private SmallWindowEditAdapter mItemAdapter;
    private LauncherAppsCompat mLauncherApps;
    private Map<String, ItemInfo> mItemInfos = new HashMap<>();
    private IconProviderHelper mIconProvider;

    public SmallWindowEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallWindowEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncherApps = LauncherAppsCompat.getInstance(context);
        mIconProvider = IconProviderHelper.newInstance(context);
        setClipChildren(false);
    }

    public SmallWindowEditView(Context context) {
        this(context, null);
    }

    public void initView(Context context, BadgeCheckedListener listener, boolean isTablet) {
        // Tablets use 6 columns and other devices 4.
        int spanCount = isTablet ? 6 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        int finalSpanCount = spanCount;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes every column, so apps start on the next row; on a phone the
                // header spans 4 columns and each app takes 1. mItemAdapter is assigned later in
                // initView, but this lookup runs only during layout, after setAdapter.
                return mItemAdapter.isHeader(position) ? finalSpanCount : 1;
            }
        });
        int itemLeftPadding = getContext().getResources().getDimensionPixelSize(R.dimen.small_window_edit_alternative_item_left_padding);
        int itemRightPadding = getContext().getResources().getDimensionPixelSize(R.dimen.small_window_edit_alternative_item_right_padding);
        int itemTopPadding = getContext().getResources().getDimensionPixelSize(R.dimen.small_window_edit_alternative_item_top_padding);
        int itemBottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.small_window_edit_alternative_item_bottom_padding);
        addItemDecoration(new SpacesItemDecoration(itemLeftPadding,
                itemTopPadding,
                itemRightPadding,
                itemBottomPadding));
        mItemAdapter = new SmallWindowEditAdapter(getContext(), R.layout.small_window_edit_icon, listener, R.layout.small_window_header);
        setLayoutManager(layoutManager);
        setAdapter(mItemAdapter);
        setItemAnimator(new MiuiScaleItemAnimator());
    }

    /**
     * The lookup runs off the main thread. Packages with no launcher activity are skipped, so the
     * list can be shorter than packageNames. The consumer replaces the list and the count together
     * before a full refresh, so binding sees both.
     */
    public void setData(List<String> packageNames, int selectedCount) {
        AsyncTaskExecutorHelper.execParallel(new Function<Void, ArrayList>() {
            @Override
            public ArrayList apply(Void aVoid) {
                ArrayList itemInfos = new ArrayList();
                for (String packageName : packageNames) {
                    // Always resolves apps for the current process's user.
                    ItemInfo itemInfo = getItemInfo(packageName, android.os.Process.myUserHandle());
                    if (itemInfo != null) {
                        itemInfos.add(itemInfo);
                    }
                }
                return itemInfos;
            }
        }, new Consumer<ArrayList>() {
            @Override
            public void accept(ArrayList arrayList) {
                mItemAdapter.setItemInfoList(arrayList);
                mItemAdapter.setSelectedCount(selectedCount);
                mItemAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * Called from the background executor while the app-change callback removes entries, so the
     * cache is read and written under the same lock. Only the first launcher activity of a package
     * is used. When the package has none, it returns null and caches nothing, so the next call
     * queries the launcher again.
     */
    public ItemInfo getItemInfo(String packageName, UserHandle user) {
        synchronized (mItemInfos) {
            // A cached item is returned as is, including the badge view stored on it by an earlier
            // bind.
            if (mItemInfos.get(packageName) != null) {
                return mItemInfos.get(packageName);
            }

            List<LauncherActivityInfo> appList = mLauncherApps.getActivityList(packageName, user);
            Iterator iterator = appList.iterator();
            if (iterator.hasNext()) {
                LauncherActivityInfo launcherActivityInfo = (LauncherActivityInfo) iterator.next();
                ItemInfo itemInfo = new ItemInfo(launcherActivityInfo.getLabel().toString(),
                        mIconProvider.getActivityIcon(launcherActivityInfo),
                        getResources().getDrawable(R.drawable.sample_footer_loading),
                        packageName,
                        launcherActivityInfo.getComponentName().getClassName()
                );
                // Cached until the package is reported removed or changed.
                mItemInfos.put(packageName, itemInfo);
                return itemInfo;
            }

            return null;
        }
    }

    /**
     * Removed and changed packages are dropped from the cache so the next getItemInfo rebuilds
     * them from current launcher data. Added packages need nothing, because uncached names are
     * looked up on demand.
     */
    LauncherAppsCompat.OnAppsChangedCallbackCompat mAppsChangedCallback = new LauncherAppsCompat.OnAppsChangedCallbackCompat() {
        public void onPackageRemoved(String packageName, UserHandle user) {
            synchronized (mItemInfos) {
                mItemInfos.remove(packageName);
            }
        }

        public void onPackageAdded(String packageName, UserHandle user) {
        }

        public void onPackageChanged(String packageName, UserHandle user) {
            synchronized (mItemInfos) {
                mItemInfos.remove(packageName);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so the callback is held
        // only while the view is attached.
        LauncherAppsCompat.getInstance(getContext()).addOnAppsChangedCallback(mAppsChangedCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LauncherAppsCompat.getInstance(getContext()).removeOnAppsChangedCallback(mAppsChangedCallback);
    }
}
