/*
 * RecyclerView adapter for laptop search results. Item lists go through an AsyncListDiffer built
 * with LaptopSearchAppsList's rules, and the update callback forwards the resulting changes to
 * this adapter. Item counts and views are always read from the differ's current list, so they
 * follow the last list applied. The layout manager is chosen by result count: a single horizontal
 * row when results fit in one grid row, otherwise a vertical grid. App and pinned-app items share
 * one icon view, and the empty-search item uses its own layout.
 */
package com.miui.home.launcher.laptop.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AdapterListUpdateCallback;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;

import java.util.List;

public class LaptopSearchGridAdapter extends RecyclerView.Adapter<LaptopSearchGridAdapter.ViewHolder> {
    private final Launcher mLauncher;
    /**
     * Holds the live list. getItem and getItemCount read from it, so positions always match the
     * last applied diff.
     */
    private AsyncListDiffer<LaptopSearchAppsList.AdapterItem> mDifferList;
    private AllAppsListUpdateCallback mUpdateCallback;
    private final LayoutInflater mLayoutInflater;

    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    protected View.OnFocusChangeListener mIconFocusListener;
    protected View.OnClickListener mIconClickListener;
    protected View.OnLongClickListener mLongClickListener;

    private final GridConfig gridConfig;

    public LaptopSearchGridAdapter(Launcher launcher, LaptopSearchAppsList appsList) {
        mLauncher = launcher;
        mLayoutInflater = LayoutInflater.from(launcher);
        mUpdateCallback = new AllAppsListUpdateCallback(this);
        mDifferList = new AsyncListDiffer<>(mUpdateCallback,
                appsList.getDifferConfig());
        // The grid config is read once here. A null config leaves the icon size set by its layout.
        gridConfig = GridController.getInstance().getActiveGridConfigLaptopAllApps();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        // Example: with 6 columns, 4 results use a horizontal LinearLayoutManager, and 7 results
        // use the grid. The choice is made on each call from the current item count.
        if (getItemCount() <= getSpanCount()) {
            return generateLinearLayoutManager();
        } else {
            return generateGridLayoutManager();
        }
    }

    /**
     * The return type is LinearLayoutManager, and GridLayoutManager extends it. The manager is
     * built once and cached.
     */
    private LinearLayoutManager generateGridLayoutManager() {
        if (mGridLayoutManager == null) {
            final int spanCount = getSpanCount();
            mGridLayoutManager = new GridLayoutManager(mLauncher, spanCount, RecyclerView.VERTICAL, false);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Icons fill one cell. Any other type, such as the empty-search item, spans
                    // spanCount, the column count read when this manager was built.
                    int viewType = getItem(position).viewType;
                    return isIconViewType(viewType) ? 1 : spanCount;
                }
            });
        }
        return mGridLayoutManager;
    }

    public void updateSpanCount() {
        // Only the grid manager's column count is updated, and only if that manager already
        // exists.
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanCount(getSpanCount());
        }
    }

    private int getSpanCount() {
        return DeviceConfig.getCellCountX();
    }

    private LinearLayoutManager generateLinearLayoutManager() {
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = new LinearLayoutManager(mLauncher);
            mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }
        return mLinearLayoutManager;
    }

    /**
     * Matches by bit, so a view type that carries either the APP or the PIN_APP bit counts as an
     * icon.
     */
    static boolean isIconViewType(int viewType) {
        return isViewType(viewType, LaptopSearchAppsList.AdapterItem.ViewType.APP)
                || isViewType(viewType, LaptopSearchAppsList.AdapterItem.ViewType.PIN_APP);
    }

    /**
     * The list is diffed against the current one through the differ's config. The differ then
     * reports the changes through mUpdateCallback.
     */
    void submitList(List<LaptopSearchAppsList.AdapterItem> itemList) {
        mDifferList.submitList(itemList);
    }

    /**
     * The listeners are copied onto each icon in onCreateViewHolder. Holders built before these
     * setters run keep whatever was set at that time.
     */
    public void setIconFocusListener(View.OnFocusChangeListener iconFocusListener) {
        mIconFocusListener = iconFocusListener;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        mIconClickListener = iconClickListener;
    }

    public void setIconLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public LaptopSearchAppsList.AdapterItem getItem(int position) {
        return mDifferList.getCurrentList().get(position);
    }

    @NonNull
    @Override
    public LaptopSearchGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case LaptopSearchAppsList.AdapterItem.ViewType.APP:
            case LaptopSearchAppsList.AdapterItem.ViewType.PIN_APP:
                // APP and PIN_APP share this icon layout. Only the binding step below sees the
                // item's data.
                ShortcutIcon icon = ShortcutIcon.createShortcutIcon(R.layout.single_all_apps_application, mLauncher, parent);
                icon.setOnClickListener(mIconClickListener);
                icon.setOnLongClickListener(mLongClickListener);
                icon.setOnFocusChangeListener(mIconFocusListener);
                if (gridConfig != null) {
                    icon.getLayoutParams().height = gridConfig.getCellSize();
                    icon.getLayoutParams().width = gridConfig.getCellSize();
                }
                icon.onWallpaperColorChanged();
                return new ViewHolder(icon);
            case LaptopSearchAppsList.AdapterItem.ViewType.EMPTY:
                View view = mLayoutInflater.inflate(R.layout.laptop_apps_empty_search, parent, false);
                return new ViewHolder(view);
            default:
                // Any type outside the three ViewType values ends here, so new item kinds need a
                // case both here and in onBindViewHolder.
                throw new RuntimeException("Unexpected view type");

        }
    }

    @Override
    public void onBindViewHolder(@NonNull LaptopSearchGridAdapter.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LaptopSearchAppsList.AdapterItem.ViewType.APP:
            case LaptopSearchAppsList.AdapterItem.ViewType.PIN_APP:
                AppInfo info = getItem(position).appInfo;
                ((ShortcutIcon) holder.itemView).bindAppInfo(mLauncher, info);
                break;
            case LaptopSearchAppsList.AdapterItem.ViewType.EMPTY:
                View view = holder.itemView;

                // Posted so it runs after layout, when the root height and the measured height are
                // known.
                view.post(()->{
                    View rootView = view.getRootView();
                    if(rootView == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                        return;
                    }

                    // Places the placeholder 26% of the way down the free space. For example, root
                    // 1000 and view 200 give (1000 − 200) × 0.26 = 208.
                    int topMargin = (int)((rootView.getHeight() - view.getMeasuredHeight()) * 0.26);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                    params.topMargin = topMargin;
                    view.setLayoutParams(params);
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mDifferList.getCurrentList().size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The update callback is told about the attached RecyclerView and about its detach.
        mUpdateCallback.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mUpdateCallback.onDetachedFromRecyclerView();
    }

    private static boolean isViewType(int viewType, int targetType) {
        // Example: PIN_APP 0x80 & APP 2 is 0, so the two types never match each other.
        return (viewType & targetType) != 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Enables animations for list updates, and does nothing before or after each notify.
     */
    private static class AllAppsListUpdateCallback extends AdapterListUpdateCallback {

        AllAppsListUpdateCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        protected boolean isAnimEnable() {
            return true;
        }

        @Override
        protected void beforeNotifyData() {

        }

        @Override
        protected void afterNotifyData() {
        }
    }
}
